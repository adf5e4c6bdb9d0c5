package cn.galvetor.parent.anim.control;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * An easing curve as an evaluator: calculate(time, start, change, duration).
 */
public abstract class BaseEasingMethod implements TypeEvaluator<Number> {

	protected float mDuration;

	public BaseEasingMethod(float duration) {
		mDuration = duration;
	}

	public abstract Float calculate(float currentTime, float startValue, float endValue, float duration);

	@Override
	public final Float evaluate(float fraction, Number startValue, Number endValue) {
		float start = startValue.floatValue();
		return calculate(mDuration * fraction, start, endValue.floatValue() - start, mDuration);
	}
}
