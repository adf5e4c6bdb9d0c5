/*
 * Drives the profile, feedback, about, cache-clearing and update screens reached from MoreActivity
 * after a login. It checks both what those screens show and what ends up in the stub server's
 * data. Each test starts from loginToMain and openMore, taps views by id and uses waitFor to let
 * background requests and uploads finish before asserting. takeAvatarPhoto plays the camera: it
 * writes a real PNG where the capture intent asks and hands the result back, after rebuilding the
 * screen when a controller is given. The update test runs DownloadService by hand and reads the
 * installer intent it starts.
 */
package cn.galvetor.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.service.DownloadService;
import cn.galvetor.parent.ui.activity.AboutUsActivity;
import cn.galvetor.parent.ui.activity.BabysInfoActivity;
import cn.galvetor.parent.ui.activity.FeedbackActivity;
import cn.galvetor.parent.ui.activity.MoreActivity;
import cn.galvetor.parent.ui.activity.PersonalInfoActivity;
import cn.galvetor.parent.utils.AppManager;
import cn.galvetor.parent.utils.SDcardUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class SettingsTest extends AppTestBase {

	/** Takes a photo for the avatar with the camera, as the camera app hands it back. */
	private static void takeAvatarPhoto(Activity screen) throws Exception {
		// With no controller, the result goes back to the same instance through receiveResult.
		takeAvatarPhoto(screen, null);
	}

	/** The same, the screen being rebuilt while the camera is open when a controller is given. */
	private static Activity takeAvatarPhoto(Activity screen, ActivityController<?> rebuilt) throws Exception {
		// Declares a camera on the shadowed package manager before the avatar is tapped; the
		// assertion below then expects row 0 of the choice dialog to start ACTION_IMAGE_CAPTURE.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		screen.findViewById(R.id.personal_info_iv_avatar).performClick();
		shadowOf((ListView) dialogWith(R.id.dialog_list_lv).findViewById(R.id.dialog_list_lv)).performItemClick(0);
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a real 64x64 PNG at the EXTRA_OUTPUT path, as a camera would, before any result
		// is reported; the upload checks later depend on that file having content.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// With a controller, the screen is recreated while the camera is out, and the new instance
		// gets the result through callOnActivityResult with request code 212, because it never
		// started the capture itself and so has no recorded intent for receiveResult to match.
		if (rebuilt != null) {
			screen = (Activity) rebuilt.recreate().get();
			shadowOf(screen).callOnActivityResult(212, Activity.RESULT_OK, null);
			return screen;
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		return screen;
	}

	@Test
	public void theParentsProfileIsSavedAndItsAvatarUploaded() throws Exception {
		MoreActivity more = openMore(loginToMain());
		more.findViewById(R.id.more_view_2).performClick();
		PersonalInfoActivity info = next(PersonalInfoActivity.class);
		assertEquals("幸福路1号", ((EditText) info.findViewById(R.id.personal_info_et4)).getText().toString());
		// The birthday row stays hidden on the parent's own profile.
		assertEquals(View.GONE, info.findViewById(R.id.personal_info_ed_brothdy_layout).getVisibility());

		takeAvatarPhoto(info);
		// The upload counts as finished once the cached login info's avatar points into the
		// server's files. The server record must then match it and hold the file under the URL's
		// last segment, so a URL ending in /files/name.png is looked up as name.png.
		waitFor(() -> account().getLoginInfo().getAvator().contains("/files/YOUR_UPYUN_BUCKET-"));
		String avatar = server.find("parents", "uid", 1).getString("avator");
		assertEquals(account().getLoginInfo().getAvator(), avatar);
		assertTrue(server.files.containsKey(avatar.substring(avatar.lastIndexOf('/') + 1)));

		((EditText) info.findViewById(R.id.personal_info_et4)).setText("");
		// Saving with an empty address only shows a toast and leaves the screen open, which the
		// later isFinishing wait relies on.
		info.findViewById(R.id.common_view_top_tv_right).performClick();
		assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
		((EditText) info.findViewById(R.id.personal_info_et4)).setText("幸福路8号");
		info.findViewById(R.id.common_view_top_tv_right).performClick();
		// A valid save posts the address, finishes the screen and reports RESULT_OK to its caller.
		waitFor(info::isFinishing);
		assertEquals("幸福路8号", server.find("parents", "uid", 1).getString("address"));
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
	}

	@Test
	public void theChildsProfileIsSavedAndItsAvatarUploaded() throws Exception {
		MoreActivity more = openMore(loginToMain());
		more.findViewById(R.id.more_view_9).performClick();
		// BabysInfoActivity is built here from the intent MoreActivity started, passed through
		// delivered, so that this test holds its controller and can recreate it mid-capture.
		ActivityController<BabysInfoActivity> screen = Robolectric.buildActivity(BabysInfoActivity.class,
				delivered(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())).setup();
		BabysInfoActivity baby = (BabysInfoActivity) takeAvatarPhoto(screen.get(), screen);
		// There are two waits: the server's child record gets the uploaded URL first, and the
		// account's cached user info must then catch up to the same value.
		waitFor(() -> server.find("children", "sid", 101).getString("avator").contains("/files/YOUR_UPYUN_BUCKET-"));
		waitFor(() -> account().getUserInfo().getAvator().equals(server.find("children", "sid", 101).getString("avator")));

		((EditText) baby.findViewById(R.id.personal_info_et2)).setText("Amelia");
		((EditText) baby.findViewById(R.id.personal_info_et4)).setText("和平路3号");
		baby.findViewById(R.id.common_view_top_tv_right).performClick();
		waitFor(baby::isFinishing);
		assertEquals("Amelia", server.find("children", "sid", 101).getString("en_name"));
		// The child's screen writes the address onto the parent's record, uid 1, not onto the
		// child's record.
		assertEquals("和平路3号", server.find("parents", "uid", 1).getString("address"));
	}

	@Test
	public void feedbackRefusesEmptyTextAndSendsText() {
		MoreActivity more = openMore(loginToMain());
		more.findViewById(R.id.more_view_6).performClick();
		FeedbackActivity feedback = next(FeedbackActivity.class);
		// Counts the feedback rows before anything is sent, so the new entry is expected at index
		// kept and the refused empty send must add none.
		int kept = server.data.getJSONArray("feedback").size();
		// Saving with empty text only shows the toast.
		feedback.findViewById(R.id.common_view_top_tv_right).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_et_content)).setText("希望多发些照片");
		feedback.findViewById(R.id.common_view_top_tv_right).performClick();
		waitFor(feedback::isFinishing);
		assertEquals(kept + 1, server.data.getJSONArray("feedback").size());
		assertEquals("希望多发些照片", server.data.getJSONArray("feedback").getJSONObject(kept).getString("content"));
	}

	@Test
	public void aboutShowsTheVersionAndOpensItsLinks() {
		MoreActivity more = openMore(loginToMain());
		more.findViewById(R.id.more_view_7).performClick();
		AboutUsActivity about = next(AboutUsActivity.class);
		assertEquals("V 1.0", ((TextView) about.findViewById(R.id.about_us_tv_version)).getText().toString());
		// This row hands the site to another app through an ACTION_VIEW intent instead of opening
		// a screen of its own.
		about.findViewById(R.id.about_us_view_4).performClick();
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.parent-app.example", link.getDataString());
	}

	@Test
	public void clearingTheCacheEmptiesFilesAndCachedTables() throws Exception {
		MoreActivity more = openMore(loginToMain());
		// Plants one file in the image cache folder and one cached JSON row for v1_track_record;
		// clearing must remove both.
		File cached = new File(SDcardUtils.getCachePath(more, SDcardUtils.imageCache), "a.jpg");
		assertTrue(cached.createNewFile());
		FLParametersProxyFactory.getProxy().getDatabaseManager().insertJsonData("v1_track_record", "{\"data\":[]}");
		more.findViewById(R.id.more_view_5).performClick();
		// nifty_button1 confirms the clear, and the assertions run only once the toast has
		// appeared.
		dialogWith(R.id.nifty_button1).findViewById(R.id.nifty_button1).performClick();
		waitFor(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
		// queryJsonDataByBid returns null once the row is gone.
		assertEquals(null, FLParametersProxyFactory.getProxy().getDatabaseManager().queryJsonDataByBid("v1_track_record"));
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
		MoreActivity more = openMore(loginToMain());
		more.findViewById(R.id.more_view_4).performClick();
		// Confirming the offered update starts DownloadService as a service, not as an activity.
		dialogWith(R.id.nifty_button1).findViewById(R.id.nifty_button1).performClick();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		// the app is left while the update downloads
		AppManager.getAppManager().finishAllActivity();
		// The service is built by hand from the started intent, with flags 0 and start id 1.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		// The installer intent carries the APK MIME type and points at a non-empty downloaded
		// file.
		Intent install = waitForStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		// The download is also recorded in the database under the APK's URL on the stub server.
		assertEquals(2, FLParametersProxyFactory.getProxy().getDatabaseManager()
				.queryFileData(server.url() + "files/app-2.apk"));

		// With the server's versionCode lowered to 1, a check only reports that the app is
		// current.
		server.data.getJSONObject("version").put("versionCode", 1);
		more.findViewById(R.id.more_view_4).performClick();
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// Raising it to 3 with a changelog offers the update again, and the dialog message shows
		// that changelog. A new MoreActivity is built because the first one was finished above.
		server.data.getJSONObject("version").fluentPut("versionCode", 3).put("versionslog", "重要更新");
		MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().get();
		again.findViewById(R.id.more_view_4).performClick();
		assertEquals("重要更新", ((TextView) dialogWith(R.id.nifty_message).findViewById(R.id.nifty_message)).getText()
				.toString());

		// With no active network, the check stops at a toast.
		shadowOf((ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		again.findViewById(R.id.more_view_4).performClick();
		waitFor(() -> "网络不可用，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Intent waitForStartedActivity() {
		// peekNextStartedActivity leaves the intent queued while polling; getNextStartedActivity
		// then takes it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}
}
