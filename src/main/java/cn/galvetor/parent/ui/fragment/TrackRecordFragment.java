/*
 * Hosts a TrackRecordDataFragment under a date-range filter panel. The shared top-bar button and
 * the data fragment's header filter, through callback, both toggle the panel. Closing the panel
 * clears the chosen dates and, if a filter was applied, resets the data fragment. Start and end
 * dates are picked in dialogs and kept as epoch seconds, and the OK button sends them to
 * filterData. Around each panel change, list images are switched off and turned back on 100 ms
 * later.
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

public class TrackRecordFragment extends FLFragment implements IFLHomeFragment,View.OnClickListener{
	/**
	 * Lives in the activity's top bar, not in this fragment's layout, so it is found through
	 * activity.
	 */
	private TextView tv_right;
	private View view_filter;

	private TextView tv_timeStart;
	private TextView tv_timeEnd;
	private TextView tv_tetle;
	
	/**
	 * Null when fillData found no network; each use checks it and isAdded.
	 */
	private TrackRecordDataFragment fragment;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_track_record, null);
		return view;
	}

	@Override
	public void initView() {
		view_filter = getView().findViewById(R.id.track_record_filter);
		tv_right = (TextView) activity.findViewById(R.id.common_view_top_tv_right);
		tv_right.setBackgroundResource(R.drawable.selector_bkg_top);
		
		tv_timeStart = (TextView) getView().findViewById(R.id.track_record_tv_start);
		tv_timeEnd = (TextView) getView().findViewById(R.id.track_record_tv_end);
		setFilterDrawable(false);
	}

	@Override
	public void setListener() {
		tv_timeStart.setOnClickListener(this);
		tv_timeEnd.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		getView().findViewById(R.id.track_record_btn_ok).setOnClickListener(this);
	}

	@Override
	public void fillData() {		
		// Without a network no data fragment is created or attached, and fragment stays null.
		if (!NetUtils.checkNetwork(getActivity())) {
			ToastUtils.showShortToast(R.string.network_error);
		} else {
			fragment = new TrackRecordDataFragment();	
			fragment.setCallback(callback);
			switchContent(fragment);
		}
	}
	private void switchContent(FLFragment fragment) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		// replace drops any data fragment already in the container before adding the new one.
		transaction.replace(R.id.track_record_fl, fragment);
		transaction.commit();
	}
	@Override
	public void changeAccount(){
		if(fragment != null && fragment.isAdded()){
			fragment.changeAccount();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_view_top_tv_right:
			// Closing the panel always zeroes both times; resetData runs only when both were set
			// and the data fragment holds filtered data.
			if(view_filter.getVisibility() == View.GONE){
				if(fragment != null && fragment.isAdded()){
					fragment.setShowImg(false);
				}
				view_filter.setVisibility(View.VISIBLE);
				setFilterBottomDrawable(true);
			}else{
				tv_timeStart.setText(null);
				tv_timeEnd.setText(null);
				if(fragment != null && fragment.isAdded()){
					fragment.setShowImg(false);
				}
				view_filter.setVisibility(View.GONE);
				setFilterDrawable(true);
				
				if(startTime > 0 && endTime > 0){
					startTime = 0;
					endTime = 0;
					if(fragment != null && fragment.isAdded() && fragment.isFilterData()){
						fragment.resetData();
					}
				}else{
					startTime = 0;
					endTime = 0;
				}
				
			}
			break;
			
		case R.id.track_record_tv_start:
			showDatePickerDialog(true);			
			break;
			
		case R.id.track_record_tv_end:
			showDatePickerDialog(false);		
			break;

		case R.id.track_record_btn_ok:
			// Both dates must be picked, and the range is sent as seconds strings. Images are
			// re-enabled after 100 ms here, so the drawable is restored without a second delayed
			// call.
			if(startTime != 0 && endTime != 0){
				if(fragment != null && fragment.isAdded()){
					fragment.setShowImg(false);
					tv_right.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(fragment != null && fragment.isAdded()){
								fragment.setShowImg(true);
							}
						}
					}, 100);
					fragment.filterData(Long.toString(startTime),Long.toString(endTime));
				}
				view_filter.setVisibility(View.GONE);			
				setFilterDrawable(false);
			}
			break;
			
		default:
			break;
		}
	}
	/**
	 * Epoch seconds of the chosen start and end; 0 means not picked.
	 */
	private long startTime ;
	private long endTime ;	
	private void showDatePickerDialog(final boolean isStart) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			// Makes the listener act on the first onDateSet only, for the life of this dialog.
			private boolean mFired;
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				if(!mFired){
					 mFired = true;
					 
					 Calendar c = Calendar.getInstance();
					 // A start date begins at 00:00:00 and an end date ends at 23:59:59, so the
					 // same day picked for both spans the whole day; leftover milliseconds vanish
					 // in the division by 1000.
					 if(isStart){
						 c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
					 }else{
						 c.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
					 }
					 
					 // When compareDate reports true for the chosen time against now, the date is
					 // rejected and the earlier value stays.
					 if(DateTimeUtil.compareDate(c.getTimeInMillis(), System.currentTimeMillis())){
						 ToastUtils.showLongToast(R.string.prompt_date_off);
					 }else{
						 if(isStart){
							 startTime = c.getTimeInMillis() / 1000;
							 // monthOfYear is zero-based, so month 0 is shown as 1.
							 tv_timeStart.setText(year + "." + (monthOfYear + 1) + "." + dayOfMonth); 						 

						 }else{
							 endTime = c.getTimeInMillis() / 1000;
							 tv_timeEnd.setText(year + "." + (monthOfYear + 1) + "." + dayOfMonth); 
						 }					 
					 }
				}
			}
		}, year, month, day);
		datePickerDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失  
		datePickerDialog.setCancelable(false);// 设置点击屏幕和点击返回键Dialog都不消失  
		datePickerDialog.updateDate(year, month, day);
		// Shown only while the activity is not finishing; any failure from show is caught and
		// printed.
		if(!activity.isFinishing()){
			try {
				datePickerDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Puts the filter icon to the right of tv_right's text; needelay schedules setShowImg(true)
	 * 100 ms later.
	 */
	private void setFilterDrawable(boolean needelay){		
		Drawable drawableBottom = getResources().getDrawable(
				R.drawable.btn_filter);
		// setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
		// first.
		drawableBottom.setBounds(0, 0,
				drawableBottom.getMinimumWidth(),
				drawableBottom.getMinimumHeight());
		tv_right.setCompoundDrawables(null, null,
				drawableBottom, null);
		if(needelay){				
			tv_right.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(fragment != null && fragment.isAdded()){
						fragment.setShowImg(true);
					}
				}
			}, 100);
		}
	}
	
	/**
	 * Like setFilterDrawable, but the icon sits below the text while the panel is open.
	 */
	private void setFilterBottomDrawable(boolean needelay){		
		Drawable drawableBottom = getResources().getDrawable(
				R.drawable.btn_filter_bottom);
		drawableBottom.setBounds(0, 0,
				drawableBottom.getMinimumWidth(),
				drawableBottom.getMinimumHeight());
		tv_right.setCompoundDrawables(null, null,
				null, drawableBottom);
		
		if(needelay){				
			tv_right.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(fragment != null && fragment.isAdded()){
						fragment.setShowImg(true);
					}
				}
			}, 100);
		}
	}
	
	/**
	 * The same toggle as the top-bar button in onClick, run when the data fragment's header filter
	 * is tapped.
	 */
	TrackRecordDataFragment.ClickCallback callback = new TrackRecordDataFragment.ClickCallback() {
		@Override
		public void callback() {
			if(view_filter.getVisibility() == View.GONE){
				if(fragment != null && fragment.isAdded()){
					fragment.setShowImg(false);
				}
				view_filter.setVisibility(View.VISIBLE);
				setFilterBottomDrawable(true);
			}else{
				tv_timeStart.setText(null);
				tv_timeEnd.setText(null);
				if(fragment != null && fragment.isAdded()){
					fragment.setShowImg(false);
				}
				view_filter.setVisibility(View.GONE);
				setFilterDrawable(true);
				
				if(startTime > 0 && endTime > 0){
					startTime = 0;
					endTime = 0;
					if(fragment != null && fragment.isAdded() && fragment.isFilterData()){
						fragment.resetData();
					}
				}else{
					startTime = 0;
					endTime = 0;
				}
				
			}
		}
	};

	
}
