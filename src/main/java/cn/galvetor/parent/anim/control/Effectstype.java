package cn.galvetor.parent.anim.control;

import cn.galvetor.parent.anim.BaseEffects;
import cn.galvetor.parent.anim.Fall;
import cn.galvetor.parent.anim.NewsPaper;
import cn.galvetor.parent.anim.RotateBottom;
import cn.galvetor.parent.anim.RotateLeft;
import cn.galvetor.parent.anim.Shake;
import cn.galvetor.parent.anim.SideFall;
import cn.galvetor.parent.anim.SlideBottom;
import cn.galvetor.parent.anim.Slit;

/**
 * The dialog entrance effects, each with its effect class.
 */
public enum Effectstype {

	Fall(Fall.class), NewsPaper(NewsPaper.class), RotateBottom(RotateBottom.class), RotateLeft(
			RotateLeft.class), Shake(Shake.class), SideFall(SideFall.class), SlideBottom(
			SlideBottom.class), Slit(Slit.class);

	private final Class<? extends BaseEffects> effectsClazz;

	Effectstype(Class<? extends BaseEffects> effectsClazz) {
		this.effectsClazz = effectsClazz;
	}

	public BaseEffects getAnimator() {
		try {
			return effectsClazz.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
