/*
 * Debug and info logging that is silent unless DEBUG is set.
 */
package cn.galvetor.parent.utils;

import android.util.Log;

import cn.galvetor.parent.BuildConfig;

public class LogUtils {

	public static boolean DEBUG = BuildConfig.DEBUG;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			// valueOf logs a null message as "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
