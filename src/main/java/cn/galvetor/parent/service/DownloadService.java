/*
 * For each start with a url, that url's row is reset to size 0 and state 1. A new thread then
 * streams the body into the apk cache, and on success records the length with state 2 and opens
 * the installer. On any failure the partial file and the row are removed. Either way the thread
 * stops only its own startId.
 */
package cn.galvetor.parent.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.core.IFLDatabaseManager;
import cn.galvetor.parent.utils.IntentUtils;
import cn.galvetor.parent.utils.MD5Utils;
import cn.galvetor.parent.utils.SDcardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update file at "url" into the apk cache as md5(url).apk, keeping its state in
 * v1_file_download (1 downloading, 2 done); the finished file goes to the installer.
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final IFLDatabaseManager db = FLParametersProxyFactory.getProxy().getDatabaseManager();
		// Deleting first keeps a single row per url even when the same download is started again.
		db.deleteFileData(url);
		db.insertFileData(url, 0, 1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = new File(SDcardUtils.getApkCachePath(DownloadService.this), MD5Utils.md5(url) + ".apk");
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// For an HTTP error status getInputStream throws, so the download goes to the
					// catch.
					try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
						in.transferTo(out);
					}
					db.updateFileData(url, apk.length(), 2);
					IntentUtils.installApk(DownloadService.this, apk);
				} catch (Exception e) {
					e.printStackTrace();
					apk.delete();
					db.deleteFileData(url);
				}
				// stopSelf(startId) ends the service only if no later start came in, so a second
				// download still running keeps it alive.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}
}
