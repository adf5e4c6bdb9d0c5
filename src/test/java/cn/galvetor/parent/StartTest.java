/*
 * Checks where SplashActivity leads. On the first run it shows the guide. Once shown_guide is
 * stored it goes straight to login, and offline with a cached account it goes straight to
 * MainActivity. Swipes are built from raw touch events on the guide's scroll view.
 */
package cn.galvetor.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.galvetor.parent.ui.activity.GuideActivity;
import cn.galvetor.parent.ui.activity.LoginActivity;
import cn.galvetor.parent.ui.activity.MainActivity;
import cn.galvetor.parent.ui.activity.SplashActivity;
import cn.galvetor.parent.utils.SP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void firstRunShowsTheGuideThenLoginAndTheNextRunGoesStraightToLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ImageView background = splash.findViewById(R.id.splash_iv_bg);
		// The splash is ready once its background holds a decoded bitmap 90 pixels wide; advance
		// then moves time past the splash delay.
		waitFor(() -> background.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth() == 90);
		advance(1500);

		GuideActivity guide = next(GuideActivity.class);
		View pages = guide.findViewById(R.id.guide_scroll_view);
		// Three left swipes page through the guide. Only after the last one does LoginActivity
		// open and shown_guide become 1, while two swipes leave it at 0, as the last test shows.
		for (int i = 0; i < 3; i++) {
			swipeLeft(pages);
		}
		next(LoginActivity.class);
		assertEquals(1, SP.getInstance(RuntimeEnvironment.getApplication()).getInt("shown_guide", 0));

		Robolectric.buildActivity(SplashActivity.class).setup();
		advance(1500);
		next(LoginActivity.class);
	}

	@Test
	public void offlineTheCachedAccountOpensTheMainScreenOnce() {
		loginAndLeave();
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Robolectric.buildActivity(SplashActivity.class).setup();
		advance(1500);
		settle(1000);
		next(MainActivity.class);
		// No further screen is started after MainActivity, so the offline path opens it exactly
		// once.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aShortSwipeStaysOnTheGuide() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		advance(1500);
		GuideActivity guide = next(GuideActivity.class);
		swipeLeft(guide.findViewById(R.id.guide_scroll_view));
		swipeLeft(guide.findViewById(R.id.guide_scroll_view));
		assertTrue(!guide.isFinishing());
		assertEquals(0, SP.getInstance(splash).getInt("shown_guide", 0));
	}

	private static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		// Swipes from 80% to 10% of the width at y 10, so a 480-pixel view goes from 384 to 48,
		// with the move at 50 ms and the lift at 100 ms.
		float from = view.getWidth() * 0.8f, to = view.getWidth() * 0.1f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 10, 0));
	}
}
