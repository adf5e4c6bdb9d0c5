/*
 * Shows short or long toasts and a timed prompt bar; the OnUI variants post to the activity's UI
 * thread so background code can call them, and quietly do nothing for a null activity.
 */
package cn.galvetor.parent.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.parent.R;
import cn.galvetor.parent.core.FLParametersProxyFactory;

/**
 * Toasts on the application context that the parameters proxy holds.
 */
public class ToastUtils {

	private static Context context() {
		// Toasts are built on the context that the parameters proxy returns, not on the calling
		// activity.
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
		// The string resource is resolved here, on the calling thread, before posting.
		showShortToastOnUI(activity, activity.getString(resId));
	}

	public static void showShortToastOnUI(Activity activity, final String text) {
		if (activity == null) {
			return;
		}
		// runOnUiThread runs at once when already on the UI thread, otherwise posts the toast
		// there.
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

	/** Shows the text for a moment in the prompt bar at the top of the given container. */
	public static void showTextFromTop(Activity activity, String text, int viewId) {
		View container = activity.findViewById(viewId);
		// The prompt is looked up inside the container with viewId, not across the whole window.
		final TextView prompt = container == null ? null
				: (TextView) container.findViewById(R.id.common_view_tv_prompt);
		if (prompt == null) {
			// Without the container or its prompt view, the text still shows as a short toast.
			showShortToast(text);
			return;
		}
		prompt.setText(text);
		prompt.setVisibility(View.VISIBLE);
		// Each call schedules its own hide 2 seconds later.
		prompt.postDelayed(new Runnable() {
			@Override
			public void run() {
				prompt.setVisibility(View.GONE);
			}
		}, 2000);
	}

	public static void showTextFromTopOnUI(final Activity activity, final String text, final int viewId) {
		if (activity == null) {
			return;
		}
		// showTextFromTop touches views, so it must run on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showTextFromTop(activity, text, viewId);
			}
		});
	}

	public static void showTextFromTopOnUI(Activity activity, int resId, int viewId) {
		showTextFromTopOnUI(activity, activity.getString(resId), viewId);
	}
}
