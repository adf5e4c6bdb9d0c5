/*
 * Runs the comment flows of a growth record and a weekly report against the stub's comment arrays:
 * posting text with emoji, posting a recorded voice clip, replying, copying, deleting the parent's
 * own comment, and opening the full comment list directly. The tests read and change the stub's
 * stored arrays directly through server.find, so they can plant comments before a screen loads and
 * count them after a request. Results from the send screen reach the detail screen through send(),
 * which hands over a parcelled copy of the result intent.
 */
package cn.galvetor.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvetor.parent.bean.CommentDetail;
import cn.galvetor.parent.bean.LearningWeekly;
import cn.galvetor.parent.bean.TrackRecord;
import cn.galvetor.parent.ui.activity.CommentListActivity;
import cn.galvetor.parent.ui.activity.RecordingActivity;
import cn.galvetor.parent.ui.activity.SendCommentActivity;
import cn.galvetor.parent.ui.activity.TrackRecordDetailActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class CommentTest extends AppTestBase {

	/**
	 * The app's own record of its current screen; openDetail uses it in place of the screen
	 * loginToMain returns.
	 */
	private static Activity AppManagerTop() {
		return cn.galvetor.parent.utils.AppManager.getAppManager().currentActivity();
	}

	private static TrackRecordDetailActivity openDetail() {
		loginToMain();
		Activity main = AppManagerTop();
		// Waits for more than one homework row, so that the row clicked below exists.
		waitFor(() -> shown(main, R.id.homework_lv) != null
				&& ((ListView) shown(main, R.id.homework_lv)).getAdapter() != null
				&& ((ListView) shown(main, R.id.homework_lv)).getAdapter().getCount() > 1);
		shadowOf((ListView) shown(main, R.id.homework_lv)).performItemClick(2);
		TrackRecordDetailActivity detail = next(TrackRecordDetailActivity.class);
		waitFor(() -> comments(detail) != null && comments(detail).getCount() > 0);
		return detail;
	}

	private static android.widget.ListAdapter comments(Activity detail) {
		ListView list = detail.findViewById(R.id.comment_lv);
		// Unwraps the header wrapper, so that getItem and getCount refer only to the comments
		// themselves.
		android.widget.ListAdapter adapter = list == null ? null : list.getAdapter();
		return adapter instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static JSONArray serverComments() {
		// The stub's stored comments for the record with grow id 1022; the tests add to this array
		// and read it back directly.
		return server.find("records", "grow_id", 1022).getJSONArray("comments");
	}

	/** Writes in the comment screen and sends, then hands its result back to the detail. */
	private static void send(TrackRecordDetailActivity detail, SendCommentActivity send) {
		send.findViewById(R.id.common_view_top_tv_right).performClick();
		// The send screen finishes only after its request completes, so waiting for it to finish
		// also means the stub has received the comment.
		waitFor(send::isFinishing);
		// This takes the pending request off the detail screen's queue, so the result is delivered
		// against the request that screen actually made.
		Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
		shadowOf(detail).receiveResult(request, shadowOf(send).getResultCode(), delivered(shadowOf(send).getResultIntent()));
		waitFor(() -> true);
	}

	@Test
	public void aTextWithEmojiIsPostedAndShowsFirstUnderTheRecord() {
		TrackRecordDetailActivity detail = openDetail();
		int before = serverComments().size();
		detail.findViewById(R.id.comment_view).performClick();
		SendCommentActivity send = Robolectric.buildActivity(SendCommentActivity.class,
				delivered(shadowOf(detail).peekNextStartedActivityForResult().intent)).setup().get();
		send.findViewById(R.id.common_view_top_tv_right).performClick();
		assertEquals("内容不能为空~", ShadowToast.getTextOfLatestToast());

		EditText text = send.findViewById(R.id.send_comment_et_content);
		text.setText("谢谢老师");
		// The cursor is placed at the end, so the emoji keys add to the end of the text.
		text.setSelection(text.length());
		send.findViewById(R.id.send_comment_btn_phiz).performClick();
		waitFor(() -> send.findViewById(R.id.face_ll).getVisibility() == View.VISIBLE);
		android.view.ViewGroup keys = send.findViewById(R.id.face_ll);
		// The first two keys add emoji and the last key is expected to remove one, leaving exactly
		// one emoji after the text.
		keys.getChildAt(0).performClick();
		keys.getChildAt(1).performClick();
		keys.getChildAt(keys.getChildCount() - 1).performClick();
		assertEquals("谢谢老师😀", text.getText().toString());
		send(detail, send);

		assertEquals(before + 1, serverComments().size());
		// A new comment has to appear first in the list, and the count label must go up by one.
		waitFor(() -> "谢谢老师😀".equals(((CommentDetail) comments(detail).getItem(0)).getContent()));
		assertEquals(String.valueOf(before + 1),
				((TextView) detail.findViewById(R.id.comment_tv_count)).getText().toString());
	}

	@Test
	public void aRecordedVoiceClipIsUploadedAndPosted() throws Exception {
		TrackRecordDetailActivity detail = openDetail();
		detail.findViewById(R.id.comment_view).performClick();
		SendCommentActivity send = Robolectric.buildActivity(SendCommentActivity.class,
				delivered(shadowOf(detail).peekNextStartedActivityForResult().intent)).setup().get();
		send.findViewById(R.id.send_comment_btn_voice).performClick();
		// The voice button must open the recording screen for a result; the test supplies that
		// result itself instead of running the recorder.
		Intent recording = shadowOf(send).getNextStartedActivityForResult().intent;
		assertEquals(RecordingActivity.class.getName(), recording.getComponent().getClassName());
		// A small file in the app's cache with an AMR header line stands in for a clip; its path
		// and a three-second duration go back as the recorder's extras.
		File clip = new File(send.getCacheDir(), "clip.amr");
		try (FileOutputStream out = new FileOutputStream(clip)) {
			out.write("#!AMR\n voice".getBytes());
		}
		shadowOf(send).receiveResult(recording, Activity.RESULT_OK, new Intent()
				.putExtra("INTENT_EXTRA_KEY_VOICE_PATH", clip.getPath()).putExtra("INTENT_EXTRA_KEY_VOICE_TIME", 3));
		send(detail, send);
		JSONObject posted = serverComments().getJSONObject(0);
		assertEquals(3, posted.getIntValue("voice_duration"));
		// The stored comment must point to the file the upload returned and not to the local path.
		assertTrue(posted.getString("voice_res").contains("/files/galvetor-file-"));
	}

	/** A comment by the logged-in parent, under the given id key. */
	private static JSONObject own(String idKey, long createdAt) {
		// The true argument keeps the keys in insertion order. Records use grow_comment_id and
		// weeklies use week_comment_id, which is why the id key is passed in.
		JSONObject own = new JSONObject(true);
		own.put(idKey, "900");
		own.put("en_name", "Amy妈妈");
		own.put("created_at", createdAt);
		own.put("content", "辛苦了");
		// 1 is the uid the tests' first parent has in the stub, which makes this comment the
		// logged-in parent's own.
		own.put("commented_p_by", 1);
		return own;
	}

	@Test
	public void aCommentCanBeRepliedToCopiedAndTheParentsOwnDeleted() {
		// Put first, so this own comment is row 0 and the stub's existing comment is row 1.
		serverComments().add(0, own("grow_comment_id", 1795400000L));
		TrackRecordDetailActivity detail = openDetail();
		ListView list = detail.findViewById(R.id.comment_lv);

		shadowOf(list).performItemClick(1);
		ListView choices = dialogWith(R.id.dialog_list_lv).findViewById(R.id.dialog_list_lv);
		// A comment from someone else offers three choices; the third one copies its text to the
		// clipboard.
		assertEquals(3, choices.getAdapter().getCount());
		shadowOf(choices).performItemClick(2);
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Amy真棒！", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		shadowOf(list).performItemClick(1);
		shadowOf((ListView) dialogWith(R.id.dialog_list_lv).findViewById(R.id.dialog_list_lv)).performItemClick(0);
		// The first choice on someone else's comment opens the send screen as a reply, with the
		// author's name in the title.
		Intent reply = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(SendCommentActivity.class.getName(), reply.getComponent().getClassName());
		assertTrue(reply.getStringExtra("INTENT_EXTRA_KEY_TITLE").contains("Tom"));

		shadowOf(list).performItemClick(0);
		shadowOf((ListView) dialogWith(R.id.dialog_list_lv).findViewById(R.id.dialog_list_lv)).performItemClick(0);
		// The first choice on the parent's own comment deletes it after the dialog's first button
		// confirms. Both the stub's array and the list must drop to one comment.
		dialogWith(R.id.nifty_button1).findViewById(R.id.nifty_button1).performClick();
		waitFor(() -> serverComments().size() == 1);
		waitFor(() -> comments(detail).getCount() == 1);

		shadowOf(list).performItemClick(0);
		shadowOf((ListView) dialogWith(R.id.dialog_list_lv).findViewById(R.id.dialog_list_lv)).performItemClick(0);
		SendCommentActivity answer = Robolectric.buildActivity(SendCommentActivity.class,
				delivered(shadowOf(detail).peekNextStartedActivityForResult().intent)).setup().get();
		((EditText) answer.findViewById(R.id.send_comment_et_content)).append("谢谢");
		send(detail, answer);
		assertEquals("@Tom  谢谢", serverComments().getJSONObject(0).getString("content"));
	}

	@Test
	public void aWeeklysOwnCommentIsDeletedByItsId() {
		// Kept as a reference to the stub's array, so both the planted comment and the deletion
		// can be seen in it.
		JSONArray onServer = server.find("weeklies", "weekly_id", 505).getJSONArray("comments");
		onServer.add(0, own("week_comment_id", 1796530000L));
		loginToMain();
		LearningWeekly weekly = new LearningWeekly();
		weekly.setId(505);
		// The screen gets the weekly report, with its comments, as an intent extra, so the list
		// can be built from the same array the stub holds.
		weekly.setComments(new java.util.ArrayList<CommentDetail>(onServer.toJavaList(CommentDetail.class)));
		CommentListActivity screen = Robolectric.buildActivity(CommentListActivity.class, new Intent()
				.setClassName(RuntimeEnvironment.getApplication(), CommentListActivity.class.getName())
				.putExtra("INTENT_EXTRA_KEY_DATA", weekly)).setup().get();
		ListView list = screen.findViewById(R.id.homework_lv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// row 0 is the pull header
		shadowOf(list).performItemClick(1);
		shadowOf((ListView) dialogWith(R.id.dialog_list_lv).findViewById(R.id.dialog_list_lv)).performItemClick(0);
		dialogWith(R.id.nifty_button1).findViewById(R.id.nifty_button1).performClick();
		// Deletion must find the planted comment by its week_comment_id, which leaves one comment
		// on the stub.
		waitFor(() -> onServer.size() == 1);
	}

	@Test
	public void theFullListOpensByItsIntent() {
		loginToMain();
		TrackRecord record = new TrackRecord();
		record.setId(1022);
		// Both ids are set to 1022, the record whose stub comments the list has to load.
		record.setGrow_id(1022);
		CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, new Intent()
				.setClassName(RuntimeEnvironment.getApplication(), CommentListActivity.class.getName())
				.putExtra("INTENT_EXTRA_KEY_DATA", record)).setup().get();
		waitFor(() -> list.findViewById(R.id.homework_lv) != null
				&& ((ListView) list.findViewById(R.id.homework_lv)).getAdapter().getCount() > 0);
		// The first row must be the stub's existing comment for that record.
		assertEquals("Amy真棒！", ((CommentDetail) ((ListView) list.findViewById(R.id.homework_lv))
				.getAdapter().getItem(0)).getContent());
	}
}
