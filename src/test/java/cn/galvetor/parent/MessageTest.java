/*
 * Exercises the message side of the app: the message box tab with its fixed rows and unread
 * badges, a chat sending text and camera pictures, the at-me and homework feedback rows, a notice
 * page fetched from the test server, and JPush broadcasts opening tabs. Each test starts from
 * `loginToMain` or `loginAndLeave` in `AppTestBase`. Results are read both from the views and from
 * the server's recorded hits and stored data, and every wait on a network reply goes through
 * `waitFor`.
 */
package cn.galvetor.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvetor.parent.bean.ChatBean;
import cn.galvetor.parent.bean.LearningWeekly;
import cn.galvetor.parent.ui.activity.AtMeActivity;
import cn.galvetor.parent.ui.activity.BaseWebActivity;
import cn.galvetor.parent.ui.activity.ChatActivity;
import cn.galvetor.parent.ui.activity.LearningWeeklyDetailActivity;
import cn.galvetor.parent.ui.activity.MainActivity;
import cn.galvetor.parent.ui.activity.MehomeworkActivity;
import cn.galvetor.parent.ui.activity.ShowWebViewActivity;
import cn.galvetor.parent.ui.activity.SplashActivity;
import cn.galvetor.parent.ui.activity.TrackRecordDetailActivity;
import cn.galvetor.parent.ui.activity.VideoPlayerActivityNew;
import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class MessageTest extends AppTestBase {

	@Test
	public void theMessageBoxShowsTheFixedRowsTheTeachersAndTheUnreadBadges() {
		MainActivity main = loginToMain();
		// The fifth tab's badge shows only once the unread counts have arrived. After that the box
		// lists 4 rows, and row 2 shows its last message.
		waitFor(() -> main.findViewById(R.id.main_badge5).getVisibility() == View.VISIBLE);
		ListView box = messageBox(main);
		assertEquals(4, box.getAdapter().getCount());
		View lily = box.getAdapter().getView(2, null, box);
		assertEquals("明天记得带水杯", ((TextView) lily.findViewById(R.id.message_item_tv_content)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.common_view_top_badge_right).getVisibility());

		// the notices read, the tab comes back with its rows and without the notice badge
		main.findViewById(R.id.common_view_top_tv_right).performClick();
		main.findViewById(R.id.main_tab1).performClick();
		assertEquals(4, messageBox(main).getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(R.id.common_view_top_badge_right).getVisibility());
		shadowOf(box).performItemClick(0);
		assertEquals(View.GONE, main.findViewById(R.id.main_badge5).getVisibility());
	}

	@Test
	public void aChatShowsItsHistorySendsTextAndPicturesAndRefusesAnEmptyMessage() throws Exception {
		ListView history = chatHistory(loginToMain());
		ChatActivity chat = (ChatActivity) history.getContext();
		// Takes the send endpoint's hit count first, so the check below can show that an empty
		// send made no request.
		int sent = server.hits("/api/sentmessage");
		chat.findViewById(R.id.chat_tv_send).performClick();
		waitFor(() -> true);
		assertEquals(sent, server.hits("/api/sentmessage"));

		((EditText) chat.findViewById(R.id.chat_et_content)).setText("好的，谢谢老师");
		// The history starts with 6 rows, so the sent text becomes item 6 (count 7) and also the
		// server's seventh stored message.
		chat.findViewById(R.id.chat_tv_send).performClick();
		waitFor(() -> history.getAdapter().getCount() == 7);
		assertEquals("好的，谢谢老师", ((ChatBean) history.getAdapter().getItem(6)).getContent());
		assertEquals("好的，谢谢老师", server.data.getJSONArray("messages").getJSONObject(6).getString("content"));

		// The camera feature must be reported present, or the picture dialog's first choice cannot
		// launch the camera.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		chat.findViewById(R.id.chat_iv_img).performClick();
		shadowOf((ListView) dialogWith(R.id.dialog_list_lv).findViewById(R.id.dialog_list_lv)).performItemClick(0);
		// The camera intent names its output file. The test writes a 900×600 PNG to that path and
		// returns RESULT_OK, as the camera would.
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> history.getAdapter().getCount() == 8);
		// The sent picture's image URL points into the server's files. The photo on disk keeps its
		// width of 900, so any scaling happens on a copy.
		assertTrue(((ChatBean) history.getAdapter().getItem(7)).getImg_res().contains("/files/YOUR_UPYUN_BUCKET-"));
		// the photo itself is kept as it was taken; a scaled copy went up
		assertEquals(900, android.graphics.BitmapFactory.decodeFile(photo.getPath()).getWidth());

		// Row 4 is a card message, which opens `ShowWebViewActivity`.
		shadowOf(history).performItemClick(4);
		Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShowWebViewActivity.class.getName(), card.getComponent().getClassName());
	}

	@Test
	public void anAtMeRowOpensItsGrowthRecord() {
		ListView box = messageBox(loginToMain());
		// Row 0 of the box is the at-me row.
		shadowOf(box).performItemClick(0);
		AtMeActivity atMe = next(AtMeActivity.class);
		waitFor(() -> atMe.findViewById(R.id.homework_lv) != null
				&& ((ListView) atMe.findViewById(R.id.homework_lv)).getAdapter().getCount() > 0);
		shadowOf((ListView) atMe.findViewById(R.id.homework_lv)).performItemClick(1);
		// Tapping a record starts the detail screen only after a reply, so the wait is for that
		// start.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		TrackRecordDetailActivity detail = next(TrackRecordDetailActivity.class);
		assertEquals("认真听了安全教育课",
				((TextView) detail.findViewById(R.id.track_record_item_tv_content)).getText().toString());
	}

	@Test
	public void homeworkFeedbackOpensTheWeeklysFamilyActivitiesAndItsVideo() {
		ListView box = messageBox(loginToMain());
		// Row 1 is homework feedback. Its launch intent is replayed through `delivered` into an
		// activity that the test builds itself.
		shadowOf(box).performItemClick(1);
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MehomeworkActivity homework = org.robolectric.Robolectric.buildActivity(MehomeworkActivity.class,
				delivered(request)).setup().get();
		waitFor(() -> homework.findViewById(R.id.homework_lv) != null
				&& ((ListView) homework.findViewById(R.id.homework_lv)).getAdapter().getCount() > 0);
		ListView list = homework.findViewById(R.id.homework_lv);
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 shows a voice icon, and its video tag opens `VideoPlayerActivityNew`. Row 1 opens
		// the weekly detail.
		assertEquals(View.VISIBLE, row.findViewById(R.id.feedback_img_voice).getVisibility());
		row.findViewById(R.id.weeklyfeed_detail_iv_feedback_videoTag).performClick();
		Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoPlayerActivityNew.class.getName(), video.getComponent().getClassName());

		shadowOf(list).performItemClick(1);
		LearningWeeklyDetailActivity weekly = next(LearningWeeklyDetailActivity.class);
		waitFor(() -> weekly.findViewById(R.id.family_activities_lv) != null);
	}

	@Test
	public void aNoticeOpensItsPageFromTheStub() throws Exception {
		MainActivity main = loginToMain();
		messageBox(main);
		main.findViewById(R.id.common_view_top_tv_right).performClick();
		// `shown` finds the list in the visible fragment. The notice list must hold more than one
		// row before row 1 is tapped.
		waitFor(() -> shown(main, R.id.homework_lv) != null
				&& ((ListView) shown(main, R.id.homework_lv)).getAdapter().getCount() > 1);
		shadowOf((ListView) shown(main, R.id.homework_lv)).performItemClick(1);
		BaseWebActivity web = next(BaseWebActivity.class);
		String url = web.getIntent().getStringExtra("url");
		// The notice link carries notif_id=1 and further query. It is rebuilt through
		// `java.net.URI` so that characters outside ASCII are percent-escaped before the page is
		// fetched and its title is checked.
		assertTrue(url.startsWith(server.url() + "notice/?notif_id=1&"));
		URL link = new URL(url);
		try (InputStream page = new URL(new java.net.URI(link.getProtocol(), null, link.getHost(), link.getPort(),
				link.getPath(), link.getQuery(), null).toASCIIString()).openStream()) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("家长会通知"));
		}
	}

	@Test
	public void anOpenedPushBringsTheTabItNames() {
		MainActivity main = loginToMain();
		// The extras JSON names a module. "message" switches to the message tab; "weekly" switches
		// to the weekly tab and opens the detail with weekly id 505.
		JPushInterface.sendBroadcast(main, JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"module\":\"message\",\"id\":4}");
		waitFor(() -> "消息".contentEquals(((TextView) main.findViewById(R.id.common_view_top_tv_title)).getText()));
		JPushInterface.sendBroadcast(main, JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"module\":\"weekly\",\"id\":505}");
		waitFor(() -> "学习周报".contentEquals(((TextView) main.findViewById(R.id.common_view_top_tv_title)).getText()));
		LearningWeeklyDetailActivity weekly = next(LearningWeeklyDetailActivity.class);
		assertEquals(505, ((LearningWeekly) weekly.getIntent().getSerializableExtra("INTENT_EXTRA_KEY_DATA")).getWeekly_id());
	}

	@Test
	public void aPushWithoutExtrasIsPassedOverAndOneWithoutAModuleStillOpensTheApp() {
		MainActivity main = loginToMain();
		// A registration broadcast with null extras must be ignored without failing. An open with
		// no module must still bring up `MainActivity`.
		JPushInterface.sendBroadcast(main, JPushInterface.ACTION_REGISTRATION_ID, null);
		JPushInterface.sendBroadcast(main, JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"id\":4}");
		nextWhenStarted(MainActivity.class);
	}

	@Test
	public void aPushOpenedAfterTheAppClosedStartsItOnTheTabItNames() {
		// With the app closed, opening a push starts the splash screen first and then
		// `MainActivity` on the named tab.
		loginAndLeave();
		JPushInterface.sendBroadcast(RuntimeEnvironment.getApplication(), JPushInterface.ACTION_NOTIFICATION_OPENED,
				"{\"module\":\"message\",\"id\":4}");
		nextWhenStarted(SplashActivity.class);
		MainActivity main = nextWhenStarted(MainActivity.class);
		assertEquals("消息", ((TextView) main.findViewById(R.id.common_view_top_tv_title)).getText().toString());
	}
}
