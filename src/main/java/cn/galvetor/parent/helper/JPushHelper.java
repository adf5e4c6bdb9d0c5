/*
 * Static wrappers around the JPush SDK that schedule local notifications and keep the device's
 * push alias and tags matched to the logged-in account. The account and the context come from the
 * shared proxy of FLParametersProxyFactory. Each SDK call is wrapped so that its exceptions are
 * printed instead of thrown. stopPush clears the alias and tags after stopping, and resumePush
 * registers them again after resuming.
 */
package cn.galvetor.parent.helper;

import android.content.Context;

import cn.galvetor.parent.bean.LocalNotificationBean;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.utils.LogUtils;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class JPushHelper {

	/**
	 * Copies the bean's content, title, notification id and broadcast time into a JPush local
	 * notification and hands it to the SDK.
	 */
	public static void showLocalNotification(LocalNotificationBean localNotification) {
		JPushLocalNotification ln = new JPushLocalNotification();
		ln.setBuilderId(0l);
		ln.setContent(localNotification.getContent());
		ln.setTitle(localNotification.getTitle());
		ln.setNotificationId(localNotification.getNotificationId());
		ln.setBroadcastTime(localNotification.getBroadCastTime());
		JPushInterface.addLocalNotification(FLParametersProxyFactory.getProxy().getContext(), ln);
	}

	/**
	 * Sends nothing when isRegisterJPush is false or there is no user info. The alias is "p_id"
	 * plus the uid. The tags are one "sid" entry per baby plus class, school, area and uid
	 * entries; the LinkedHashSet drops duplicates and keeps insertion order for the debug log.
	 */
	public static void setAliasAndTags(boolean isRegisterJPush) {
		UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
		LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
		try {
			if (userInfo != null && isRegisterJPush) {
				LinkedHashSet<String> idSet = new LinkedHashSet<String>();
				for (int i = 0; i < loginInfo.getBabys().size(); i++) {
					idSet.add("sid" + loginInfo.getBabys().get(i).getSid());
				}
				idSet.add("c_id" + userInfo.getClass_id());
				idSet.add("s_id" + userInfo.getSchool_id());
				idSet.add("a_id" + userInfo.getArea_id());
				idSet.add("uid" + loginInfo.getUid());
				JPushInterface.setAliasAndTags(FLParametersProxyFactory.getProxy().getContext(),
						"p_id" + loginInfo.getUid(), idSet, null);
				if (LogUtils.DEBUG) {
					LogUtils.d("<JPushUtil>", idSet.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initJPush(Context context) {
		try {
			JPushInterface.setDebugMode(LogUtils.DEBUG);
			JPushInterface.init(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void logOff() {
		try {
			// An empty alias and an empty tag set unbind the device from the previous account.
			JPushInterface.setAliasAndTags(FLParametersProxyFactory.getProxy().getContext(), "", new HashSet<String>());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopPush() {
		try {
			JPushInterface.stopPush(FLParametersProxyFactory.getProxy().getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when stopping failed, so the account binding is still cleared.
		logOff();
	}

	public static void resumePush() {
		try {
			JPushInterface.resumePush(FLParametersProxyFactory.getProxy().getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Registers alias and tags again for the current account, even when resuming failed.
		setAliasAndTags(true);
	}

}
