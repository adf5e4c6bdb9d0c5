/*
 * Stand-in for the emoji keyboard library (com.way.ui.emoji.EmojiKeyboard), which no registry
 * here serves: a grid of emoji; a tap hands the emoji to the listener, the last key is backspace.
 * input() types an emoji at the cursor of an EditText, backspace() deletes the character (or
 * emoji) before the cursor.
 */
package com.way.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

public class EmojiKeyboard extends GridLayout {

	public interface EventListener {
		void onEmojiSelected(String res);

		void onBackspace();
	}

	private static final String[] EMOJI = { "😀", "😂", "😊", "😍", "😘", "😜", "😎", "😭", "😡", "👍", "👏",
			"🙏", "🌹", "🎉", "❤", "⌫" };
	private EventListener listener;

	public EmojiKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColumnCount(8);
		for (final String emoji : EMOJI) {
			TextView key = new TextView(context);
			key.setText(emoji);
			key.setTextSize(24);
			key.setGravity(Gravity.CENTER);
			key.setPadding(12, 12, 12, 12);
			key.setMinWidth(keyWidth());
			key.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener == null) {
						return;
					}
					if (emoji.equals("⌫")) {
						listener.onBackspace();
					} else {
						listener.onEmojiSelected(emoji);
					}
				}
			});
			addView(key);
		}
	}

	private int keyWidth() {
		return (int) (48 * getResources().getDisplayMetrics().density);
	}

	/** As many keys a row as the width holds. */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int columns = Math.max(1, MeasureSpec.getSize(widthSpec) / keyWidth());
		if (MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED && columns != getColumnCount()) {
			setColumnCount(columns);
		}
		super.onMeasure(widthSpec, heightSpec);
	}

	public void setEventListener(EventListener listener) {
		this.listener = listener;
	}

	public static void input(EditText editText, String emoji) {
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
	}

	public static void backspace(EditText editText) {
		int end = editText.getSelectionEnd();
		if (end <= 0) {
			return;
		}
		int start = Character.isLowSurrogate(editText.getText().charAt(end - 1)) && end >= 2 ? end - 2 : end - 1;
		editText.getText().delete(start, end);
	}
}
