/*
 * Wraps one LoadingDialog tied to an Activity so callers can show and hide a loading indicator
 * without tracking its state. Every show and close is skipped while the activity is finishing.
 * Every close also puts the default auto_loading text back. The OnUI variants post the same steps
 * through runOnUiThread, so they can be called from any thread.
 */
package cn.galvetor.parent.helper;

import android.app.Activity;

import cn.galvetor.parent.R;
import cn.galvetor.parent.view.LoadingDialog;

/**
 * 自定义对话框管理类
 *
 */
public class LoadDialogManager {

	private Activity activity;
	// 自定义数据加载进度条对话框
	private LoadingDialog mLoadingDialog;

	/**
	 * The dialog is built once here and can't be dismissed by the back key or an outside touch, so
	 * only the close methods hide it.
	 */
	public LoadDialogManager(Activity activity) {
		this.activity = activity;
		mLoadingDialog = new LoadingDialog(activity);
		mLoadingDialog.setLoadText(activity.getString(R.string.auto_loading));
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * A custom text lasts only until the next close, which restores the default string.
	 */
	public void setLoadText(String loadText){
		mLoadingDialog.setLoadText(loadText);
	}
	
	/**
	 * 关闭加载对话框
	 */
	public void closeLoadDialog() {
		try {
			if (!activity.isFinishing()) {
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
			// This runs even when the activity is finishing, so the next show always starts with
			// the default text.
			mLoadingDialog.setLoadText(activity.getString(R.string.auto_loading));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示加载对话框
	 */
	public void showLoadDialog() {
		try {
			if (!activity.isFinishing()) {
				if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 在UI线程中关闭对话框
	 */
	public void closeLoadDialogOnUI(){
		try {
			if(!activity.isFinishing()){
				if(mLoadingDialog != null){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(mLoadingDialog.isShowing()){
								mLoadingDialog.dismiss();
							}
							mLoadingDialog.setLoadText(activity.getString(R.string.auto_loading));
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 在UI线程中显示对话框
	 */
	public void showLoadDialogOnUI(){
		try {
			if(!activity.isFinishing()){
				if(mLoadingDialog != null){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!mLoadingDialog.isShowing()){
								mLoadingDialog.show();
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
