/*
 * Slit entrance: the view holds near edge-on at 88 degrees about the Y axis, then turns flat while
 * growing from zero scale with a pause at 0.9. It fades in through 0.4 and 0.8 over 1.5 times
 * mDuration.
 */
package cn.galvetor.parent.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * @Description: 缝动画
 * 
 */
public class Slit extends BaseEffects {
	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "rotationY", 90, 88, 88, 45, 0)
						.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, .4f, .8f, 1)
						.setDuration(mDuration * 3 / 2),
				ObjectAnimator.ofFloat(view, "scaleX", 0, 0.5f, 0.9f, 0.9f, 1)
						.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", 0, 0.5f, 0.9f, 0.9f, 1)
						.setDuration(mDuration));
	}
}
