/*
 * Keeps a status and a percent for each video url in two maps. bindService fills them from the
 * database, and they are changed only on the UI thread. rows maps each url to the row now showing
 * it, so that background progress can repaint that row. Downloads run one at a time on a static
 * single-thread executor shared by every instance. Each one writes a ".part" file and renames it,
 * and every step passes through update, which writes the database on the worker thread and the
 * maps on the UI thread. bindService must run before rows can show saved state. After
 * unbindService, updates are still stored but nothing is repainted.
 */
package cn.galvetor.parent.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvetor.parent.adapter.MultimediaViewHolder;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.core.IFLDatabaseManager;
import cn.galvetor.parent.listener.IFLBindServiceListener;
import cn.galvetor.parent.ui.activity.VideoPlayerActivityNew;
import cn.galvetor.parent.utils.MD5Utils;
import cn.galvetor.parent.utils.SDcardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads videos into the video cache, shows each one's progress and status on its row, keeps
 * them in v1_video_download (1 downloading, 2 failed, 3 done), and plays a downloaded one in
 * VideoPlayerActivityNew.
 */
public class VideoHelper {

	/**
	 * These codes are both stored and compared. A url with no entry in status has never been
	 * downloaded.
	 */
	static final int DOWNLOADING = 1, FAILED = 2, DONE = 3;

	private final Activity activity;
	private final int colorDone, colorWaiting;
	private final IFLBindServiceListener listener;
	private final Map<String, Integer> status = new HashMap<String, Integer>();
	private final Map<String, Long> progress = new HashMap<String, Long>();
	private final Map<String, MultimediaViewHolder> rows = new HashMap<String, MultimediaViewHolder>();
	/**
	 * Static, so every screen's downloads queue behind one another in the order they were tapped.
	 */
	private static final ExecutorService downloads = Executors.newSingleThreadExecutor();
	private boolean bound;

	public VideoHelper(Activity activity, int colorDone, int colorWaiting) {
		this(activity, colorDone, colorWaiting, null);
	}

	public VideoHelper(Activity activity, int colorDone, int colorWaiting, IFLBindServiceListener listener) {
		this.activity = activity;
		this.colorDone = colorDone;
		this.colorWaiting = colorWaiting;
		this.listener = listener;
	}

	private IFLDatabaseManager db() {
		return FLParametersProxyFactory.getProxy().getDatabaseManager();
	}

	/** Reads what has been downloaded; downloads cut off earlier count as failed. */
	public void bindService() {
		bound = true;
		// A record still marked downloading was cut off by an earlier run. It is turned into
		// failed before the read, so its row offers a retry instead of a bar that never moves.
		db().updateVideoAllStatus(DOWNLOADING, FAILED);
		db().queryVideoAllData(status, progress);
		if (listener != null) {
			listener.onBindService();
		}
	}

	public void unbindService() {
		bound = false;
		rows.clear();
	}

	/**
	 * The name is the md5 of the url, so one url always maps to the same cached ".mp4". Checking
	 * whether that file exists tells whether the video is on disk.
	 */
	File file(String url) {
		return new File(SDcardUtils.getCachePath(activity, SDcardUtils.videoCache), MD5Utils.md5(url) + ".mp4");
	}

	/** Plays the video when it is downloaded, else downloads it. */
	public void onClick(final String url, ProgressBar pb, TextView tv) {
		Integer state = status.get(url);
		// DONE is trusted only while the file still exists. If the file was removed from the
		// cache, the code falls through and downloads it again.
		if (state != null && state == DONE && file(url).exists()) {
			Intent intent = new Intent(activity, VideoPlayerActivityNew.class);
			intent.putExtra(VideoPlayerActivityNew.INTENT_KEY_VIDEO_URL, file(url).getPath());
			activity.startActivity(intent);
			return;
		}
		// Taps during a download are ignored, so the same url is never queued twice.
		if (state != null && state == DOWNLOADING) {
			return;
		}
		status.put(url, DOWNLOADING);
		progress.put(url, 0L);
		// Deleting before inserting leaves exactly one record per url, even on a retry after a
		// failure.
		db().deleteVideoData(url);
		db().insertVideoData(url, DOWNLOADING);
		show(url, pb, tv);
		downloads.execute(new Runnable() {
			@Override
			public void run() {
				download(url);
			}
		});
	}

	private void download(String url) {
		File target = file(url);
		// Bytes go to the ".part" file, and only a finished file receives the target name. The
		// exists check used for DONE therefore never sees a partial video.
		File part = new File(target.getPath() + ".part");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// The value is -1 when the server sends no length. In that case the percent below
			// stays at 0 until DONE sets 100.
			long total = connection.getContentLength();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				long done = 0;
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					done += n;
					// The percent is recomputed after every buffer of up to 8192 bytes. For
					// example, 250,000 of 1,000,000 bytes gives 25.
					update(url, DOWNLOADING, total > 0 ? done * 100 / total : 0);
				}
			}
			if (!part.renameTo(target)) {
				throw new IOException("cannot save " + target);
			}
			update(url, DONE, 100);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including the rename, removes the partial file and records FAILED at 0
			// percent, so the row offers a retry.
			part.delete();
			update(url, FAILED, 0);
		}
	}

	private void update(final String url, final int state, final long percent) {
		// The database write happens on the download thread. The maps and views below are touched
		// only on the UI thread, which show reads from.
		db().updateVideoData(url, state, percent);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				status.put(url, state);
				progress.put(url, percent);
				MultimediaViewHolder row = rows.get(url);
				// The new state is saved even when no row is visible, so the next onGetView shows
				// it.
				if (bound && row != null) {
					show(url, row.pb_downloadprogress, row.tv_downloadstatus);
				}
			}
		});
	}

	/** Binds a row's video status. */
	public void onGetView(String url, MultimediaViewHolder holder) {
		// A recycled holder is first removed from the url it showed before, so progress on that
		// url no longer repaints it. Since every put is preceded by this removal, a holder appears
		// at most once in rows.
		rows.values().remove(holder);
		rows.put(url, holder);
		show(url, holder.pb_downloadprogress, holder.tv_downloadstatus);
	}

	/** Hides a recycled row's video status. */
	public void initVideoView(MultimediaViewHolder holder) {
		rows.values().remove(holder);
		if (holder.pb_downloadprogress != null) {
			holder.pb_downloadprogress.setVisibility(View.GONE);
		}
		if (holder.tv_downloadstatus != null) {
			holder.tv_downloadstatus.setVisibility(View.GONE);
		}
	}

	private void show(String url, ProgressBar pb, TextView tv) {
		Integer state = status.get(url);
		Long percent = progress.get(url);
		if (pb != null) {
			// The bar is visible only while downloading. In every other state the text alone shows
			// the state.
			pb.setVisibility(state != null && state == DOWNLOADING ? View.VISIBLE : View.GONE);
			pb.setProgress(percent == null ? 0 : percent.intValue());
		}
		if (tv != null) {
			tv.setVisibility(View.VISIBLE);
			// Each state has its own text: a download prompt when there is no entry, a percent
			// while downloading, a play prompt when done, and a retry prompt when failed.
			if (state == null) {
				tv.setText("点击下载");
			} else if (state == DOWNLOADING) {
				tv.setText("下载中 " + (percent == null ? 0 : percent) + "%");
			} else if (state == DONE) {
				tv.setText("点击播放");
			} else {
				tv.setText("下载失败，点击重试");
			}
			// Only the done state uses colorDone. Every other state uses colorWaiting.
			tv.setTextColor(activity.getResources().getColor(state != null && state == DONE ? colorDone : colorWaiting));
		}
	}
}
