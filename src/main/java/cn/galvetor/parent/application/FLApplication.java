/*
 * Hands start-up work to FLApplicationInitializer, which runs it off the main thread.
 */
package cn.galvetor.parent.application;

import android.app.Application;

public class FLApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		FLApplicationInitializer.initialize(this);
	}
}
