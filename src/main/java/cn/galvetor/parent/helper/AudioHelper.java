/*
 * Holds at most one MediaPlayer, along with the url and row of the clip it plays. onClick always
 * releases the current player before it may start a new one, so a tap on the playing clip only
 * stops it. onGetView puts the playing state back on whichever recycled row now shows the playing
 * url. releaseMediaPlayer is the one reset path: playback completion and outside callers both go
 * through it, and it returns the last row to idle.
 */
package cn.galvetor.parent.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.AnimationUtils;

import cn.galvetor.parent.adapter.AudioViewHolder;

/**
 * Plays voice clips, one at a time: a tap plays the clip and shows its bar as playing, a second
 * tap on the same clip stops it.
 */
public class AudioHelper {

	private final Context context;
	private final int playingDrawable;
	private final int playingAnim;
	private final boolean showProgress;
	private MediaPlayer player;
	/**
	 * Non-null from a tap until release, including while the clip is still preparing. isPlaying
	 * and onGetView both depend on this.
	 */
	private String playingUrl;
	/**
	 * The row painted as playing. It is repainted as idle on release, so it must follow the row
	 * that currently shows playingUrl.
	 */
	private AudioViewHolder playingHolder;

	public AudioHelper(Context context, int playingDrawable, int playingAnim, boolean showProgress) {
		this.context = context;
		this.playingDrawable = playingDrawable;
		this.playingAnim = playingAnim;
		this.showProgress = showProgress;
	}

	public String getPlayingUrl() {
		return playingUrl;
	}

	public void onClick(String url, int duration, AudioViewHolder holder) {
		// Compared before the release, because releaseMediaPlayer clears playingUrl. For example,
		// a second tap on clip A gives same = true: the player is released and the method returns
		// without restarting it.
		boolean same = url != null && url.equals(playingUrl);
		releaseMediaPlayer();
		if (same || url == null) {
			return;
		}
		playingUrl = url;
		playingHolder = holder;
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				releaseMediaPlayer();
			}
		});
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback starts only once asynchronous preparation is done, so onClick never
				// blocks on the network.
				mp.start();
			}
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The bar shows as playing straight away, while the clip is still preparing. If
		// setDataSource failed above, the bar stays in the playing state until the next release.
		show(holder, true);
	}

	/** Binds a row's voice bar: its duration, and the playing state where it is the clip playing. */
	public void onGetView(String url, int duration, AudioViewHolder holder) {
		if (holder.tv_audio_time != null) {
			holder.tv_audio_time.setText(duration + "''");
		}
		boolean playing = url != null && url.equals(playingUrl);
		if (playing) {
			// A list can rebind the playing clip to a different recycled holder. Moving
			// playingHolder here lets the later release reset the row that is actually visible.
			playingHolder = holder;
		}
		show(holder, playing);
	}

	private void show(AudioViewHolder holder, boolean playing) {
		if (holder == null) {
			return;
		}
		if (holder.iv_audio != null) {
			if (playing) {
				holder.iv_audio.setImageResource(playingDrawable);
				holder.iv_audio.startAnimation(AnimationUtils.loadAnimation(context, playingAnim));
			} else {
				holder.iv_audio.clearAnimation();
			}
			holder.iv_audio.setSelected(playing);
		}
		if (holder.pb_audio != null && showProgress) {
			holder.pb_audio.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	public boolean isPlaying() {
		return playingUrl != null;
	}

	public void releaseMediaPlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		// show returns at once on a null holder, so releasing with nothing playing is harmless.
		show(playingHolder, false);
		playingHolder = null;
		playingUrl = null;
	}
}
