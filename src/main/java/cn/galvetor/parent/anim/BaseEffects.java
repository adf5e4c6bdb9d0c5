package cn.galvetor.parent.anim;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * A dialog's entrance effect: subclasses fill the AnimatorSet for the view, start plays it.
 */
public abstract class BaseEffects {

	private static final int DURATION = 700;
	protected long mDuration = DURATION;
	private final AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View view);

	public void start(View view) {
		setupAnimation(view);
		mAnimatorSet.start();
	}

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}

	public void setDuration(long duration) {
		this.mDuration = duration;
	}
}
