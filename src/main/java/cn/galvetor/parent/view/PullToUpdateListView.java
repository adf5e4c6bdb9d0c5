/*
 * List view with pull-to-refresh and a paging footer. A drag that starts with the top row showing
 * and goes past PULL_DISTANCE shows a header prompt and, on release, calls the refresher;
 * refreshing stays set until refreshCompleted, blocking new pulls. An internal scroll listener
 * tracks the last visible row and forwards events to setMyScrollListener's listener.
 */
package cn.galvetor.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.impl.AutoLoadingListAdapter;

/**
 * A list with a pull-down header that asks its refresher for newer rows, and a footer that its
 * adapter uses to load older ones. getAdapter() answers the adapter that was set, without the
 * header and footer.
 */
public class PullToUpdateListView extends ListView {

	public interface onRefresh {
		void refresh();
	}

	/**
	 * Measured in raw touch pixels, not dp.
	 */
	private static final int PULL_DISTANCE = 80;
	private final TextView header;
	private ListViewFoot foot;
	private AutoLoadingListAdapter<?> myAdapter;
	private onRefresh refresher;
	private OnScrollListener scrollListener;
	private int lastItemIndex;
	private float downY = -1;
	private boolean refreshing;

	public PullToUpdateListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 24, 0, 24);
		header.setVisibility(View.GONE);
		// A list keeps a hidden header's height; its frame wraps the header and so shrinks.
		FrameLayout frame = new FrameLayout(context);
		frame.addView(header);
		addHeaderView(frame, null, false);
		// This listener is the view's own; setOnScrollListener would replace it and stop
		// lastItemIndex updating, so callers use setMyScrollListener.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With one header, 20 rows and the footer at position 21, a screen of positions 12
				// to 21 gives 12 + 10 - 1 - 1 = 20, the row count, so the footer is showing.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1 - getHeaderViewsCount();
				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	/** Adds the footer, hands it to the adapter and shows the adapter's rows. */
	public void setMyAdapter(AutoLoadingListAdapter<?> adapter) {
		// The footer is made and added once; later adapters reuse the same holder.
		if (foot == null) {
			View footer = View.inflate(getContext(), R.layout.list_view_footer, null);
			foot = new ListViewFoot();
			foot.footer = footer;
			foot.notice = footer.findViewById(R.id.list_view_footer_notice);
			foot.noticeTextView = (TextView) footer.findViewById(R.id.list_view_footer_notice_textview);
			foot.progressView = footer.findViewById(R.id.list_view_footer_loading);
			addFooterView(footer, null, false);
		}
		adapter.setFooter(foot);
		myAdapter = adapter;
		setAdapter(adapter);
	}

	@Override
	public ListAdapter getAdapter() {
		// Returns the bare adapter, so list positions from click callbacks include the header and
		// need getHeaderViewsCount subtracted before indexing it.
		return myAdapter != null ? myAdapter : super.getAdapter();
	}

	public void setRefresher(onRefresh refresher) {
		this.refresher = refresher;
	}

	public void setMyScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	/** Shows the header and asks the refresher for newer rows. */
	public void showRefreshView() {
		refreshing = true;
		header.setText(R.string.auto_loading);
		header.setVisibility(View.VISIBLE);
		if (refresher != null) {
			refresher.refresh();
		}
	}

	public void refreshCompleted() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	public int getLastItemIndex() {
		return lastItemIndex;
	}

	public View getBottomView() {
		return foot == null ? null : foot.footer;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a touch that starts with the top of the list showing can pull; -1 disables the
			// gesture.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing && ev.getY() - downY > PULL_DISTANCE) {
				header.setText("松开刷新");
				header.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && !refreshing && ev.getY() - downY > PULL_DISTANCE) {
				// Down at y 100 and up at 190 is 90 pixels, above 80, so a refresh starts; up at
				// 170 only hides the header.
				showRefreshView();
			} else if (!refreshing) {
				header.setVisibility(View.GONE);
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
