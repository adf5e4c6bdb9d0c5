/*
 * Stand-in for the support library's android.support.v7.widget.GridLayout: the AAR's classes and
 * its R can't be loaded beside support-v4 r7 here, so this is the framework's GridLayout under the
 * support name.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {

	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
