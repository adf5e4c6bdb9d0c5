/*
 * Tests the learning-weekly grid on the main screen's second tab and the weekly detail screen with
 * its content, attendance and family-activity tabs, checked against the stub server. grid switches
 * tabs and waits for a loaded GridView. open finds a week's cell, taps it and returns the detail
 * screen, reusing the grid if it already shows.
 */
package cn.galvetor.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvetor.parent.bean.LearningWeekly;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.ui.activity.LearningWeeklyDetailActivity;
import cn.galvetor.parent.ui.activity.MainActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class WeeklyTest extends AppTestBase {

	private static GridView grid(MainActivity main) {
		main.findViewById(R.id.main_tab2).performClick();
		// The second tab shows a GridView under the same homework_lv id, so shown picks the
		// visible one; more than one cell means weeklies have loaded beyond cell 0.
		waitFor(() -> shown(main, R.id.homework_lv) instanceof GridView
				&& ((GridView) shown(main, R.id.homework_lv)).getAdapter().getCount() > 1);
		return shown(main, R.id.homework_lv);
	}

	/** Opens the weekly of the given week from the grid. */
	private static LearningWeeklyDetailActivity open(int week) {
		return open(loginToMain(), week);
	}

	private static LearningWeeklyDetailActivity open(MainActivity main, int week) {
		GridView grid = shown(main, R.id.homework_lv) instanceof GridView ? shown(main, R.id.homework_lv)
				: grid(main);
		// A one-element array carries the found index out of the lambda. Cell 0 is skipped because
		// it is the child's cell, and when a week appears twice the last match wins.
		int[] index = { -1 };
		waitFor(() -> {
			for (int i = 1; i < grid.getAdapter().getCount(); i++) {
				if (((LearningWeekly) grid.getAdapter().getItem(i)).getWeek() == week) {
					index[0] = i;
				}
			}
			return index[0] > 0;
		});
		shadowOf(grid).performItemClick(index[0]);
		return next(LearningWeeklyDetailActivity.class);
	}

	@Test
	public void theGridShowsTheChildAndEachWeeklyCachedAndTheChildsCellOpensThePersonalPage() {
		MainActivity main = loginToMain();
		GridView grid = grid(main);
		// Seven cells: the child's cell and six weeklies. The first weekly is week 6, and its
		// comment label shows 1.
		assertEquals(7, grid.getAdapter().getCount());
		assertEquals(6, ((LearningWeekly) grid.getAdapter().getItem(1)).getWeek());
		assertEquals("1", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.learning_weekly_item_tv_comment))
				.getText().toString());
		// The weekly list is also cached as JSON under v1_learning_weekly.
		assertTrue(FLParametersProxyFactory.getProxy().getDatabaseManager().queryJsonDataByBid("v1_learning_weekly")
				.contains("\"weekly_id\":505"));
		shadowOf(grid).performItemClick(0);
		waitFor(() -> main.findViewById(R.id.personal_homepage_gv) != null);
	}

	@Test
	public void aWeeklyShowsItsContentAndIsSignedOnce() {
		MainActivity main = loginToMain();
		// Week 3 is stub weekly 502, unsigned at first, so its status button becomes visible.
		LearningWeeklyDetailActivity detail = open(main, 3);
		waitFor(() -> detail.findViewById(R.id.learning_content_tv_status) != null
				&& detail.findViewById(R.id.learning_content_tv_status).getVisibility() == View.VISIBLE);
		assertEquals("3", ((TextView) detail.findViewById(R.id.learning_content_tv_weekl)).getText().toString());
		// Signing shows the signed mark and adds the child's id 101 to the weekly's signed list on
		// the server, compared as a long.
		detail.findViewById(R.id.learning_content_tv_status).performClick();
		waitFor(() -> detail.findViewById(R.id.learning_content_iv_status).getVisibility() == View.VISIBLE);
		assertTrue(server.find("weeklies", "weekly_id", 502).getJSONArray("signed").contains(101L));

		// Reopening the same week shows the mark and hides the button, so a weekly can be signed
		// only once.
		detail.finish();
		LearningWeeklyDetailActivity again = open(main, 3);
		waitFor(() -> again.findViewById(R.id.learning_content_iv_status) != null
				&& again.findViewById(R.id.learning_content_iv_status).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.learning_content_tv_status).getVisibility());
	}

	@Test
	public void attendanceShowsEachSessionOfTheWeek() {
		LearningWeeklyDetailActivity detail = open(2);
		// The second tab loads attendance, where sessions 3 and 4 show different attendance texts.
		detail.findViewById(R.id.learing_weekly_detail_rb2).performClick();
		waitFor(() -> detail.findViewById(R.id.attendance_tv_session3) != null
				&& "缺勤".contentEquals(((TextView) detail.findViewById(R.id.attendance_tv_session3)).getText()));
		assertEquals("出勤", ((TextView) detail.findViewById(R.id.attendance_tv_session4)).getText().toString());
	}

	@Test
	public void familyActivitiesListTheFeedbackAndSendAPhoto() throws Exception {
		LearningWeeklyDetailActivity detail = open(6);
		// The third tab lists the one feedback entry of week 6, which is weekly 505.
		detail.findViewById(R.id.learing_weekly_detail_rb3).performClick();
		waitFor(() -> detail.findViewById(R.id.family_activities_lv) != null
				&& ((ListView) detail.findViewById(R.id.family_activities_lv)).getAdapter() != null);
		ListView feedback = detail.findViewById(R.id.family_activities_lv);
		assertEquals(1, feedback.getAdapter().getCount());

		detail.findViewById(R.id.learing_weekly_detail_tv_camera).performClick();
		// The camera button starts an activity for result, and its intent is read back so the
		// result can be matched to it.
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		File photo = new File(detail.getCacheDir(), "found.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picked image comes back as a file URI of a 32x32 PNG in the cache dir.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitFor(() -> ((ListView) detail.findViewById(R.id.family_activities_lv)).getAdapter().getCount() == 2);
		assertEquals(2, feedback.getChildCount()); // inside the detail's scroll view each row shows
		// The upload adds a second entry whose image URL points into the server's files.
		assertTrue(server.find("weeklies", "weekly_id", 505).getJSONArray("feedback").getJSONObject(0)
				.getString("img_res").contains("/files/galvetor-file-"));
	}
}
