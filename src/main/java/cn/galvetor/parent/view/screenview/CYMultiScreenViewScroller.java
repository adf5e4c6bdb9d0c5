/*
 * Draws one dot per page in a row centred across the view, draws the current page's dot larger,
 * and draws a marker over the dots at a fractional page position. Its three values are set from
 * outside, and each setter triggers a redraw; a pager is expected to feed scrollCompute with its
 * width and scroll offset.
 */
package cn.galvetor.parent.view.screenview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page indicator under a CYMultiScreenView: one dot a page, the current one filled, and a
 * marker that follows the scroll position.
 */
public class CYMultiScreenViewScroller extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int numPages;
	private int currentPage;
	private float offset;

	public CYMultiScreenViewScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNumPages(int numPages) {
		this.numPages = numPages;
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	/** Moves the marker to the page position that scrollX stands at, in pages. */
	public void scrollCompute(int width, int scrollX) {
		// The scroll offset becomes a position in pages: width 720 and scrollX 1080 give 1.5,
		// which puts the marker halfway between dots 1 and 2.
		offset = width == 0 ? 0 : (float) scrollX / width;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (numPages <= 0) {
			return;
		}
		// All sizes come from the view's height. With height 20, width 200 and 3 pages: radius 5,
		// gap 20, start (200 − 40) / 2 = 80, so the dots sit at x = 80, 100 and 120.
		float radius = getHeight() / 4f;
		float gap = radius * 4;
		float start = (getWidth() - gap * (numPages - 1)) / 2f;
		float cy = getHeight() / 2f;
		paint.setColor(0x88FFFFFF);
		for (int i = 0; i < numPages; i++) {
			// The current page's dot is drawn at 1.3 times the radius, in the same translucent
			// colour as the other dots.
			canvas.drawCircle(start + i * gap, cy, i == currentPage ? radius * 1.3f : radius, paint);
		}
		paint.setColor(0xFFFFFFFF);
		// The marker position is capped at the last page, so scroll offsets past the end leave it
		// on the last dot.
		canvas.drawCircle(start + Math.min(offset, numPages - 1) * gap, cy, radius, paint);
	}
}
