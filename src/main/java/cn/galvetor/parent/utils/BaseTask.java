/*
 * Base for the app's background tasks.
 */
package cn.galvetor.parent.utils;

import android.os.AsyncTask;

/**
 * AsyncTask with a start(...) that runs on the thread pool, so that tasks do not queue behind each
 * other.
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	@SafeVarargs
	public final void start(Params... params) {
		// As with execute, each task starts only once, from the main thread.
		executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}
}
