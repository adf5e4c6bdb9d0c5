/*
 * Newspaper-spin entrance: the view turns three full rotations back to 0 while growing from 0.1 to
 * full scale. It fades in over 1.5 times mDuration, so opacity is still rising after the spin
 * ends.
 */
package cn.galvetor.parent.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * @Description: 报纸动画
 * 
 */
public class NewsPaper extends BaseEffects {
	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet()
				.playTogether(
						ObjectAnimator.ofFloat(view, "rotation", 1080, 720, 360,
								0).setDuration(mDuration),
						ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(
								mDuration * 3 / 2),
						ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 0.5f, 1)
								.setDuration(mDuration),
						ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 0.5f, 1)
								.setDuration(mDuration));
	}
}
