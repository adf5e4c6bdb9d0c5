/*
 * The base class of the Robolectric app tests. It starts one stub server, points the app's hosts
 * at it, and before each test simulates a fresh process by destroying open screens and re-running
 * the app's initialisation. The helpers drive real screens: next() starts the screen the app asked
 * for, using a parcelled copy of the intent, and records its controller so that closeScreens or
 * restartProcess can tear it down. waitFor is the single way time advances: it runs the main
 * looper and sleeps in real time until a condition holds or ten seconds pass.
 */
package cn.galvetor.parent;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cn.galvetor.parent.application.FLApplicationInitializer;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.core.IFLAccountManager;
import cn.galvetor.parent.ui.activity.ChatActivity;
import cn.galvetor.parent.ui.activity.LoginActivity;
import cn.galvetor.parent.ui.activity.MainActivity;
import cn.galvetor.parent.ui.activity.MoreActivity;
import cn.galvetor.parent.utils.AppManager;
import cn.galvetor.parent.utils.SP;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * Runs the app under Robolectric against the stub server, which starts once and keeps its state
 * for the whole run; the app's hosts point at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;
	/**
	 * Controllers of the screens that next() started, in start order; both teardown paths destroy
	 * them and then empty the list.
	 */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
		}
		server.reset();
		// These properties are set before restartProcess re-runs the initialisation below, so the
		// new initialisation sees the stub's URLs.
		System.setProperty("galvetor.server", server.url());
		System.setProperty("galvetor.upload", server.url() + "upload/");
		System.setProperty("galvetor.portal", server.url());
		// Waits for the initialisation Robolectric triggered when it created the application,
		// before the test resets it.
		waitFor(FLApplicationInitializer::isInitialized);
		screens.clear();
		// each test runs on a new device, where push has not been stopped
		cn.jpush.android.api.JPushInterface.resumePush(RuntimeEnvironment.getApplication());
		restartProcess();
	}

	/** Closes the screens the test opened, as the system does when a process ends. */
	@After
	public void closeScreens() {
		for (ActivityController<?> screen : screens) {
			try {
				// pause, stop and destroy must run in that order, as in a real lifecycle. A screen
				// that already finished itself throws here, and that is ignored so the remaining
				// screens still close.
				screen.pause().stop().destroy();
			} catch (RuntimeException alreadyClosed) {
				// the screen had closed itself
			}
		}
		screens.clear();
	}

	/**
	 * The app's statics outlive a test here, as they would not outlive a process: this starts
	 * the app again from a fresh proxy, as a new process would, its stored data staying.
	 */
	protected static void restartProcess() throws Exception {
		AppManager.getAppManager().finishAllActivity();
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		screens.clear();
		waitFor(() -> true);
		// The proxy and the initialised flag are static and would otherwise survive between tests;
		// clearing both before init makes the next initialisation build everything again, while
		// stored preferences stay.
		reset(FLParametersProxyFactory.class, "paramsProxy", null);
		reset(FLApplicationInitializer.class, "initialized", false);
		FLApplicationInitializer.init(RuntimeEnvironment.getApplication());
	}

	private static void reset(Class<?> type, String field, Object value) throws Exception {
		// Works only on static fields, because the target passed to set is null; a renamed field
		// makes this throw NoSuchFieldException and fail the test.
		java.lang.reflect.Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static IFLAccountManager account() {
		return FLParametersProxyFactory.getProxy().getAccountManager();
	}

	/** Logs in on the login screen as a user would, and returns the screen. */
	protected static LoginActivity login(String username, String password) {
		// Does not wait for the request, so callers can check toasts, untick the box or click
		// again on the returned screen.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) login.findViewById(R.id.login_cb_agree)).setChecked(true);
		((EditText) login.findViewById(R.id.login_et_username)).setText(username);
		((EditText) login.findViewById(R.id.login_et_pwd)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		return login;
	}

	/** Logs in as the parent with one child and opens the main screen. */
	protected static MainActivity loginToMain() {
		login("13800000001", "123456");
		waitFor(() -> account().getUserInfo() != null);
		return next(MainActivity.class);
	}

	/**
	 * Runs the main looper, its clock moving on with real time, and lets background work finish
	 * until the condition holds.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		// Ten-second limit in real time. Each round moves the looper clock on by 10 ms and sleeps
		// 10 ms, so both posted tasks and background threads make progress; if the condition is
		// already true the loop never runs.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// A final idle runs anything already posted for the current time, so work started by the
		// event that made the condition true has finished before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the settings from the personal page of the main screen. */
	protected static MoreActivity openMore(MainActivity main) {
		main.toPersion();
		// Lets the personal page's views appear before its top-left button is clicked.
		waitFor(() -> true);
		main.findViewById(R.id.common_view_top_tv_left).performClick();
		return next(MoreActivity.class);
	}

	/** The view with that id that shows: a hidden tab of the main screen keeps its own. */
	@SuppressWarnings("unchecked")
	protected static <T extends android.view.View> T shown(Activity activity, int id) {
		// Breadth-first search from the decor view. The first visible view with the id wins, and
		// null means no visible view has it.
		java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<android.view.View>();
		views.add(activity.getWindow().getDecorView());
		while (!views.isEmpty()) {
			android.view.View view = views.poll();
			if (view.getId() == id && view.isShown()) {
				return (T) view;
			}
			for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				views.add(((android.view.ViewGroup) view).getChildAt(i));
			}
		}
		return null;
	}

	/** The message tab's rows: @me, homework feedback, then the teachers. */
	protected static ListView messageBox(MainActivity main) {
		main.findViewById(R.id.main_tab5).performClick();
		// More than two rows means at least one teacher row has loaded after the two fixed rows.
		waitFor(() -> shown(main, R.id.common_view_lv) != null
				&& ((ListView) shown(main, R.id.common_view_lv)).getAdapter() != null
				&& ((ListView) shown(main, R.id.common_view_lv)).getAdapter().getCount() > 2);
		return shown(main, R.id.common_view_lv);
	}

	/** The chat with the class teacher, once its history is in. */
	protected static ListView chatHistory(MainActivity main) {
		// Row 2 is the first teacher row, which the class teacher's chat opens from; six rows is
		// the size of the stub's history for that chat.
		shadowOf(messageBox(main)).performItemClick(2);
		ListView history = next(ChatActivity.class).findViewById(R.id.chat_lv);
		waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 6);
		return history;
	}

	/** The dialog on top, once it holds the view. */
	protected static Dialog dialogWith(int id) {
		// Checks both that the dialog is showing and that it holds the view, so that an older
		// dialog, or one still being built, is not returned.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Runs the main looper for that much real time, so background work that may still come lands. */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Uses real time rather than looper time, so background threads get the whole period too.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Logs in, then leaves the app: no screen is left, and the guide counts as shown. */
	protected void loginAndLeave() {
		// Finishing the main screen first and then closing the tracked screens leaves no screen
		// alive, as after the user leaves the app.
		loginToMain().finish();
		closeScreens();
		SP.getInstance(RuntimeEnvironment.getApplication()).commit("shown_guide", 1);
	}

	/** Moves the app's clock on. */
	protected static void advance(long millis) {
		// Only the looper clock moves: no real time passes, and background threads get no extra
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The intent as another screen receives it: marshalled, its extras copies. */
	protected static Intent delivered(Intent intent) {
		if (intent == null) {
			return null;
		}
		// Writing the intent to a parcel and reading it back gives the new screen copies of the
		// extras, so changes on one side do not show on the other, as between real screens.
		android.os.Parcel parcel = android.os.Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(parcel);
		} finally {
			// The parcel is returned to the pool even if reading it fails.
			parcel.recycle();
		}
	}

	/** Waits until the app asks for a screen, then starts it. */
	protected static <T extends Activity> T nextWhenStarted(Class<T> expected) {
		// For screens requested from a callback that runs later; next() alone fails at once if
		// nothing has been requested yet.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(expected);
	}

	/** Starts the screen that the app asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> expected) {
		// This takes the request off Robolectric's queue, so each request is started only once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the returned screen is resumed and its views are
		// laid out.
		ActivityController<T> screen = Robolectric.buildActivity(expected, delivered(intent)).setup();
		screens.add(screen);
		return screen.get();
	}
}
