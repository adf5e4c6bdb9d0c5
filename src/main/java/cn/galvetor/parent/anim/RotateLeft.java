/*
 * Flips the view in about the Y axis from 90 degrees while sliding it in from 300 pixels to the
 * left. The fade-in lasts 1.5 times mDuration.
 */
package cn.galvetor.parent.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * @Description: 左翻动画
 * 
 */
public class RotateLeft extends BaseEffects {
	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "rotationY", 90, 0).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "translationX", -300, 0).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(
						mDuration * 3 / 2));
	}
}
