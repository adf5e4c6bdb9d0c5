package cn.galvetor.parent.core.impl;

import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.utils.SP;

/**
 * Keeps, for each child, the created_at of the newest notice, growth record and weekly seen.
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
}
