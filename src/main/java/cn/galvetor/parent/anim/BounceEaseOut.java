/*
 * Bounce ease-out curve: time is normalized by duration and split into four parabolic pieces, each
 * ending at 1. The result is startValue plus endValue times that curve, so endValue acts as the
 * total change.
 */
package cn.galvetor.parent.anim;

import cn.galvetor.parent.anim.control.BaseEasingMethod;

public class BounceEaseOut extends BaseEasingMethod {

	public BounceEaseOut(float duration) {
		super(duration);
	}

	@Override
	public Float calculate(float currentTime, float startValue, float endValue,
			float duration) {
		// At currentTime equal to duration, the last piece gives 7.5625*(0.125/2.75)^2 + 0.984375
		// = 1, so the result ends at startValue + endValue.
		if ((currentTime /= duration) < (1 / 2.75f)) {
			return endValue * (7.5625f * currentTime * currentTime) + startValue;
		} else if (currentTime < (2 / 2.75f)) {
			// The compound assignment leaves postFix and currentTime equal, so the product is the
			// square of the offset.
			float postFix = currentTime -= (1.5f / 2.75f);
			return endValue * (7.5625f * (postFix) * currentTime + .75f)
					+ startValue;
		} else if (currentTime < (2.5 / 2.75)) {
			float postFix = currentTime -= (2.25f / 2.75f);
			return endValue * (7.5625f * (postFix) * currentTime + .9375f)
					+ startValue;
		} else {
			float postFix = currentTime -= (2.625f / 2.75f);
			return endValue * (7.5625f * (postFix) * currentTime + .984375f)
					+ startValue;
		}
	}

}
