/*
 * A choice dialog whose list shows the given strings with the dialog_list_item row; taps go to the
 * caller's listener.
 */
package cn.galvetor.parent.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvetor.parent.R;

/**
 * A dialog that lists choices under an optional title and message; a tap goes to the listener.
 */
public class CYListDialog extends Dialog {

	public CYListDialog(Activity activity, boolean cancelable, String title, String message, String[] items,
			AdapterView.OnItemClickListener listener) {
		super(activity, R.style.dialog_untran);
		setContentView(R.layout.dialog_list);
		// Back always cancels; the cancelable argument only decides whether a touch outside does.
		setCancelable(true);
		setCanceledOnTouchOutside(cancelable);
		TextView tv_title = (TextView) findViewById(R.id.dialog_list_title);
		tv_title.setText(title);
		// Only null hides the title; an empty string keeps an empty, visible line.
		tv_title.setVisibility(title == null ? View.GONE : View.VISIBLE);
		TextView tv_message = (TextView) findViewById(R.id.dialog_list_message);
		tv_message.setText(message);
		tv_message.setVisibility(message == null ? View.GONE : View.VISIBLE);
		ListView lv = (ListView) findViewById(R.id.dialog_list_lv);
		lv.setAdapter(new ArrayAdapter<String>(activity, R.layout.dialog_list_item, items));
		// The dialog does not close itself on a tap; the listener must dismiss it.
		lv.setOnItemClickListener(listener);
	}
}
