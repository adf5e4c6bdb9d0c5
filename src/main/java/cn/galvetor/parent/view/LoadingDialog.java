/*
 * Loading dialog whose text can be changed at any time through setLoadText.
 */
package cn.galvetor.parent.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import cn.galvetor.parent.R;

/**
 * The loading dialog: a spinner and a line of text.
 */
public class LoadingDialog extends Dialog {

	private final TextView tv_text;

	public LoadingDialog(Activity activity) {
		super(activity, R.style.dialog_untran);
		setContentView(R.layout.dialog_loading);
		// Looked up once here, so setLoadText works before or after show.
		tv_text = (TextView) findViewById(R.id.dialog_loading_tv);
	}

	public void setLoadText(String text) {
		tv_text.setText(text);
	}
}
