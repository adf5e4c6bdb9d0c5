/*
 * setData gives the weekly whose id, together with the user's sid, goes into every request.
 * setContent can queue a text, which fillData then sends in place of the first list load. The
 * photo and video buttons open the gallery and the voice button opens RecordingActivity;
 * onActivityResult turns the result into a local path and a SendTask. SendTask uploads the file to
 * UpYun and adds the returned value under img_res, video_res or voice_res. It then posts the
 * feedback and, on success, reloads the list through ListTask.
 */
package cn.galvetor.parent.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.control.WeeklyFeedbackAdapter;
import cn.galvetor.parent.bean.LearningWeekly;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.bean.WeeklyFeedback;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.AudioHelper;
import cn.galvetor.parent.ui.activity.RecordingActivity;
import cn.galvetor.parent.ui.impl.FLFragment;
import cn.galvetor.parent.upyun.UpYunUtils;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.DeviceUtils;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A weekly's family activities: the families' feedback on its homework with the teachers'
 * replies. The detail's buttons send a photo, a video or a voice clip as this family's feedback;
 * a text given with setContent is sent when the tab opens.
 */
public class FamilyActivitiesFragment extends FLFragment {

	/**
	 * Request codes for the three pickers; onActivityResult treats any code other than VOICE as
	 * photo or video.
	 */
	private static final int PHOTO = 213, VIDEO = 214, VOICE = 208;
	private LearningWeekly data;
	private String content;
	private ListView listView;
	private TextView tv_prompt;
	private AudioHelper audioHelper;

	public void setData(LearningWeekly data) {
		this.data = data;
	}

