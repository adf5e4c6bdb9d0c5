/*
 * Shows a week-report screen: a child list fragment placed in a container, plus a date-range
 * filter panel opened and closed by the shared top-bar right button. Each pick from a date dialog
 * stores a start or end time as epoch seconds and shows it as a label. The OK button hands both
 * times, as strings, to the child's filterData. Closing the panel clears both times and resets the
 * child if it holds filtered data. initView must run before setListener and onClick, because it
 * assigns the views they use.
 */
package cn.galvetor.parent.ui.fragment;

import android.app.DatePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.ui.IFLHomeFragment;
import cn.galvetor.parent.ui.impl.FLFragment;
import cn.galvetor.parent.utils.DateTimeUtil;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.util.Calendar;

/**
 * 成长足迹-周报 fragment
 */
public class LearningWeeklyFragment extends FLFragment implements
		IFLHomeFragment, View.OnClickListener {

	/**
	 * Created only by fillData when the network is up, so it stays null otherwise; every use
	 * checks both null and isAdded.
	 */
	private LearningWeeklyDataFragment2 fragment;
	private TextView tv_timeStart;
	private TextView tv_timeEnd;

	private TextView tv_right;
	private View view_filter;

	/**
	 * Epoch seconds, with 0 meaning not chosen; the start is taken at 00:00:00 of the picked day
	 * and the end at 23:59:59.
	 */
	private long startTime;
	private long endTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_learning_weekly, null);
	}

	@Override
	public void initView() {
		initPromptView(getView());

		view_filter = getView().findViewById(R.id.learning_weekly_filter);

		// Looked up in the activity, not in this fragment's view, because the button belongs to
		// the activity's shared top bar.
		tv_right = (TextView) activity
				.findViewById(R.id.common_view_top_tv_right);

		Drawable img = getResources().getDrawable(R.drawable.btn_selector_bkg_tops);
		// setCompoundDrawables draws a drawable at its own bounds, so without this call the icon
		// would have empty bounds and not appear.
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		tv_right.setCompoundDrawables(img, null, null, null);
		
		tv_right.setOnClickListener(this);
		tv_right.setVisibility(View.GONE);
		tv_timeStart = (TextView) getView().findViewById(
				R.id.learning_weekly_tv_start);
		tv_timeEnd = (TextView) getView()
				.findViewById(R.id.learning_weekly_tv_end);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_view_top_tv_right:
			// Opening the panel hides the child's image display; closing does the same and also
			// drops both chosen dates.
			if (view_filter.getVisibility() == View.GONE) {
				if(fragment != null && fragment.isAdded()) {
					fragment.setShowImg(false);
				}
				view_filter.setVisibility(View.VISIBLE);
			} else {
				tv_timeStart.setText(null);
				tv_timeEnd.setText(null);
				if(fragment != null && fragment.isAdded()) {
					fragment.setShowImg(false);
				}
				view_filter.setVisibility(View.GONE);
				// The child is reset only when both dates had been set and it reports that it is
				// showing filtered data; otherwise the times are just zeroed.
				if (startTime > 0 && endTime > 0) {
					startTime = 0;
					endTime = 0;
					if (fragment != null && fragment.isAdded()) {
						// 当前是否是筛选数据
						if (fragment.isFilterData()) {
							fragment.resetData();
						}
					}
				} else {
					startTime = 0;
					endTime = 0;
				}
			}

			break;
		case R.id.learning_weekly_tv_start:
			showDatePickerDialog(true);
			break;
		case R.id.learning_weekly_tv_end:
			showDatePickerDialog(false);
			break;
		case R.id.learning_weekly_btn_ok:
			// OK does nothing until both dates are set, and the panel stays open.
			if (startTime != 0 && endTime != 0) {
				if (fragment != null && fragment.isAdded()) {
					fragment.setShowImg(false);
					// Images are turned off, then turned back on 100 ms later through the button's
					// message queue; the runnable checks isAdded again because the child may be
					// detached by then.
					tv_right.postDelayed(new Runnable() {

						@Override
						public void run() {
							if(fragment != null && fragment.isAdded()) {
								fragment.setShowImg(true);
							}
						}
					}, 100);
					// Times go out as decimal seconds, e.g. an end time of 86,399,999 ms is stored
					// as 86399 and sent as "86399".
					fragment.filterData(Long.toString(startTime),
							Long.toString(endTime));
				}
				view_filter.setVisibility(View.GONE);
			}
		default:
			break;
		}
	}

	@Override
	public void setListener() {
		tv_right.setOnClickListener(this);
		tv_timeStart.setOnClickListener(this);
		tv_timeEnd.setOnClickListener(this);

		getView().findViewById(R.id.learning_weekly_btn_ok).setOnClickListener(
				this);
	}

	@Override
	public void fillData() {
		// Without a network only a toast appears, and no child fragment is created.
		if (!NetUtils.checkNetwork(getActivity())) {
			ToastUtils.showShortToast(R.string.network_error);
		} else {
			fragment = new LearningWeeklyDataFragment2();
			switchContent(fragment);
		}
	}

	/**
	 * 替换Fragment
	 * 
	 * @param fragment
	 */
	private void switchContent(FLFragment fragment) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		// replace removes any fragment already in the container, and the commit is applied
		// asynchronously.
		transaction.replace(R.id.learning_weekly_fl, fragment);
		transaction.commit();
	}

	@Override
	public void changeAccount() {
		if (fragment != null && fragment.isAdded()) {
			fragment.changeAccount();
		}
	}

	/**
	 * 显示日期选择框 参数为true，点击事开始时间 参数为false，点击为结束时间
	 */
	private void showDatePickerDialog(final boolean isStart) {
		// The dialog always opens on today's date.
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

			// A new listener is made for each dialog, so only the first onDateSet of that dialog
			// is handled, even if that first date is rejected below.
			private boolean mFired;

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// 安卓系统的BUG ,onDateSet回调函数会回调两次
				if (!mFired) {
					mFired = true;

					Calendar c = Calendar.getInstance();
					if (isStart) {

						// set leaves MILLISECOND at its current value, but the later division by
						// 1000 drops it.
						c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

					} else {
						c.set(year, monthOfYear, dayOfMonth, 23, 59 ,59);
					}

					// 开始时间不能超过系统时间
					if (DateTimeUtil.compareDate(c.getTimeInMillis(),
							System.currentTimeMillis())) {
						ToastUtils.showLongToast(R.string.prompt_date_off);
						return;
					}

					if (isStart) {
						startTime = c.getTimeInMillis() / 1000;
						// monthOfYear starts at 0, so 1 is added for the label: year 2, month 0,
						// day 5 becomes "2.1.5".
						tv_timeStart.setText(year + "." + (monthOfYear + 1)
								+ "." + dayOfMonth);

					} else {
						endTime = c.getTimeInMillis() / 1000;
						tv_timeEnd.setText(year + "." + (monthOfYear + 1) + "."
								+ dayOfMonth);
					}
				}

			}
		}, year, month, day);
		datePickerDialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed by an outside touch or by Back.
		datePickerDialog.setCancelable(false);
		datePickerDialog.updateDate(year, month, day);
		// 安卓系统的BUG , 没能正常隐藏对话框会抛出异常
		// java.lang.IllegalArgumentException: View not attached to window
		// manager
		// 捕获异常
		if (!activity.isFinishing()) {
			try {
				datePickerDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces tv_right's drawables with the back icon on the right, clearing the left icon; if
	 * needelay is true, child images are re-enabled after 100 ms.
	 */
	private void setFilterDrawable(boolean needelay) {
		Drawable img = getResources().getDrawable(R.drawable.backbtn);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		tv_right.setCompoundDrawables(null, null, img, null);
		if(needelay) {
			tv_right.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(fragment != null && fragment.isAdded()) {
						fragment.setShowImg(true);
					}
				}
			}, 100);
		}
	}
	
	/**
	 * Same as setFilterDrawable, but puts the filter icon below the text.
	 */
	private void setFilterBottomDrawable(boolean needelay) {
		Drawable filterImg = getResources().getDrawable(R.drawable.btn_filter_bottom);
		filterImg.setBounds(0, 0, filterImg.getMinimumWidth(), filterImg.getMinimumHeight());
		tv_right.setCompoundDrawables(null, null, null, filterImg);
		if(needelay) {
			tv_right.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(fragment != null && fragment.isAdded()) {
						fragment.setShowImg(true);
					}
				}
			}, 100);
		}
	}
}
