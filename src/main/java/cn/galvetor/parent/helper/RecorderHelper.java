/*
 * Records microphone audio to a new AMR file in the audio cache while animating the given views
 * and counting down the remaining seconds in tv_count. takeVoice prepares and starts a
 * MediaRecorder together with a five-minute VoiceTimerCount. The timer's onFinish stops the
 * recorder, stores the elapsed seconds in voiceTime and may finish the activity. releaseVoice is
 * the manual teardown and calls onFinish itself, so stopping early also sets voiceTime. voiceTime
 * stays 0 until onFinish runs, so getVoiceTime is only meaningful after a stop or a timeout.
 */
package cn.galvetor.parent.helper;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.utils.LogUtils;
import cn.galvetor.parent.utils.SDcardUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.io.File;

public class RecorderHelper {
	private static final String TAG = "<RecorderUtils>";
	private TextView tv_count;
	private Animation animationRecording;
	private AnimationDrawable animDrawablePoint;
	private View view_recording, view_point;
	private MediaRecorder recorder;
	// 语音文件路径
	private String strVoicePath;
	// 录音时长计数器
	private VoiceTimerCount timerCount;
	// 语音时长
	private int voiceTime;
	// 重复释放资源标记
	private boolean released;
	// 释放资源是否finish页面
	private boolean needFinish = true;
	private Activity activity;

	public RecorderHelper(Activity activity, View view_recording, TextView tv_count, View view_point) {
		this.activity = activity;
		this.view_recording = view_recording;
		this.tv_count = tv_count;
		this.view_point = view_point;
	}

	/**
	 * 获得录音路径
	 * 
	 * @return
	 */
	public String getVoicePath() {
		return strVoicePath;
	}

	/**
	 * 获得录音时长
	 * 
	 * @return
	 */

	public int getVoiceTime() {
		return voiceTime;
	}

	/**
	 * 开始录制
	 */
	public void takeVoice() {
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// The name comes from System.currentTimeMillis(), so each call writes a separate file
			// rather than overwriting the previous one.
			strVoicePath = SDcardUtils.getCachePath(activity, SDcardUtils.audioCache) + File.separator
					+ System.currentTimeMillis() + ".amr";
			LogUtils.d(TAG, "录音保存路径----->" + strVoicePath);
			recorder.setOutputFile(strVoicePath);
			recorder.prepare();
			view_recording.setVisibility(View.VISIBLE);
			// 添加音频动画效果
			animationRecording = AnimationUtils.loadAnimation(activity, R.anim.anim_alpha_repeat);
			view_recording.startAnimation(animationRecording);
			// The cast requires view_point's background to be an AnimationDrawable; a null
			// background passes the cast and is skipped below.
			animDrawablePoint = (AnimationDrawable) view_point.getBackground();
			if (animDrawablePoint != null) {
				animDrawablePoint.start();
			}
			// 最大时长5分钟
			timerCount = new VoiceTimerCount(5 * 60 * 1000, 1000);
			// 5 * 60 * 1000 = 300000 ms with a 1000 ms interval gives totalTime 300, and the
			// recording stops by itself when the countdown expires.
			timerCount.start();
			recorder.start();
			// The listener is attached after start(). On an error it releases the recorder and
			// deletes the partial file, and the null path then makes getVoicePath report that
			// there is no recording.
			recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					ToastUtils.showShortToast(R.string.record_fail);
					recorder.reset();
					recorder.release();
					recorder = null;
					view_recording.setVisibility(View.GONE);
					if (!StringUtils.isEmpty(strVoicePath)) {
						File file = new File(strVoicePath);
						if (file.exists()) {
							file.delete();
						}
					}
					strVoicePath = null;
				}
			});

		} catch (Exception e) {
			// A failure anywhere in setup or start releases whatever recorder was created and
			// cancels the timer, so no countdown keeps running without a recorder.
			e.printStackTrace();
			ToastUtils.showShortToast(R.string.record_fail);
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			if (timerCount != null) {
				timerCount.cancel();
				timerCount = null;
			}
		}
	}

	/**
	 * 释放资源
	 * @param needFinish 是否需要activity结束记录页面
	 */
	public void releaseVoice(boolean needFinish) {
		// Repeat calls do nothing, and the flag is never reset, so each helper can be torn down
		// only once.
		if (!released) {
			released = true;
			LogUtils.d(TAG, "释放音频资源----->");
			this.needFinish = needFinish;
			if (recorder != null) {
				recorder.reset();
				recorder.release();
				recorder = null;
			}
			if (timerCount != null) {
				// onFinish is called by hand before cancel so that voiceTime is computed from the
				// last tick and the needFinish just stored decides whether the activity closes.
				// The recorder is already null here, so onFinish skips its own release. For
				// example, stopping with 280 seconds left gives 300 - 280 = 20.
				timerCount.onFinish();
				timerCount.cancel();
				timerCount = null;
			}
			if (animationRecording != null) {
				animationRecording.cancel();
				animationRecording = null;
			}
			if (animDrawablePoint != null) {
				animDrawablePoint.stop();
			}
			view_recording.setVisibility(View.GONE);
		}
	}

	class VoiceTimerCount extends CountDownTimer {
		/**
		 * Holds the remaining seconds seen at the last onTick; onFinish subtracts it from
		 * totalTime.
		 */
		private int currentTime;
		// 总时间，以秒为单位
		private int totalTime;

		public VoiceTimerCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			totalTime = (int) (millisInFuture / 1000);
		}

		@Override
		public void onFinish() {
			// The elapsed seconds equal the total minus the remaining seconds at the last tick,
			// for example 300 - 245 = 55.
			voiceTime = totalTime - currentTime;
			LogUtils.d(TAG, "倒计时完毕------>" + voiceTime);
			tv_count.setText("0''");
			if (recorder != null) {
				recorder.reset();
				recorder.release();
				recorder = null;
				if (animationRecording != null) {
					animationRecording.cancel();
				}
				if (animDrawablePoint != null) {
					animDrawablePoint.stop();
				}
				view_recording.setVisibility(View.GONE);
			}
			// needFinish starts as true, so a countdown that runs to the end finishes the
			// activity; only releaseVoice(false) keeps it open.
			if (needFinish) {
				activity.finish();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 299900 ms is shown as 299''.
			currentTime = (int) (millisUntilFinished / 1000);
			tv_count.setText(currentTime + "''");
		}
	}

}
