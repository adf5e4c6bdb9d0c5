/*
 * Named pairs of enter and exit animation resource ids for screen transitions, read through
 * getEnterAnim and getExitAnim. A 0 marks a side with no animation resource. Each enum constant is
 * a single shared instance, so the setters change the pair for every user of that constant for the
 * rest of the process.
 */
package cn.galvetor.parent.application;

import cn.galvetor.parent.R;

public enum ANIMATION_TYPE {
	TYPE_NONE(0, 0), TYPE_LEFT_IN_RIGHT_OUT(R.anim.push_left_in, R.anim.push_right_out), TYPE_RIGHT_IN_RIGHT_OUT(
			R.anim.push_right_in, R.anim.push_right_out), TYPE_LEFT_IN(R.anim.push_left_in, 0), TYPE_LEFT_IN_LEFT_OUT(
			R.anim.push_left_in, R.anim.push_left_out), TYPE_RIGHT_OUT(0, R.anim.push_right_out), TYPE_LEFT_IN_BOTTOM_OUT(
			R.anim.push_left_in, R.anim.translate_bottom_out), TYPE_BOTTOM_IN_BOTTOM_OUT(R.anim.translate_bottom_in,
			R.anim.translate_bottom_out), TYPE_BOTTOM_OUT(0, R.anim.translate_bottom_out), TYPE_TOP_IN_TOP_OUT(
			R.anim.translate_top_in, R.anim.translate_top_out), TYPE_FADE_OUT_BOTTOM_OUT(R.anim.fade_out,
			R.anim.translate_bottom_out), TYPE_BOTTOM_OUT_FADE_OUT(R.anim.translate_bottom_out, R.anim.fade_out), TYPE_BOTTOM_OUT_TOP_IN(
			R.anim.translate_bottom_out, R.anim.translate_top_in);

	private int enterAnim, exitAnim;

	ANIMATION_TYPE(int enterAnim, int exitAnim) {
		this.enterAnim = enterAnim;
		this.exitAnim = exitAnim;
	}

	public int getEnterAnim() {
		return enterAnim;
	}

	public void setEnterAnim(int enterAnim) {
		this.enterAnim = enterAnim;
	}

	public int getExitAnim() {
		return exitAnim;
	}

	public void setExitAnim(int exitAnim) {
		this.exitAnim = exitAnim;
	}

}
