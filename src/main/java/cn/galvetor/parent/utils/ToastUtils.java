package cn.galvetor.parent.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import cn.galvetor.parent.core.FLParametersProxyFactory;

/**
 * Toasts on the application context that the parameters proxy holds.
 */
public class ToastUtils {

	private static Context context() {
		return FLParametersProxyFactory.getProxy().getContext();
	}

	public static void showShortToast(int resId) {
		Toast.makeText(context(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void showShortToast(String text) {
		Toast.makeText(context(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(int resId) {
		Toast.makeText(context(), resId, Toast.LENGTH_LONG).show();
	}

	public static void showLongToast(String text) {
		Toast.makeText(context(), text, Toast.LENGTH_LONG).show();
	}

	public static void showShortToastOnUI(Activity activity, final int resId) {
		showShortToastOnUI(activity, activity.getString(resId));
	}

	public static void showShortToastOnUI(Activity activity, final String text) {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showShortToast(text);
			}
		});
	}

	public static void showLongToastOnUI(Activity activity, final int resId) {
		showLongToastOnUI(activity, activity.getString(resId));
	}

	public static void showLongToastOnUI(Activity activity, final String text) {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLongToast(text);
			}
		});
	}
}
