/*
 * Plain GridView subclass; the two-argument constructor lets layouts inflate it.
 */
package cn.galvetor.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the weekly tab.
 */
public class PullToUpdateGridView extends GridView {

	public PullToUpdateGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
