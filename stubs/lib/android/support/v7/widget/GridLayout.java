/*
 * Stand-in for the support library's android.support.v7.widget.GridLayout: the AAR's classes and
 * its R can't be loaded beside support-v4 r7 here, so this is the framework's GridLayout under the
 * support name. A new row or column count lets the children be placed again, so that a recycled
 * row can take fewer rows or columns.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {

	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setRowCount(int rowCount) {
		// Unlike the library's GridLayout, whose count setters leave the children's specs alone,
		// this first clears every child's placement.
		clearPlacement();
		super.setRowCount(rowCount);
	}

	@Override
	public void setColumnCount(int columnCount) {
		clearPlacement();
		super.setColumnCount(columnCount);
	}

	private void clearPlacement() {
		for (int i = 0; i < getChildCount(); i++) {
			LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
			params.rowSpec = spec(UNDEFINED);
			params.columnSpec = spec(UNDEFINED);
		}
		// drops the counts computed from the old placement
		setRowOrderPreserved(isRowOrderPreserved());
	}
}
