/*
 * Shakes the view horizontally with one animator whose keyframes swing between -25 and 25 pixels
 * and return to 0, all within mDuration.
 */
package cn.galvetor.parent.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * @Description: 震动动画
 * 
 */
public class Shake extends BaseEffects {
	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "translationX", 0f, 0.1f, -25,
						0.26f, 25, 0.42f, -25, 0.58f, 25, 0.74f, -25, 0.9f,
						1f, 0f).setDuration(mDuration));
	}
}
