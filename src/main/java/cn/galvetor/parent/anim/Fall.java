/*
 * Drop-in effect: the view shrinks from twice its size through 1.5x to normal while fading in. The
 * fade lasts 1.5 times mDuration, so it finishes after the scaling.
 */
package cn.galvetor.parent.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * @Description: 降落动画
 * 
 */
public class Fall extends BaseEffects {
	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "scaleX", 2, 1.5f, 1).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", 2, 1.5f, 1).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(
						mDuration * 3 / 2));
	}
}
