/*
 * Flips the view in about the X axis from 90 degrees to flat while sliding it up from 300 pixels
 * below its place. The fade-in lasts 1.5 times mDuration.
 */
package cn.galvetor.parent.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * @Description: 下翻动画
 * 
 */
public class RotateBottom extends BaseEffects {
	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "rotationX", 90, 0).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "translationY", 300, 0).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(
						mDuration * 3 / 2));
	}
}
