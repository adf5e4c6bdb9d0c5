/*
 * Runs one-time application start-up on a background thread. It waits for the application context,
 * registers and configures the parameters proxy, starts its database and image managers, and then
 * initializes push messaging. init is synchronized and checks a volatile flag, so concurrent or
 * repeated calls after a successful run return at once.
 */
package cn.galvetor.parent.application;

import android.app.Application;
import android.content.Context;

import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.core.IFLDatabaseManager;
import cn.galvetor.parent.core.IFLImageManager;
import cn.galvetor.parent.core.IFLParametersProxy;
import cn.galvetor.parent.core.impl.FLParametersProxy;
import cn.galvetor.parent.helper.JPushHelper;

public class FLApplicationInitializer {

	/**
	 * Volatile so that isInitialized, which is not synchronized, sees the value written at the end
	 * of init.
	 */
	private static volatile boolean initialized;
	private static final int DURATION = 50;

	public static void initialize(final Application app) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				init(app);
			}
		}).start();
	}

	public synchronized static void init(Application app) {

		if (initialized) {
			return;
		} else {
			Context context = app.getApplicationContext();
			// Polls every DURATION (50 ms) until the context is available. An interrupt is only
			// printed, and the loop continues.
			while (context == null) {
				try {
					Thread.sleep(DURATION);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				context = app.getApplicationContext();
			}
			// The proxy class must be registered before getProxy, and the context must be set
			// before the managers are fetched.
			FLParametersProxyFactory.registerProxyClass(FLParametersProxy.class);

			IFLParametersProxy paramProxy = FLParametersProxyFactory.getProxy();
			paramProxy.setContext(context);

			IFLDatabaseManager db = paramProxy.getDatabaseManager();
			db.startup();

			IFLImageManager imgCacheManager = paramProxy.getImageManager();
			imgCacheManager.startup();

			JPushHelper.initJPush(context);
			// Set only after every step returns. isInitialized stays false while start-up runs,
			// and an exception in any step leaves it false, so a later init call repeats the work.
			initialized = true;
		}
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
