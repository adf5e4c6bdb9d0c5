/*
 * RecorderHelper is built in initView over the layout's recording views. Pressing the record
 * button starts a clip, and lifting the finger ends it with true. The top-left back button instead
 * ends it with false and closes the screen. finish() is the single exit: it sets RESULT_OK with
 * the clip only when the file exists and its length is positive, so any other exit leaves the
 * caller with RESULT_CANCELED.
 */
package cn.galvetor.parent.ui.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.helper.RecorderHelper;
import cn.galvetor.parent.ui.impl.FLActivity;
import cn.galvetor.parent.utils.StringUtils;

import java.io.File;

/**
 * Records a voice clip while the button is held; on release it hands back the clip's path and
 * length ("INTENT_EXTRA_KEY_VOICE_PATH", "INTENT_EXTRA_KEY_VOICE_TIME").
 */
public class RecordingActivity extends FLActivity {

	private RecorderHelper recorderHelper;

	@Override
	public ANIMATION_TYPE initView() {
		setContentView(R.layout.recording);
		((TextView) findViewById(R.id.common_view_top_tv_title)).setText(R.string.title_record);
		recorderHelper = new RecorderHelper(this, findViewById(R.id.recording_view),
				(TextView) findViewById(R.id.recording_tv_time), findViewById(R.id.recording_view_point));
		return ANIMATION_TYPE.TYPE_RIGHT_IN_RIGHT_OUT;
	}

	@Override
	public void setListener() {
		findViewById(R.id.recording_btn).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					recorderHelper.takeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					recorderHelper.releaseVoice(true);
				}
				// Returning true keeps the button receiving the gesture through to ACTION_UP.
				return true;
			}
		});
		findViewById(R.id.common_view_top_tv_left_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// false is passed here, unlike on the button's release; finish() still checks for
				// a saved clip afterwards.
				recorderHelper.releaseVoice(false);
				finish();
			}
		});
	}

	@Override
	public void fillData() {
	}

	@Override
	public void finish() {
		String path = recorderHelper.getVoicePath();
		// Example: an existing file with length 3 is returned; a missing path, a missing file or a
		// length of 0 returns nothing.
		if (!StringUtils.isEmpty(path) && new File(path).exists() && recorderHelper.getVoiceTime() > 0) {
			Intent data = new Intent();
			data.putExtra("INTENT_EXTRA_KEY_VOICE_PATH", path);
			data.putExtra("INTENT_EXTRA_KEY_VOICE_TIME", recorderHelper.getVoiceTime());
			setResult(RESULT_OK, data);
		}
		super.finish();
	}
}
