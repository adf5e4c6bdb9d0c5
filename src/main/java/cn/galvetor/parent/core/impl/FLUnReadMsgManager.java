package cn.galvetor.parent.core.impl;

import cn.galvetor.parent.R;
import cn.galvetor.parent.bean.UnReadMsg;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.listener.IFLUnReadMsgListener;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.SP;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, for each child, the created_at of the newest notice, growth record and weekly seen, and
 * asks the server how many are unread since then.
 */
public class FLUnReadMsgManager {

	private final SP sp = SP.getInstance(FLParametersProxyFactory.getProxy().getContext());

	public void updateNoticetime(long sid, String time) {
		sp.commit("noticetime" + sid, time);
	}

	public void updateGrowtime(long sid, String time) {
		sp.commit("growtime" + sid, time);
	}

	public void updateWeeklytime(long sid, String time) {
		sp.commit("weeklytime" + sid, time);
	}

	/** Asks the current child's unread counts and hands them to the listener. */
	public void queryUnReadMsg(final IFLUnReadMsgListener listener) {
		final UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
		if (userInfo == null) {
			return;
		}
		new BaseTask<Void, Void, UnReadMsg>() {
			@Override
			protected UnReadMsg doInBackground(Void... params) {
				long sid = userInfo.getSid();
				Map<String, String> netParams = new HashMap<String, String>();
				netParams.put("sid", String.valueOf(sid));
				netParams.put("growtime", sp.getString("growtime" + sid, "0"));
				netParams.put("weeklytime", sp.getString("weeklytime" + sid, "0"));
				netParams.put("noticetime", sp.getString("noticetime" + sid, "0"));
				String[] results = NetUtils.postRequest(FLParametersProxyFactory.getProxy().getContext(),
						R.string.url_unreadmsg, netParams);
				return results.length > 1 && "1001".equals(results[0])
						? JsonUtils.parseDataToObject(results[1], UnReadMsg.class) : null;
			}

			@Override
			protected void onPostExecute(UnReadMsg result) {
				if (result != null) {
					listener.onShowUnReadMsg(result);
				}
			}
		}.start();
	}
}
