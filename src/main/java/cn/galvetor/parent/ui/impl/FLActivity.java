/*
 * Base activity that registers each screen with AppManager, builds it through the subclass's
 * initView, setListener and fillData, reports resume and pause to the analytics library, and plays
 * on finish the transition that initView chose.
 */
package cn.galvetor.parent.ui.impl;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.helper.LoadDialogManager;
import cn.galvetor.parent.ui.IFLActivity;
import cn.galvetor.parent.utils.AppManager;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's activities: onCreate runs initView, setListener and fillData in that order;
 * finish plays the animation that initView returned. It is a FragmentActivity, so that the
 * screens built of fragments share it.
 */
public abstract class FLActivity extends FragmentActivity implements IFLActivity {

	protected LoadDialogManager mLoadDialogManager;
	private ANIMATION_TYPE mAnimationType = ANIMATION_TYPE.TYPE_NONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// Made before initView so that subclasses can already use the loading dialog while
		// building their views.
		mLoadDialogManager = new LoadDialogManager(this);
		setmAnimationType(initView());
		setListener();
		fillData();
	}

	public void setmAnimationType(ANIMATION_TYPE animationType) {
		// A null from initView means no animation, so finish never dereferences null.
		mAnimationType = animationType == null ? ANIMATION_TYPE.TYPE_NONE : animationType;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the closing transition uses the pair chosen in onCreate.
		overridePendingTransition(mAnimationType.getEnterAnim(), mAnimationType.getExitAnim());
	}
}
