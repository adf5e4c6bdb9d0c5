/*
 * Lists items for the TYPE_AT_ME fragment type in a pull-to-update list and opens a track record
 * detail screen when one is tapped. The base class drives loading; this class supplies the
 * adapter, parses the JSON reply into AtMeBean objects and adds paging parameters. The paging
 * cursor is the created_at time of the first or last loaded item. A tap stores the row in atBean
 * and starts a background task that fetches that item's record by grow_id, then launches the
 * detail screen with it. The audio helper shared with the adapter is released in onStop.
 */
package cn.galvetor.parent.ui.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.control.AtMeAdapter;
import cn.galvetor.parent.adapter.impl.AutoLoadingListAdapter;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.application.FRAGMENT_TYPE;
import cn.galvetor.parent.bean.AtMeBean;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.TrackRecord;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.AudioHelper;
import cn.galvetor.parent.ui.activity.TrackRecordDetailActivity;
import cn.galvetor.parent.ui.impl.FLPullToUpdateListFragment;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.IntentUtils;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtMeFragment extends FLPullToUpdateListFragment<AtMeBean> {

	private int tag;
	private List<AtMeBean> atMeBeans;

	private UserInfo info = new UserInfo();

	private AudioHelper audioHelper;

	private AtMeBean atBean;

	@Override
	public FRAGMENT_TYPE getFragmentType() {

		return FRAGMENT_TYPE.TYPE_AT_ME;
	}

	@Override
	public void initView() {
		super.initView();
		mListView.setDivider(activity.getResources().getDrawable(
				R.color.color_list_item));
		mListView.setDividerHeight(1);
		mListView.setSelector(R.drawable.selector_bkg_item);

		Intent intent = activity.getIntent();
		tag = intent.getIntExtra("tag", -1);
	}

	@Override
	public void onStop() {
		if (audioHelper != null) {
			audioHelper.releaseMediaPlayer();
		}

		super.onStop();

	}

	@Override
	public AutoLoadingListAdapter<AtMeBean> newAdapter() {
		// A new AudioHelper is made with each adapter and kept in the field, so onStop releases
		// the one the current adapter plays through.
		audioHelper = new AudioHelper(activity.getApplicationContext(),
				R.drawable.voice3, R.anim.anim_playmusic, true);
		for (int i = 0; i < list.size(); i++) {
			System.out.println("list-getpublisher===" + list.get(i).getPublisher());
		}
		return new AtMeAdapter(list, audioHelper);
	}

	@Override
	public Class<AtMeBean> getClazz() {

		return AtMeBean.class;
	}

	@Override
	public List<AtMeBean> parseData(String jsonStr) {

		return JsonUtils.parseDataToList(jsonStr, getClazz());
	}

	@Override
	public int putExtraNetParams(int requestType, Map<String, String> netParamsMap) {
		// Request type 2 sends "down" with the last loaded item's created_at. Any other type sends
		// "up" with the first item's created_at. On an empty list, "up" sends refreshTime "0" and
		// returns 0 instead of the given type, so a type 1 request on an empty list goes out as
		// type 0.
		if (requestType == 2) {
			netParamsMap.put("type", "down");
			if (list != null && list.size() > 0) {
				netParamsMap.put("refreshTime", Long.toString(list.get(list.size() - 1).getCreated_at()));
			}
		} else {
			netParamsMap.put("type", "up");
			if (list != null && list.size() > 0) {
				netParamsMap.put("refreshTime", Long.toString(list.get(0).getCreated_at()));
			} else {
				netParamsMap.put("refreshTime", "0");
				requestType = 0;
			}
		}

		return requestType;
	}

	@Override
	public void initPromptView() {
		initPromptView(getView());
	}

	@Override
	public String getTableName() {

		return null;
	}

	@Override
	public void setListener() {
		super.setListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is reduced by one to index list, so row 1 maps to
				// list.get(0). The item stays in atBean, which the task reads in both
				// doInBackground and onPostExecute, so both steps use whichever row was tapped
				// last.
				atBean = list.get(position - 1);
				new QueryTrackRecordDetailTask().start();
			}
		});
	}

	private class QueryTrackRecordDetailTask extends BaseTask<String, Void, TrackRecord> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected TrackRecord doInBackground(String... params) {
			TrackRecord atMeInfo = null;
			LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
			if (loginInfo != null) {
				Map<String, String> netParams = new HashMap<String, String>();
				String str_grow_id = String.valueOf(atBean.getGrow_id());
				netParams.put("grow_id", str_grow_id);
				String[] results = NetUtils.postRequest(activity.getApplicationContext(), R.string.url_singlegrow, netParams);
				// The reply is parsed only when its first element is "1001". Any other code, or
				// missing login info, returns null, and onPostExecute then only closes the load
				// dialog.
				if ("1001".equals(results[0])) {
					System.out.println("infomation----"+results[1]);
					atMeInfo = JsonUtils.parseDataToObject(results[1], TrackRecord.class);
				}
			}
			return atMeInfo;
		}

		@Override
		protected void onPostExecute(TrackRecord result) {
			super.onPostExecute(result);
			mLoadDialogManager.closeLoadDialog();
			if (result != null) {
				activity.getString(R.string.title_from_track);
				Intent intent = new Intent(activity, TrackRecordDetailActivity.class);
				intent.putExtra("Grow_id", atBean.getGrow_id());
				Log.d("TTT", "result:" + result);
				intent.putExtra("INTENT_EXTRA_KEY_DATA", result);
				IntentUtils.startActivity(activity, intent, ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
			}
		}
	}
}
