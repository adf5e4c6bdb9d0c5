/*
 * Holder for footer views that PullToUpdateListView fills once and hands to its adapter.
 */
package cn.galvetor.parent.view;

import android.view.View;
import android.widget.TextView;

/**
 * The views of a list's footer (layout list_view_footer): a notice with its text, and the loading
 * indicator.
 */
public class ListViewFoot {
	public View footer;
	public View notice;
	public TextView noticeTextView;
	public View progressView;
}
