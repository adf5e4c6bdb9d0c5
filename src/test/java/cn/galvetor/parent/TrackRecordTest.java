/*
 * Tests the growth timeline on the main screen against the stub server's records. It covers the
 * first page, paging at the end, pull-to-refresh, the date filter, opening a record's detail, and
 * a child with no records. timeline waits for the showing homework_lv and its first rows, and row
 * reads the adapter's TrackRecord items. Records are read from index 1 on throughout.
 */
package cn.galvetor.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvetor.parent.bean.CommentDetail;
import cn.galvetor.parent.bean.TrackRecord;
import cn.galvetor.parent.ui.activity.MainActivity;
import cn.galvetor.parent.ui.activity.TrackRecordDetailActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TrackRecordTest extends AppTestBase {

	/** The growth list of the main screen, once its first page is in. */
	private static ListView timeline(MainActivity main) {
		// shown returns the homework_lv that is showing, so it is fetched inside the wait; more
		// than one row means at least one record has arrived.
		waitFor(() -> shown(main, R.id.homework_lv) != null);
		ListView list = shown(main, R.id.homework_lv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	private static TrackRecord row(ListView list, int index) {
		return (TrackRecord) list.getAdapter().getItem(index);
	}

	@Test
	public void theTimelineShowsTwentyRecordsThenTheOlderOnesAtTheEnd() {
		ListView list = timeline(loginToMain());
		// There are 21 rows: the leading row plus a first page of twenty records.
		assertEquals(21, list.getAdapter().getCount());
		assertEquals("认真听了安全教育课", row(list, 1).getContent());
		// Selecting past the last row scrolls to the end, which loads the next page; three older
		// records bring the count to 24.
		list.setSelection(list.getAdapter().getCount());
		waitFor(() -> list.getAdapter().getCount() == 24);
		assertEquals("学会了自己系鞋带", row(list, 22).getContent());
	}

	@Test
	public void pullingDownBringsANewRecordToTheTop() {
		ListView list = timeline(loginToMain());
		JSONArray records = server.data.getJSONArray("records");
		// Copies an existing record's JSON and gives it a new grow_id, new content and a
		// created_at 3600 greater, so the refresh sees a record it does not hold yet, which the
		// test expects at the top.
		JSONObject added = (JSONObject) records.getJSONObject(22).clone();
		added.put("grow_id", 3000);
		added.put("created_at", added.getLongValue("created_at") + 3600);
		added.put("content", "下午去公园看了菊花");
		records.add(added);
		// A drag at x 50 from y 10 to y 300, lifted there, is the pull-down that starts the
		// refresh.
		long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
		waitFor(() -> "下午去公园看了菊花".equals(row(list, 1).getContent()));
		assertEquals("认真听了安全教育课", row(list, 2).getContent());
	}

	private static void pickDate(View field, int year, int month, int day) {
		field.performClick();
		// The latest dialog is the picker the field opened. updateDate takes a zero-based month,
		// so 10 is the eleventh month.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	@Test
	public void theDateFilterNarrowsTheTimelineAndRefusesAFutureDate() {
		MainActivity main = loginToMain();
		ListView list = timeline(main);
		// The top-right button opens the filter with its start and end fields.
		main.findViewById(R.id.common_view_top_tv_right).performClick();
		pickDate(main.findViewById(R.id.track_record_tv_start), 2099, 0, 1);
		// A start date after today is refused with a toast.
		assertEquals("日期不能晚于今天", ShadowToast.getTextOfLatestToast());
		java.util.Calendar today = java.util.Calendar.getInstance();
		pickDate(main.findViewById(R.id.track_record_tv_end), today.get(java.util.Calendar.YEAR),
				today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH));
		// The end field reads year.month.day with a one-based month and no zero padding, so
		// zero-based month 2 and day 5 show as 3.5 after the year.
		assertEquals(today.get(java.util.Calendar.YEAR) + "." + (today.get(java.util.Calendar.MONTH) + 1) + "."
				+ today.get(java.util.Calendar.DAY_OF_MONTH),
				((android.widget.TextView) main.findViewById(R.id.track_record_tv_end)).getText().toString());
		pickDate(main.findViewById(R.id.track_record_tv_start), 2026, 10, 3);
		pickDate(main.findViewById(R.id.track_record_tv_end), 2026, 10, 5);
		main.findViewById(R.id.track_record_btn_ok).performClick();
		// After OK the list reloads, and every row from 1 on must be one of the three records in
		// the chosen range.
		waitFor(() -> list.getAdapter().getCount() >= 4 && "美术课画了一只大象".equals(row(list, 1).getContent()));
		java.util.List<String> inRange = java.util.Arrays.asList("美术课画了一只大象", "和小朋友一起搭积木", "午饭吃得很香");
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			assertTrue(row(list, i).getContent(), inRange.contains(row(list, i).getContent()));
		}

		// Two taps on the top-right button bring back the full timeline of at least 21 rows.
		main.findViewById(R.id.common_view_top_tv_right).performClick();
		main.findViewById(R.id.common_view_top_tv_right).performClick();
		waitFor(() -> list.getAdapter().getCount() >= 21 && "认真听了安全教育课".equals(row(list, 1).getContent()));
	}

	@Test
	public void aRecordOpensItsDetailWithItsComments() {
		ListView list = timeline(loginToMain());
		// Row 2 is the record whose content the detail screen then shows.
		shadowOf(list).performItemClick(2);
		TrackRecordDetailActivity detail = next(TrackRecordDetailActivity.class);
		waitFor(() -> detail.findViewById(R.id.comment_lv) != null
				&& ((ListView) detail.findViewById(R.id.comment_lv)).getAdapter() != null
				&& ((ListView) detail.findViewById(R.id.comment_lv)).getAdapter().getCount() > 0);
		ListView comments = detail.findViewById(R.id.comment_lv);
		assertEquals("认真听了安全教育课",
				((TextView) detail.findViewById(R.id.track_record_item_tv_content)).getText().toString());
		assertEquals("Amy真棒！", ((CommentDetail) comments.getAdapter().getItem(0)).getContent());
		// a teacher's comment shows the teacher, not the parent who reads it
		assertEquals("Tom", ((TextView) comments.getAdapter().getView(0, null, comments)
				.findViewById(R.id.comment_track_record_tv_name)).getText().toString());
	}

	@Test
	public void aRecordLeftWhileItsFullRecordLoadsClosesQuietly() {
		loginToMain();
		// The detail screen gets a record with only its ids set, so it must load the full record.
		// It is destroyed right after create while that load runs, and settle lets the load end;
		// the test passes if nothing fails once the screen is gone.
		TrackRecord pushed = new TrackRecord();
		pushed.setId(1022);
		pushed.setGrow_id(1022);
		org.robolectric.Robolectric.buildActivity(TrackRecordDetailActivity.class, new android.content.Intent()
				.setClassName(org.robolectric.RuntimeEnvironment.getApplication(), TrackRecordDetailActivity.class.getName())
				.putExtra("INTENT_EXTRA_KEY_DATA", pushed)).create().destroy();
		settle(1000);
	}

	@Test
	public void aChildWithoutRecordsSeesTheNoDataPromptAndTheHeaderOpensThePersonalPage() {
		// The second stub account has a child without records, and dialog_imagebutton_tow
		// continues that login.
		login("13800000002", "123456");
		dialogWith(R.id.dialog_imagebutton_tow).findViewById(R.id.dialog_imagebutton_tow).performClick();
		waitFor(() -> account().getUserInfo() != null);
		MainActivity main = next(MainActivity.class);
		waitFor(() -> shown(main, R.id.homework_lv) != null);
		// The prompt is looked up inside main_fl, the container that holds the timeline.
		TextView prompt = main.findViewById(R.id.main_fl).findViewById(R.id.common_view_tv_prompt);
		waitFor(() -> prompt.getVisibility() == View.VISIBLE && "暂无成长记录".contentEquals(prompt.getText()));

		// The header avatar swaps in the personal page inside the same MainActivity, since its
		// grid is found on main.
		main.findViewById(R.id.track_record_header_iv_avatar).performClick();
		waitFor(() -> main.findViewById(R.id.personal_homepage_gv) != null);
	}
}
