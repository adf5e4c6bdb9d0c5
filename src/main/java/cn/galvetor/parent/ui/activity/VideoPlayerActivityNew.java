/*
 * Plays one video whose path or link arrives in the INTENT_KEY_VIDEO_URL extra, using a video view
 * with the stock media controller. fillData reads the value and starts playback: http and https
 * links are streamed, and anything else is opened as a local file descriptor. playVideo then waits
 * for the prepared callback to hide the spinner and start. The replay button appears after a clean
 * completion. If an .mp4 named by the MD5 of the link is already cached, replay switches videoUrl
 * to that file. The position is saved in onPause and restored in onResume, and errors show a
 * prompt instead of the replay button.
 */
package cn.galvetor.parent.ui.activity;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;

import cn.galvetor.parent.R;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.ui.impl.FLActivity;
import cn.galvetor.parent.utils.LogUtils;
import cn.galvetor.parent.utils.MD5Utils;
import cn.galvetor.parent.utils.SDcardUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.view.CYVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoPlayerActivityNew extends FLActivity implements
		MediaPlayer.OnErrorListener {

	private String TAG = "<VideoPlayerActivity>";
	private CYVideoView mVideoView;
	private Button btn_prompt;
	private Button btn_play;
	private String videoUrl;
	private ProgressBar pb;
	public static final String INTENT_KEY_VIDEO_URL = "videoUrl";
	private boolean isError;
	private int mPositionWhenPaused;

	@Override
	public ANIMATION_TYPE initView() {
		setContentView(R.layout.activity_videoplayer_new);
		mVideoView = (CYVideoView) findViewById(R.id.videoplayer_vv);
		btn_prompt = (Button) findViewById(R.id.videoplayer_btn_prompt);
		btn_play = (Button) findViewById(R.id.videoplayer_btn_play);
		pb = (ProgressBar) findViewById(R.id.videoplayer_pb);
		return ANIMATION_TYPE.TYPE_NONE;
	}

	@Override
	public void setListener() {

		btn_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(videoUrl)
						&& isOnline(videoUrl)) {
					// The cache file sits under the app cache path in /cacheVideo. Once it is
					// found, videoUrl is replaced for good, so the isOnline check below and every
					// later replay take the local-file branch.
					File videoFile = new File(SDcardUtils.getCachePath(
							VideoPlayerActivityNew.this, "/cacheVideo"),
							MD5Utils.md5(videoUrl) + ".mp4");
					if (videoFile != null && videoFile.exists()) {
						LogUtils.d(TAG, "视频已经存在播放本地----->");
						videoUrl = videoFile.getAbsolutePath();

					}

				}
				if (isOnline(videoUrl)) {
					playVideo(videoUrl, false);
				} else {
					playVideo(videoUrl, true);
				}
			}
		});
	}

	@Override
	public void fillData() {
		// 0、获取视频播放连接
		videoUrl = getIntent().getStringExtra(INTENT_KEY_VIDEO_URL);
		LogUtils.d(TAG, "videoUrl----->" + videoUrl);
		if (!StringUtils.isEmpty(videoUrl)) {
			// 使用默认的控制器
			MediaController mc = new MediaController(this);
			mVideoView.setMediaController(mc);
			mVideoView.requestFocus();
			mVideoView.setOnErrorListener(this);
			// 播放线上视频
			if (isOnline(videoUrl)) {
				playVideo(videoUrl, false);

			} else {
				// 播放本地视频
				playVideo(videoUrl, true);
			}

		} else {
			// With an empty or missing extra, all player setup is skipped. onPause, onResume and
			// onDestroy check the same videoUrl, so they skip the player too.
			btn_prompt.setText("该视频不存在！");
			btn_prompt.setVisibility(View.VISIBLE);
		}

	}

	/** A link that the player streams rather than a local file. */
	private static boolean isOnline(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	/**
	 * 播放视频
	 */
	private void playVideo(final String url, boolean isLocalVideo) {
		pb.setVisibility(View.VISIBLE);
		btn_prompt.setVisibility(View.GONE);
		if (isLocalVideo) {
			try {
				// Local files are passed as a file descriptor. If opening fails, the stack trace
				// is printed, the error prompt shows and the listeners below are still set.
				try (FileInputStream in = new FileInputStream(url)) {
					mVideoView.setVideoFD(in.getFD());
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				onError(null, 0, 0);
			} catch (IOException e) {
				e.printStackTrace();
				onError(null, 0, 0);
			}

		} else {
			mVideoView.setVideoPath(url);
		}

		// 播放
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// The flag is reset here so that a successful prepare after an earlier error lets
				// the completion listener show the replay button again.
				isError = false;
				LogUtils.d(TAG, "开始播放视频----->" + url);
				pb.setVisibility(View.GONE);
				btn_play.setVisibility(View.GONE);
				mVideoView.requestFocus();
				mVideoView.start();
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// onError returns false, and a VideoView then also calls the completion listener
				// after an error. This flag keeps the replay button hidden in that case.
				if (!isError) {
					btn_play.setVisibility(View.VISIBLE);
					btn_play.requestFocus();
				}
			}
		});

	}

	@Override
	protected void onPause() {
		if (!StringUtils.isEmpty(videoUrl)) {
			// The position is saved only when a video was given. onResume seeks back to it and
			// then sets the field to -1, so the same position is not applied twice.
			mPositionWhenPaused = mVideoView.getCurrentPosition();
			if (mVideoView.canPause()) {
				mVideoView.pause();
			}
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		if (mPositionWhenPaused >= 0 && !StringUtils.isEmpty(videoUrl)) {
			if (mVideoView.canSeekBackward() || mVideoView.canSeekForward()) {
				mVideoView.seekTo(mPositionWhenPaused);
			}
			mPositionWhenPaused = -1;

		}

		super.onResume();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		btn_prompt.setVisibility(View.VISIBLE);
		isError = true;
		btn_prompt.setText("播放出错，请检查网络连接");
		btn_prompt.setVisibility(View.VISIBLE);
		btn_play.setVisibility(View.GONE);
		pb.setVisibility(View.GONE);

		return false;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (!StringUtils.isEmpty(videoUrl)) {
			if (mVideoView.canPause()) {
				mVideoView.pause();
				mVideoView.stopPlayback();
			}

		}
	}
}
