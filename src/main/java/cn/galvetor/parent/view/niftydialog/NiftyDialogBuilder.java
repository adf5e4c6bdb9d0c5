/*
 * A dialog that is filled in by chained calls and plays an entrance effect when shown. The
 * constructor inflates one layout and keeps its views, and every with/set method changes one of
 * those views or a setting and returns the same instance, so the calls can be made in any order
 * before show(). show() first opens the window and then runs the chosen effect on the root view.
 * The effect and its duration are read only inside show(), so changing them after the dialog is
 * showing has no effect until it is shown again.
 */
package cn.galvetor.parent.view.niftydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.anim.BaseEffects;
import cn.galvetor.parent.anim.control.Effectstype;

/**
 * A dialog with a title, a message, an optional custom view and two buttons, shown with an
 * entrance effect.
 */
public class NiftyDialogBuilder extends Dialog {

	/**
	 * Root view of the layout; this is the view the entrance effect animates.
	 */
	private final View mMain;
	private final TextView mTitle, mMessage;
	private final FrameLayout mCustomView;
	private final Button mButton1, mButton2;
	/**
	 * Effect used when none is chosen with withEffect.
	 */
	private Effectstype type = Effectstype.SlideBottom;
	/**
	 * -1 means "keep the animator's own duration"; any other value, even a negative one, is
	 * applied by its magnitude in show().
	 */
	private int mDuration = -1;

	public NiftyDialogBuilder(Context context, int theme) {
		super(context, theme);
		// The content view must be set before the lookups below, because findViewById searches
		// this layout.
		setContentView(R.layout.dialog_nifty);
		mMain = findViewById(R.id.nifty_main);
		mTitle = (TextView) findViewById(R.id.nifty_title);
		mMessage = (TextView) findViewById(R.id.nifty_message);
		mCustomView = (FrameLayout) findViewById(R.id.nifty_custom);
		mButton1 = (Button) findViewById(R.id.nifty_button1);
		mButton2 = (Button) findViewById(R.id.nifty_button2);
	}

	public NiftyDialogBuilder withTitle(int textResId) {
		mTitle.setText(textResId);
		return this;
	}

	public NiftyDialogBuilder withMessage(int textResId) {
		mMessage.setText(textResId);
		return this;
	}

	public NiftyDialogBuilder withMessage(CharSequence msg) {
		mMessage.setText(msg);
		return this;
	}

	/**
	 * Giving a button text is also what makes it visible; a button that never gets text keeps the
	 * visibility the layout gives it.
	 */
	public NiftyDialogBuilder withButton1Text(int textResId) {
		mButton1.setText(textResId);
		mButton1.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withButton2Text(int textResId) {
		mButton2.setText(textResId);
		mButton2.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
		mButton1.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
		mButton2.setOnClickListener(click);
		return this;
	}

	/**
	 * removeAllViews runs first so that calling this again replaces the custom view instead of
	 * stacking a second one; inflating with attachToRoot true adds the new view straight into the
	 * frame.
	 */
	public NiftyDialogBuilder setCustomView(int resId, Context context) {
		mCustomView.removeAllViews();
		LayoutInflater.from(context).inflate(resId, mCustomView, true);
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype type) {
		this.type = type;
		return this;
	}

	public NiftyDialogBuilder withDuration(int duration) {
		this.mDuration = duration;
		return this;
	}

	public NiftyDialogBuilder isCancelable(boolean cancelable) {
		setCancelable(cancelable);
		return this;
	}

	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	@Override
	public void show() {
		// The window must be opened before the effect starts, so that the animation runs on a view
		// that is attached and on screen.
		super.show();
		BaseEffects animator = type.getAnimator();
		// Only the -1 marker skips this step: withDuration(-300) gives 300 ms, and withDuration(0)
		// gives a zero-length effect.
		if (mDuration != -1) {
			animator.setDuration(Math.abs(mDuration));
		}
		animator.start(mMain);
	}
}
