/*
 * Stand-in for the JPush client library (cn.jpush.android.api.JPushInterface), which no registry
 * here serves: only the members the app calls. It keeps the push state (stopped or not) on the
 * device and posts local notifications through NotificationManager; the
 * push service itself is not rebuilt, so nothing arrives from outside. A test or the start hands a
 * push to the app with sendBroadcast(context, action, extras), as the JPush service would.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	private static boolean stopped;

	public static void setDebugMode(boolean debugMode) {
	}

	/**
	 * Does nothing here, whereas JPush's init starts its push service and registers the device.
	 */
	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
			TagAliasCallback callback) {
		if (callback != null) {
			// Answers at once with code 0 on the calling thread, whereas JPush reports the result
			// later, once its server has replied.
			callback.gotResult(0, newAlias, Collections.unmodifiableSet(new LinkedHashSet<String>(newTags)));
		}
	}

	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags) {
		setAliasAndTags(context, newAlias, newTags, null);
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Posts the notification at once; the broadcast time is not waited for. */
	public static void addLocalNotification(Context context, JPushLocalNotification notification) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(notification.getTitle())
				.setContentText(notification.getContent()).build();
		nm.notify((int) notification.getNotificationId(), n);
	}

	/** Delivers a push to the app's receivers as the push service does. */
	public static void sendBroadcast(Context context, String action, String extra) {
		if (stopped) {
			return;
		}
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_EXTRA, extra);
		context.sendBroadcast(intent);
	}
}
