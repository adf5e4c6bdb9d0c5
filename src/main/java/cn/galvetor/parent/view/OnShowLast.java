/*
 * Callback with the position of a list's last shown row.
 */
package cn.galvetor.parent.view;

/**
 * Told when a list has shown its last row, to load the next page.
 */
public interface OnShowLast {
	void onShowLast(int position);
}
