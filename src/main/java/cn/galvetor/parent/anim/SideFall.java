/*
 * Side drop entrance: within mDuration the view shrinks from 2x to 1x scale, untilts from 25
 * degrees and slides 80 pixels left into place. The fade-in runs 1.5 times longer.
 */
package cn.galvetor.parent.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * @Description: 侧落动画
 * 
 */
public class SideFall extends BaseEffects {
	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet()
				.playTogether(
						ObjectAnimator.ofFloat(view, "scaleX", 2, 1.5f, 1)
								.setDuration(mDuration),
						ObjectAnimator.ofFloat(view, "scaleY", 2, 1.5f, 1)
								.setDuration(mDuration),
						ObjectAnimator.ofFloat(view, "rotation", 25, 0)
								.setDuration(mDuration),
						ObjectAnimator.ofFloat(view, "translationX", 80, 0)
								.setDuration(mDuration),
						ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(
								mDuration * 3 / 2));
	}
}
