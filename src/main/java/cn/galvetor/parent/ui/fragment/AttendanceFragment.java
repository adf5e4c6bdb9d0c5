/*
 * Shows attendance for four sessions, together with the account avatar and a background image
 * sized to the screen width. The lifecycle hooks are empty, and all the work happens in setData.
 * setData must run after the view is inflated, because it looks up every view through getView().
 * The attendance list keeps its last value between calls, so a call with an empty string reuses
 * the previous result.
 */
package cn.galvetor.parent.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.ui.impl.FLFragment;
import cn.galvetor.parent.utils.DeviceUtils;
import cn.galvetor.parent.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * description::   考勤
 */
public class AttendanceFragment extends FLFragment {

	private List<String> attendanceList = new ArrayList<String>();



	@Override
	public void initView() {

	}

	@Override
	public void setListener() {

	}

	@Override
	public void fillData() {

	}

	/**
	 * Marks sessions 1 to 4 as attended when their number appears in the comma-separated string.
	 * For example, "1,3" gives sessions 1 and 3 yes and sessions 2 and 4 no. A value without a
	 * comma is the one entry. An empty or null value leaves the list unchanged.
	 */
	public void setData(String times) {
		if (!StringUtils.isEmpty(times)) {
			if (times.indexOf(",") != -1) {
				String s[] = times.split(",");
				if (s != null && s.length > 0) {
					// The checks below match whole strings exactly, so a part such as " 3" with a
					// leading space does not count as session 3.
					attendanceList = Arrays.asList(s);
				}
			} else {
				attendanceList = Arrays.asList(times);
			}

		}
		ImageView iv_bkg = (ImageView) getView().findViewById(R.id.attendance_iv_bkg);
		ViewGroup.LayoutParams layoutParams = iv_bkg.getLayoutParams();
		// The background's height is set to the screen width in pixels, so on a screen 1080 pixels
		// wide it becomes 1080 pixels tall.
		layoutParams.height = DeviceUtils.getScreenResolution(activity).widthPixels;

		ImageView iv_atavar = (ImageView) getView().findViewById(R.id.attendance_iv_avatar);

		FLParametersProxyFactory.getProxy().getAccountManager().setAvatar(iv_atavar);

		TextView tv_session1 = (TextView) getView().findViewById(R.id.attendance_tv_session1);
		TextView tv_session2 = (TextView) getView().findViewById(R.id.attendance_tv_session2);
		TextView tv_session3 = (TextView) getView().findViewById(R.id.attendance_tv_session3);
		TextView tv_session4 = (TextView) getView().findViewById(R.id.attendance_tv_session4);
		if (attendanceList.contains("1")) {
			tv_session1.setText(activity.getString(R.string.title_attendance_yes));
		} else {
			tv_session1.setText(activity.getString(R.string.title_attendance_no));
		}
		if (attendanceList.contains("2")) {
			tv_session2.setText(activity.getString(R.string.title_attendance_yes));
		} else {
			tv_session2.setText(activity.getString(R.string.title_attendance_no));

		}
		if (attendanceList.contains("3")) {
			tv_session3.setText(activity.getString(R.string.title_attendance_yes));
		} else {
			tv_session3.setText(activity.getString(R.string.title_attendance_no));
		}
		if (attendanceList.contains("4")) {
			tv_session4.setText(activity.getString(R.string.title_attendance_yes));
		} else {
			tv_session4.setText(activity.getString(R.string.title_attendance_no));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout is inflated with no parent, so the root element's layout attributes are not
		// resolved against a container.
		return inflater.inflate(R.layout.fragment_attendance, null);
	}

}
