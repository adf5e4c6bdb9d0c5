/*
 * Slides the view up from 300 pixels below its place, with a bounce interpolator set on the whole
 * animator set, and fades it in over 1.5 times mDuration.
 */
package cn.galvetor.parent.anim;

import android.view.View;
import android.view.animation.BounceInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * @Description: 滑落动画(抖)
 * 
 */
public class SlideBottom extends BaseEffects {
	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().setInterpolator(new BounceInterpolator());
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "translationY", 300, 0)
						.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(
						mDuration * 3 / 2));
	}
}
