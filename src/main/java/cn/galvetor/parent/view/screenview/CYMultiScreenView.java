/*
 * A horizontal pager that places each child one view-width to the right of the one before it,
 * moves its scroll offset as the finger drags, and snaps to the nearest whole screen when the
 * finger lifts. It takes every touch for itself, keeps the drag's starting point between the DOWN
 * and MOVE events, and tells the registered listeners both about every scroll change and about the
 * screen it settles on. A page indicator can follow it by turning the onScroll offsets into page
 * positions.
 */
package cn.galvetor.parent.view.screenview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children side by side, one screen wide each, and pages between them by horizontal
 * drags: a drag of more than half a screen moves to the next or previous screen.
 */
public class CYMultiScreenView extends ViewGroup {

	public interface OnScrollListener {
		void onScroll(int scrollX);

		void onViewScrollFinished(int currentScreen);
	}

	/**
	 * Listeners are called in the order they were added; the same listener added twice is called
	 * twice.
	 */
	private final List<OnScrollListener> listeners = new ArrayList<OnScrollListener>();
	/**
	 * Index of the screen last snapped to; it is updated only when a touch ends.
	 */
	private int currentScreen;
	private float downX;
	private int downScrollX;

	public CYMultiScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addOnScrollListener(OnScrollListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every child is measured with this view's own specs, so each child can be as large as
			// the pager itself, which is the one-screen-per-child layout that onLayout expects.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each screen is as wide as this view. With width 720 and three children, the children
		// start at x = 0, 720 and 1440, and the largest scroll offset is 1440.
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes the whole gesture from the DOWN event onward, so child views never
		// receive touch events.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downScrollX = getScrollX();
			break;
		case MotionEvent.ACTION_MOVE:
			int maxScrollX = getWidth() * (getChildCount() - 1);
			// Dragging left makes event.getX() smaller and therefore the scroll offset larger.
			// Starting at scroll 720 with downX 500 and moving to 300 gives 720 + 200 = 920, which
			// is then clamped to the range 0 to maxScrollX.
			int x = (int) (downScrollX + downX - event.getX());
			scrollTo(Math.max(0, Math.min(maxScrollX, x)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int width = getWidth();
			// Rounds to the nearest screen: with width 720, scroll 1000 gives (1000 + 360) / 720 =
			// 1, and scroll 1100 gives 2. A zero width is handled separately to avoid dividing by
			// zero before the first layout.
			int screen = width == 0 ? 0 : (getScrollX() + width / 2) / width;
			currentScreen = Math.max(0, Math.min(getChildCount() - 1, screen));
			// The snap is an immediate jump with no animation, so onScrollChanged fires once with
			// the final offset before the listeners learn which screen was chosen.
			scrollTo(currentScreen * width, 0);
			for (OnScrollListener listener : listeners) {
				listener.onViewScrollFinished(currentScreen);
			}
			break;
		}
		return true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Fires for every scroll change, whether it came from a drag, a snap or a caller's
		// scrollTo.
		super.onScrollChanged(l, t, oldl, oldt);
		for (OnScrollListener listener : listeners) {
			listener.onScroll(l);
		}
	}
}
