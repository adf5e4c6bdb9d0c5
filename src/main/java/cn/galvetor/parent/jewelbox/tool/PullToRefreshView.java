/*
 * Wraps a list child in a vertical LinearLayout and, once inflated, adds a hidden label above it
 * and another below it. onInterceptTouchEvent takes the gesture from the list only when the finger
 * has moved more than 80 px down with the list at its top, or up with the list at its end.
 * onTouchEvent then fires the matching listener on release and shows that label. The label stays
 * until the caller calls onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package cn.galvetor.parent.jewelbox.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a list: pulling it down past its top asks the header listener to refresh, pulling it up
 * past its end asks the footer listener for more.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * In raw pixels, as getY returns them, so the pull needed is physically shorter on denser
	 * screens.
	 */
	private static final int PULL_DISTANCE = 80;
	private final TextView header, footer;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private float downY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = label(context, "正在刷新…");
		footer = label(context, "正在加载…");
	}

	private static TextView label(Context context, String text) {
		TextView label = new TextView(context);
		label.setText(text);
		label.setGravity(Gravity.CENTER);
		label.setPadding(0, 20, 0, 20);
		label.setVisibility(View.GONE);
		return label;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after inflation so the XML children are already in place: index 0 puts the header
		// above them and the footer goes last.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete() {
		header.setVisibility(View.GONE);
	}

	public void onFooterRefreshComplete() {
		footer.setVisibility(View.GONE);
	}

	/**
	 * Returns the first AbsListView child; when there is none, both ends count as reached.
	 */
	private AbsListView list() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				return (AbsListView) getChildAt(i);
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			AbsListView list = list();
			// canScrollVertically(-1) being false means the list cannot move further up, so its
			// top is showing.
			boolean atTop = list == null || !list.canScrollVertically(-1);
			boolean atEnd = list == null || !list.canScrollVertically(1);
			// Example: down at y 100 and moved to 190 gives dy 90 > 80; at the top that
			// intercepts, and the rest of the gesture goes to onTouchEvent.
			return dy > PULL_DISTANCE && atTop || -dy > PULL_DISTANCE && atEnd;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// downY is the ACTION_DOWN point recorded while intercepting; the direction is judged
		// again only at release.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - downY;
			if (dy > PULL_DISTANCE && headerListener != null) {
				header.setVisibility(View.VISIBLE);
				headerListener.onHeaderRefresh(this);
			} else if (-dy > PULL_DISTANCE && footerListener != null) {
				footer.setVisibility(View.VISIBLE);
				footerListener.onFooterRefresh(this);
			}
		}
		// Returning true keeps the rest of the gesture in this view.
		return true;
	}
}
