/*
 * Base fragment that keeps its host activity, builds a loading-dialog manager once the activity
 * exists, and then runs the subclass hooks initView, setListener and fillData in that order. It
 * reports a page start to the Umeng analytics agent on resume and a page end on pause. It also
 * offers a helper that finds the shared prompt text view and hides it.
 */
package cn.galvetor.parent.ui.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.helper.LoadDialogManager;
import cn.galvetor.parent.ui.IFLFragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 实现IFLFragment接口，fragment的基类
 * 
 * @see IFLFragment
 * @see cn.galvetor.parent.helper.LoadDialogManager
 * @see #onAttach(Activity)
 * @see #onActivityCreated(Bundle)
 * @see #initPromptView(View)
 * @see #onResume()
 * @see #onPause()
 * 
 */
public abstract class FLFragment extends Fragment implements IFLFragment {

	protected FragmentActivity activity;
	protected LoadDialogManager mLoadDialogManager;// 加载对话框管理器
	protected boolean isStart = true;
	protected TextView tv_prompt;

	/**
	 * 与activity关联时回调方法
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity, or this cast throws ClassCastException.
		this.activity = (FragmentActivity) activity;
	}

	/**
	 * activity创建完成后回调方法
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The manager is built before the hooks below, so any loading task that fillData starts
		// can already show its dialog.
		mLoadDialogManager = new LoadDialogManager(activity);
		Log.d("TTT", "FLFragment-----mLoadDialogManager----->"
				+ mLoadDialogManager);
		// Views must be found before listeners are attached to them and before data is filled into
		// them.
		initView();
		setListener();
		fillData();
	}

	/**
	 * 加载提示视图的提示内容
	 * 
	 * @param view
	 */
	protected void initPromptView(View view) {
		// The lookup runs once and is then reused; a null argument searches the activity's layout
		// instead of the given view, and the id must exist there or the visibility check below
		// fails on null.
		if (tv_prompt == null) {
			if (view == null) {
				tv_prompt = (TextView) activity
						.findViewById(R.id.common_view_tv_prompt);
			} else {
				tv_prompt = (TextView) view
						.findViewById(R.id.common_view_tv_prompt);
			}
		}
		if (tv_prompt.getVisibility() == View.VISIBLE) {
			tv_prompt.setVisibility(View.GONE);
		}
	}

	/**
	 * fragment显示时回调方法
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 设置fragment显示统计的名称，用于区分fragment的用户行为统计
		try {
			// Exceptions from the analytics call are caught so they cannot break resuming; the
			// onPageEnd call in onPause closes this same page name.
			MobclickAgent.onPageStart("MainScreen"); // 统计页面
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * fragment隐藏（即onPause）时回调方法
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPageEnd("MainScreen"); // 结束页面统计
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
