/*
 * Process-wide registry of live activities in creation order; FLActivity adds itself in onCreate
 * and removes itself in onDestroy. Methods that touch the stack lock the single instance.
 */
package cn.galvetor.parent.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of open activities; FLActivity and FLFragmentActivity add and remove themselves.
 */
public class AppManager {

	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public synchronized void finishActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public synchronized Activity currentActivity() {
		// The newest activity, or null when none is open.
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	public synchronized boolean findActivity(Class<?> cls) {
		for (Activity activity : activityStack) {
			// Exact class match; a subclass of cls does not count.
			if (activity.getClass().equals(cls)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void finishAllActivity() {
		// Loops over a copy so that removals from the stack cannot disturb the iteration.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}

	/** Closes every screen; the process itself stays. */
	public void AppExit(Context context) {
		finishAllActivity();
	}
}
