/*
 * The service is started with MSG commands and keeps one MediaPlayer over a static list and index
 * that callers set. play() releases any old player and prepares a new one asynchronously.
 * onPrepared starts it and reports its length, and onCompletion moves current on and calls play()
 * again, so a list plays through by itself. A main-looper ticker runs from onCreate to onDestroy
 * and posts the position only while something plays.
 */
package cn.galvetor.parent.jewelbox.tool;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.galvetor.parent.jewelbox.activity.MusicPlayerActivity;
import cn.galvetor.parent.jewelbox.bean.JewelBoxSongGridBean;

import java.util.List;

/**
 * Plays mp3Infos from current with MediaPlayer on the AppConstant.PlayerMsg commands that the
 * player sends in "MSG"; it sends the player the current time each second, the duration, and the
 * track it moved to past the first (0 once the list has ended, which the player reads as stopped).
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {

	/**
	 * Shared through static fields: mp3Infos and current must be set before a play, previous or
	 * next command arrives, because play() reads them at that moment.
	 */
	public static List<JewelBoxSongGridBean> mp3Infos;
	public static int current;

	/**
	 * The main looper runs the ticker, so its reads of player happen on the same thread as
	 * onStartCommand.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer player;
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			if (player != null && player.isPlaying()) {
				Intent intent = new Intent(MusicPlayerActivity.MUSIC_CURRENT);
				intent.putExtra("currentTime", player.getCurrentPosition());
				sendBroadcast(intent);
			}
			// Reposts itself whether or not anything is playing, so after a pause or a new track
			// the broadcasts resume within a second; only onDestroy ends the loop.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler.post(ticker);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without an intent there is no command to read, and nothing plays.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		// A missing MSG reads as 0. Unless some PlayerMsg constant is 0, that matches no case and
		// the command does nothing.
		switch (intent.getIntExtra("MSG", 0)) {
		case AppConstant.PlayerMsg.PLAY_MSG:
			play();
			break;
		case AppConstant.PlayerMsg.PRIVIOUS_MSG:
		// Both only play current again, so the index must already point at the wanted track when
		// either command arrives.
		case AppConstant.PlayerMsg.NEXT_MSG:
			play();
			// the player reads 0 as stopped: it keeps its own playing state on the first track
			if (current > 0) {
				update();
			}
			break;
		case AppConstant.PlayerMsg.PAUSE_MSG:
			// A player that is still preparing or already stopped is not paused, because isPlaying
			// is false then.
			if (player != null && player.isPlaying()) {
				player.pause();
			}
			break;
		case AppConstant.PlayerMsg.STOP_MSG:
			release();
			break;
		case AppConstant.PlayerMsg.CONTINUE_MSG:
			if (player != null) {
				// Calling start() on a paused player resumes from where it stopped.
				player.start();
			}
			break;
		case AppConstant.PlayerMsg.PROGRESS_CHANGE:
			if (player != null) {
				// The progress is in milliseconds, the same unit as the currentTime and duration
				// broadcasts.
				player.seekTo(intent.getIntExtra("progress", 0));
			}
			break;
		}
		return START_NOT_STICKY;
	}

	/** Plays mp3Infos at current from its start. */
	private void play() {
		// A missing list or an out-of-range index leaves the current player as it is; it is not
		// released.
		if (mp3Infos == null || current < 0 || current >= mp3Infos.size()) {
			return;
		}
		// Releasing before building the new player means only one MediaPlayer exists at a time and
		// the old track stops.
		release();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		try {
			player.setDataSource(mp3Infos.get(current).getVoice_url());
			// Preparation does not block this thread; the track starts later in onPrepared, not
			// here.
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		Intent intent = new Intent(MusicPlayerActivity.MUSIC_DURATION);
		intent.putExtra("duration", mp.getDuration());
		sendBroadcast(intent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Example: with 3 tracks and current 1, 1 < 2, so track 2 plays; at current 2 the list has
		// ended.
		if (mp3Infos != null && current < mp3Infos.size() - 1) {
			current++;
			play();
			update();
		} else {
			// At the end the index goes back to 0, and broadcasting 0 tells the player to show
			// itself stopped.
			release();
			current = 0;
			update();
		}
	}

	/** Tells the player which track is on; 0 it shows as stopped. */
	private void update() {
		Intent update = new Intent(MusicPlayerActivity.UPDATE_ACTION);
		update.putExtra("current", current);
		sendBroadcast(update);
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onDestroy() {
		// The ticker is stopped before releasing, so it does not keep posting after the service is
		// gone.
		handler.removeCallbacks(ticker);
		release();
		super.onDestroy();
	}
}