	public void setContent(int sendInt, String content, long weeklyId) {
		// Only a sendInt of 1 queues the text; any other value clears whatever was queued.
		this.content = sendInt == 1 ? content : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_family_activities, container, false);
	}

	@Override
	public void initView() {
		listView = (ListView) getView().findViewById(R.id.family_activities_lv);
		tv_prompt = (TextView) getView().findViewById(R.id.family_activities_tv_prompt);
		// One helper is shared with the list adapter, so every row's voice plays through it.
		audioHelper = new AudioHelper(activity.getApplicationContext(), R.drawable.voice3, R.anim.anim_playmusic, true);
	}

	@Override
	public void setListener() {
	}

	@Override
	public void fillData() {
		if (!StringUtils.isEmpty(content)) {
			Map<String, String> feedback = new HashMap<String, String>();
			feedback.put("content", content);
			// Cleared before sending, so a later fillData loads the list instead of sending the
			// text again.
			content = null;
			// The list is not loaded here; SendTask loads it on success.
			new SendTask(null, feedback).start();
		} else {
			new ListTask().start();
		}
	}

	public void photoFeedback() {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PHOTO);
	}

	public void videoFeedback() {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), VIDEO);
	}

	public void voiceFeedback() {
		startActivityForResult(new Intent(activity, RecordingActivity.class), VOICE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled picker or recorder sends nothing.
		if (resultCode != android.app.Activity.RESULT_OK || intent == null) {
			return;
		}
		Map<String, String> feedback = new HashMap<String, String>();
		if (requestCode == VOICE) {
			feedback.put("voice_duration", String.valueOf(intent.getIntExtra("INTENT_EXTRA_KEY_VOICE_TIME", 0)));
			// The path is the task's argument and reaches doInBackground as files[0].
			new SendTask("voice_res", feedback).start(intent.getStringExtra("INTENT_EXTRA_KEY_VOICE_PATH"));
		} else if (intent.getData() != null) {
			// Example: a result for request code PHOTO uploads under img_res, and any other code
			// uploads under video_res; a pick without a uri sends nothing.
			new SendTask(requestCode == PHOTO ? "img_res" : "video_res", feedback).start(path(intent.getData()));
		}
	}

	private String path(Uri uri) {
		// A file uri already carries the path; a content uri is looked up through the DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try (Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			// A uri with no matching row yields null.
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	private Map<String, String> params() {
		UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
		Map<String, String> params = new HashMap<String, String>();
		// Without a weekly or a user, 0 is sent in their place.
		params.put("weekly_id", String.valueOf(data == null ? 0 : data.getWeekly_id()));
		params.put("sid", String.valueOf(userInfo == null ? 0 : userInfo.getSid()));
		return params;
	}

	private class ListTask extends BaseTask<Void, Void, List<WeeklyFeedback>> {
		@Override
		protected List<WeeklyFeedback> doInBackground(Void... nothing) {
			String[] results = NetUtils.postRequest(activity.getApplicationContext(), R.string.url_weeklyfeedback, params());
			// Only a first entry of "1001" with a body counts as success. Anything else yields
			// null, which onPostExecute shows as a load failure.
			return results.length > 1 && "1001".equals(results[0])
					? JsonUtils.parseDataToList(results[1], WeeklyFeedback.class) : null;
		}

		@Override
		protected void onPostExecute(List<WeeklyFeedback> list) {
			// The view may be gone by the time the request returns; the result is dropped then.
			if (getView() == null) {
				return;
			}
			boolean empty = list == null || list.isEmpty();
			// Example: null shows the failure text, an empty list shows the no-feedback text, and
			// a non-empty list hides the prompt.
			tv_prompt.setText(list == null ? R.string.loading_fail : R.string.nodata_feedback);
			tv_prompt.setVisibility(empty ? View.VISIBLE : View.GONE);
			if (list != null) {
				// The adapter gets the screen width along with the shared audio helper.
				listView.setAdapter(new WeeklyFeedbackAdapter(list,
						DeviceUtils.getScreenResolution(activity).widthPixels, audioHelper));
			}
		}
	}

	/** Uploads the file (if any) under the given field, then sends the feedback. */
	private class SendTask extends BaseTask<String, Void, String[]> {
		private final String field;
		private final Map<String, String> feedback;

		/**
		 * field names the parameter that receives the uploaded file's value, or is null for a
		 * text-only send.
		 */
		SendTask(String field, Map<String, String> feedback) {
			this.field = field;
			this.feedback = feedback;
		}

		@Override
		protected void onPreExecute() {
			mLoadDialogManager.showLoadDialog();
		}

		@Override
		protected String[] doInBackground(String... files) {
			Map<String, String> params = params();
			// Feedback entries are added after the common ones, so a key with the same name
			// replaces the common value.
			params.putAll(feedback);
			if (field != null) {
				String[] upload;
				try {
					// The policy carries a save key, an expiry 5,000,000 seconds (about 58 days)
					// from now in epoch seconds, and the name galvetor-file, which the upload call
					// is given as well.
					String policy = UpYunUtils.makePolicy(StringUtils.makeToSAVE_KEY_IMG(),
							System.currentTimeMillis() / 1000 + 5000000L, "galvetor-file");
					// The policy is signed together with the API key string, joined by "&".
					upload = NetUtils.upload(activity.getApplicationContext(), policy,
							UpYunUtils.signature(policy + "&" + "UPYUN_API_KEY_PLACEHOLDER"), "galvetor-file",
							files.length > 0 ? files[0] : null, null);
				} catch (Exception e) {
					// Any exception becomes a failure pair carrying its message and is handled
					// like a failed upload.
					upload = new String[] { "1002", e.getMessage() };
				}
				// A failed upload stops here and the feedback is not posted; onPostExecute shows
				// the pair's message.
				if (!"1001".equals(upload[0])) {
					return upload;
				}
				// On success the upload's second entry is stored as the feedback's file reference.
				params.put(field, upload[1]);
			}
			return NetUtils.postRequest(activity.getApplicationContext(), R.string.url_addweeklyfeedback, params);
		}

		@Override
		protected void onPostExecute(String[] results) {
			// The dialog closes whatever the outcome.
			mLoadDialogManager.closeLoadDialog();
			if (results.length > 1 && "1001".equals(results[0])) {
				ToastUtils.showShortToast(R.string.prompt_submit_success);
				new ListTask().start();
			} else {
				// Shows the server's message when there is one, otherwise a generic network error.
				ToastUtils.showShortToast(results.length > 1 ? results[1] : activity.getString(R.string.network_error));
			}
		}
	}
}
