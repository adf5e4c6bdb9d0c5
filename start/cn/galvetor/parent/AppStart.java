package cn.galvetor.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvetor.parent.application.FLApplicationInitializer;
import cn.galvetor.parent.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.StubServer;

/**
 * Starts the app as a phone does: the stub server, then FLApplication and the launcher screen
 * under Robolectric. Each screen that the app opens is printed (its visible texts) and saved as a
 * PNG in target/screens. -Dstart.do lists what the user does, in order, one action a word:
 * "name=text" types into the view with that id ("name=SMS" the last code texted), "name" taps it,
 * "name@n" taps row n of that list (an "android:" name is the system's, as "android:button1" for a
 * dialog's OK)
 * or grid, "swipe" swipes left, "back"
 * presses back, "relaunch" starts the app again from its launcher, "open=Name" starts the
 * screen of that class by its intent, "wait" lets time pass.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private final File dir = new File("target/screens");
	private int shots;
	private Activity current;
	private final java.util.List<Activity> screens = new java.util.ArrayList<Activity>();
	private final java.util.Map<Activity, Intent> requests = new java.util.HashMap<Activity, Intent>();
	private final java.util.Set<Activity> shown = new java.util.HashSet<Activity>();
	private CharSequence toast;
	private StubServer server;

	@Test
	public void start() throws Exception {
		server = StubServer.start(Integer.getInteger("start.port", 0));
		System.setProperty("galvetor.server", server.url());
		System.setProperty("galvetor.upload", server.url() + "upload/");
		System.setProperty("galvetor.portal", server.url());
		dir.mkdirs();
		for (File old : dir.listFiles()) {
			old.delete();
		}
		settle();
		open(Robolectric.buildActivity(SplashActivity.class).setup().get());
		follow();
		for (String action : System.getProperty("start.do", "swipe swipe swipe relaunch").trim().split("\\s+")) {
			if (action.isEmpty()) {
				continue;
			}
			System.out.println("> " + action);
			act(action);
			follow();
		}
		server.stop();
	}

	private void act(String action) {
		if (action.equals("relaunch")) {
			for (Activity screen : screens) {
				screen.finish();
			}
			screens.clear();
			open(Robolectric.buildActivity(SplashActivity.class).setup().get());
		} else if (action.startsWith("open=")) {
			current.startActivity(new Intent().setClassName(current, current.getPackageName() + ".ui.activity."
					+ action.substring(5)));
		} else if (action.equals("back")) {
			current.onBackPressed();
		} else if (action.equals("swipe")) {
			View root = current.getWindow().getDecorView();
			long t = SystemClock.uptimeMillis();
			int w = root.getWidth(), y = root.getHeight() / 2;
			root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.1f, y, 0));
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		} else if (!action.equals("wait")) {
			String[] parts = action.split("[=@]", 2);
			int id = parts[0].startsWith("android:")
					? current.getResources().getIdentifier(parts[0].substring(8), "id", "android")
					: current.getResources().getIdentifier(parts[0], "id", current.getPackageName());
			Dialog dialog = ShadowDialog.getLatestDialog();
			View view = dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
					? dialog.findViewById(id) : current.findViewById(id);
			if (action.contains("@")) {
				AbsListView list = (AbsListView) view;
				int row = Integer.parseInt(parts[1]);
				list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
			} else if (parts.length == 2) {
				((EditText) view).setText(parts[1].equals("SMS") ? server.lastCode : parts[1]);
			} else {
				view.performClick();
			}
		}
	}

	private void open(Activity screen) {
		screens.add(screen);
		current = screen;
	}

	/** Lets time pass and shows each screen the app opens, until it opens no more. */
	private void follow() throws Exception {
		while (true) {
			settle();
			Activity top = screens.get(screens.size() - 1);
			if (!top.isFinishing() || !shown.contains(top)) {
				show(top);
			}
			while (screens.size() > 1 && screens.get(screens.size() - 1).isFinishing()) {
				Activity finished = screens.remove(screens.size() - 1);
				try {
					// the result goes back to the screen that asked for it
					shadowOf(screens.get(screens.size() - 1)).receiveResult(requests.get(finished),
							shadowOf(finished).getResultCode(), marshalled(shadowOf(finished).getResultIntent()));
				} catch (RuntimeException notForResult) {
					// it was not started for a result
				}
			}
			current = screens.get(screens.size() - 1);
			if (current != top && !current.isFinishing()) {
				show(current);
			}
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				return;
			}
			open(Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), marshalled(next))
					.setup().get());
			requests.put(current, next);
		}
	}

	/** Prints the screen's texts and any new toast, and saves it with its dialog as PNGs. */
	private void show(Activity screen) throws Exception {
		shown.add(screen);
		if (ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast() != toast) {
			toast = ShadowToast.getTextOfLatestToast();
			System.out.println("  (toast) " + toast);
		}
		show(screen.getWindow().getDecorView(), screen.getClass().getSimpleName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()
				&& ((android.content.ContextWrapper) dialog.getContext()).getBaseContext() == screen) {
			show(dialog.getWindow().getDecorView(), screen.getClass().getSimpleName() + "-dialog");
		}
	}

	/** The intent as another screen receives it on a phone: its extras are copies. */
	private static Intent marshalled(Intent intent) {
		if (intent == null) {
			return null;
		}
		android.os.Parcel parcel = android.os.Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	private void settle() throws InterruptedException {
		for (int i = 0; i < 20 || !FLApplicationInitializer.isInitialized(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	private void show(View root, String name) throws Exception {
		String file = String.format("%02d-%s.png", ++shots, name);
		System.out.println("== " + name + " (" + file + ")");
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				System.out.println("  " + text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
