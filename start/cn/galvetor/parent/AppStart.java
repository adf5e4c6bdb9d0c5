/*
 * Runs the whole app as one Robolectric test against the stub server, playing both the user and
 * the phone around it. start points the app at the server, installs the gallery and media timing,
 * and opens SplashActivity. It then alternates act, which performs one scripted action on the
 * current screen, with follow, which lets time pass and settles what the app did. follow keeps a
 * stack of screens with their controllers and launch intents, returns results when a screen
 * finishes, reuses screens by launch mode, answers other apps' intents and runs started services.
 * Every screen reached is printed and saved as a numbered PNG, and the shared given map makes each
 * video or page play once.
 */
package cn.galvetor.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvetor.parent.application.FLApplicationInitializer;
import cn.galvetor.parent.ui.activity.SplashActivity;
import cn.galvetor.parent.utils.SP;
import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
 * screen of that class by its intent, "wait" lets time pass, "hold=name" presses a view down, lets
 * time pass and lets go, "push=module:id" hands the app an opened push notification.
 * The start plays the phone's part: a gallery with one picture (and one video), a camera, a
 * microphone, a media player (each track a minute long), a video player, a WebView that loads its
 * page in the app's session (printed as "(page)"), the app's services, screens whose launch
 * mode reuses a running one, and screens that finish, destroyed once they have handed back their
 * result; other apps' intents (a share, an install) are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Output folder for the PNGs, emptied at each start.
	 */
	private final File dir = new File("target/screens");
	/**
	 * Counter behind the two-digit prefix of each PNG name, so the files sort in the order they
	 * were shown.
	 */
	private int shots;
	/**
	 * The screen that actions go to; open and follow keep it at the top of screens.
	 */
	private Activity current;
	/**
	 * Stack of open screens with the top one last; follow pops finishing screens and relaunch
	 * empties it from the top.
	 */
	private final java.util.List<Activity> screens = new java.util.ArrayList<Activity>();
	/**
	 * The intent that launched each screen, needed to hand its result back to the screen below
	 * through receiveResult.
	 */
	private final java.util.Map<Activity, Intent> requests = new java.util.HashMap<Activity, Intent>();
	/**
	 * Screens already printed, so a finishing screen is shown once and not again on every pass.
	 */
	private final java.util.Set<Activity> shown = new java.util.HashSet<Activity>();
	/**
	 * Controllers keyed by screen, so close can drive a screen to destroy and a reused screen can
	 * get newIntent.
	 */
	private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();
	/**
	 * One controller per service class name, kept until the service is stopped.
	 */
	private final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();
	/**
	 * Start id handed to each onStartCommand, counting up from 1 across all services.
	 */
	private int startId;
	/**
	 * Started intents not yet handled, oldest first; follow takes one per pass.
	 */
	private final java.util.LinkedList<Intent> pending = new java.util.LinkedList<Intent>();
	/**
	 * Text of the last toast printed.
	 */
	private CharSequence toast;
	private StubServer server;
	/** What each video or web view was last given, so that the phone plays or loads it once. */
	private static final java.util.Map<View, String> given = new java.util.HashMap<View, String>();

	@Test
	public void start() throws Exception {
		// start.port picks the stub server's port, or 0 when the property is unset.
		server = StubServer.start(Integer.getInteger("start.port", 0));
		// The galvetor.* properties take the stub server's URL before the first screen is built.
		System.setProperty("galvetor.server", server.url());
		System.setProperty("galvetor.upload", server.url() + "upload/");
		System.setProperty("galvetor.portal", server.url());
		dir.mkdirs();
		// Old PNGs are removed so this run's numbered files are not mixed with an earlier run's.
		for (File old : dir.listFiles()) {
			old.delete();
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		// Queries on MediaStore URIs go to the gallery provider below.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
		// Every media source reports a length of 60000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The first settle also waits until FLApplicationInitializer reports it is done, before
		// the splash is built.
		settle();
		open(Robolectric.buildActivity(SplashActivity.class).setup());
		follow();
		// Actions are split on whitespace. A blank start.do trims to an empty string, which splits
		// into one empty action that is then skipped.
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

	private void act(String action) throws Exception {
		// relaunch closes every screen from the top down, each one destroyed, then builds a fresh
		// splash.
		if (action.equals("relaunch")) {
			while (!screens.isEmpty()) {
				close(screens.remove(screens.size() - 1));
			}
			open(Robolectric.buildActivity(SplashActivity.class).setup());
		} else if (action.startsWith("open=")) {
			// open=Name builds the class name as the package plus .ui.activity. plus Name, and
			// follow then opens it like any other start.
			current.startActivity(new Intent().setClassName(current, current.getPackageName() + ".ui.activity."
					+ action.substring(5)));
		} else if (action.startsWith("push=")) {
			// push=module:id becomes {"module":"module","id":id} with id left unquoted, so the id
			// must be numeric for the JSON to hold.
			String[] push = action.substring(5).split(":");
			JPushInterface.sendBroadcast(RuntimeEnvironment.getApplication(), JPushInterface.ACTION_NOTIFICATION_OPENED,
					"{\"module\":\"" + push[0] + "\",\"id\":" + push[1] + "}");
		} else if (action.equals("back")) {
			current.onBackPressed();
		} else if (action.equals("swipe")) {
			// The swipe goes to the decor view at half its height, from 80% to 10% of its width.
			View root = current.getWindow().getDecorView();
			long t = SystemClock.uptimeMillis();
			int w = root.getWidth(), y = root.getHeight() / 2;
			root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.1f, y, 0));
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		} else if (!action.equals("wait")) {
			// A hold= prefix is stripped, and the rest splits once on = or @, so name=a=b types
			// a=b and name@3 taps row 3.
			boolean hold = action.startsWith("hold=");
			String[] parts = (hold ? action.substring(5) : action).split("[=@]", 2);
			// An android: prefix looks the id up among the platform's ids, so android:button1 is
			// looked up as button1.
			int id = parts[0].startsWith("android:")
					? current.getResources().getIdentifier(parts[0].substring(8), "id", "android")
					: current.getResources().getIdentifier(parts[0], "id", current.getPackageName());
			Dialog dialog = ShadowDialog.getLatestDialog();
			// the view that shows: a hidden tab may hold one with the same id
			View view = dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
					? dialog.findViewById(id) : AppTestBase.shown(current, id);
			// When no showing view matches, the plain findViewById result is used.
			if (view == null) {
				view = current.findViewById(id);
			}
			if (hold) {
				long t = SystemClock.uptimeMillis();
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
				// While the view is held down, the screen's recorder gets its voice file, and time
				// passes before the release.
				record(current, 2);
				settle();
				view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
			} else if (action.contains("@")) {
				AbsListView list = (AbsListView) view;
				int row = Integer.parseInt(parts[1]);
				// The row's view comes from the adapter, and the row index also serves as the item
				// id.
				list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
			} else if (parts.length == 2) {
				((EditText) view).setText(parts[1].equals("SMS") ? server.lastCode : parts[1]);
			} else {
				view.performClick();
			}
		}
	}

	private void open(ActivityController<? extends Activity> controller) {
		// Registers the built screen as the new top and the current one; follow records its launch
		// intent afterwards.
		controllers.put(controller.get(), controller);
		screens.add(controller.get());
		current = controller.get();
	}

	/** Lets time pass and shows each screen the app opens, until it opens no more. */
	private void follow() throws Exception {
		while (true) {
			settle();
			// top is the screen on top before this pass handles any results.
			Activity top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
			// A live screen is printed on every pass, but a finishing one only if it was never
			// printed.
			if (top != null && (!top.isFinishing() || !shown.contains(top))) {
				show(top);
			}
			// Each finishing screen on top is popped in turn, its result offered to the screen
			// below, and then destroyed.
			while (!screens.isEmpty() && screens.get(screens.size() - 1).isFinishing()) {
				Activity finished = screens.remove(screens.size() - 1);
				try {
					// the result goes back to the screen that asked for it
					shadowOf(screens.get(screens.size() - 1)).receiveResult(requests.get(finished),
							shadowOf(finished).getResultCode(), marshalled(shadowOf(finished).getResultIntent()));
				} catch (RuntimeException notForResult) {
					// it was not started for a result, or it was the last screen
				}
				close(finished);
			}
			if (!screens.isEmpty()) {
				current = screens.get(screens.size() - 1);
				// When popping has revealed a different live screen, that screen is printed as the
				// one now showing.
				if (current != top && !current.isFinishing()) {
					show(current);
				}
			}
			// Robolectric hands the newest start first; they are opened in the order they were made
			java.util.LinkedList<Intent> batch = new java.util.LinkedList<Intent>();
			for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				batch.addFirst(started);
			}
			// New starts queue behind older pending ones, and only one is handled per pass, each
			// after a settle.
			pending.addAll(batch);
			Intent next = pending.poll();
			if (next == null) {
				// With no start left, services get a turn; if any service was started or stopped
				// another pass runs, otherwise follow returns.
				if (runServices()) {
					continue;
				}
				return;
			}
			// An intent with no component is meant for another app and is answered by answer.
			if (next.getComponent() == null) {
				answer(next);
				continue;
			}
			// A reusable screen gets everything above it closed and receives a parcel copy of the
			// intent through newIntent instead of a new instance.
			Activity running = running(next.getComponent());
			if (running != null) {
				// its launch mode brings the running screen back with the intent
				while (screens.get(screens.size() - 1) != running) {
					close(screens.remove(screens.size() - 1));
				}
				controllers.get(running).newIntent(marshalled(next));
				current = running;
				continue;
			}
			// Otherwise the named class is built and set up with a parcel copy of the intent, and
			// the intent is stored so its result can be returned.
			open(Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), marshalled(next))
					.setup());
			requests.put(current, next);
		}
	}

	/** Finishes the screen and destroys it, as the phone does once it is gone: its onDestroy runs. */
	private void close(Activity screen) {
		screen.finish();
		// The controller is removed as it is driven through pause, stop and destroy, so a closed
		// screen can no longer be reused by running or newIntent.
		controllers.remove(screen).pause().stop().destroy();
	}

	/** The open screen of that class if its launch mode reuses it (singleTop only on top). */
	private Activity running(ComponentName name) throws Exception {
		// The launch mode comes from the component's ActivityInfo. The scan starts at the top, so
		// the newest matching live screen wins.
		int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0).launchMode;
		for (int i = screens.size() - 1; i >= 0; i--) {
			Activity screen = screens.get(i);
			if (!screen.isFinishing() && screen.getClass().getName().equals(name.getClassName())
					&& (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
							|| mode == ActivityInfo.LAUNCH_SINGLE_TOP && i == screens.size() - 1)) {
				return screen;
			}
		}
		return null;
	}

	/**
	 * Another app's part: the gallery hands back its picture (or video), the camera writes its
	 * picture where the app asked; any other intent (a share, an install) is printed.
	 */
	private void answer(Intent next) throws Exception {
		String action = String.valueOf(next.getAction());
		if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
			// Pick and get-content requests get row 1 of the collection the intent names, or of
			// external images when it names none; the gallery provider serves that row.
			Uri media = next.getData() != null ? next.getData() : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			shadowOf(current).receiveResult(next, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(media, "1")));
		} else if (action.equals(Intent.ACTION_OPEN_DOCUMENT)) {
			// An open-document request gets a documents-provider URI for image 1.
			shadowOf(current).receiveResult(next, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A1")));
		} else if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
			Uri output = next.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The capture copies photo2.png to the path the app gave in EXTRA_OUTPUT, replacing
			// any file there, then reports RESULT_OK with no data.
			Files.copy(picture("photo2.png").toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			shadowOf(current).receiveResult(next, Activity.RESULT_OK, null);
		} else {
			// For a chooser, the wrapped EXTRA_INTENT is printed instead of the chooser itself,
			// with its data, type, text and stream.
			Intent shown = next.getParcelableExtra(Intent.EXTRA_INTENT) != null ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
			System.out.println("  (intent) " + shown.getAction() + " " + java.util.Arrays.asList(shown.getData(),
					shown.getType(), shown.getStringExtra(Intent.EXTRA_TEXT), shown.getParcelableExtra(Intent.EXTRA_STREAM)));
		}
	}

	/** A copy of a file of the stub server, as the phone's own. */
	private static File picture(String name) throws Exception {
		// Each call copies the file again into target/gallery, so a file handed out earlier is
		// reset to the server's copy.
		File file = new File("target/gallery", name);
		file.getParentFile().mkdirs();
		Files.copy(new File("stubs/server/files", name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	/** The phone's media store: row 1 is its one picture, or its one video. */
	private final ContentProvider gallery = new ContentProvider() {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Without a projection, the row has _id and _data. _id is always 1, and _data is the
			// absolute path of a video copy when the URI path mentions video, else of a photo; any
			// other column is null.
			String[] columns = projection != null ? projection : new String[] { "_id", "_data" };
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				try {
					row[i] = columns[i].equals("_id") ? "1" : columns[i].equals("_data")
							? picture(uri.getPath().contains("video") ? "video1.mp4" : "photo1.png").getAbsolutePath() : null;
				} catch (Exception e) {
					// query cannot throw checked exceptions, so a failed copy is rethrown
					// unchecked.
					throw new IllegalStateException(e);
				}
			}
			MatrixCursor cursor = new MatrixCursor(columns);
			// There is only one row, whatever the selection or order.
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	};

	/** The phone's microphone: the recorder that the screen holds records a copy of voice1.amr. */
	private static void record(Object owner, int depth) throws Exception {
		// Walks the owner's class and its superclasses, stopping at the first one outside
		// cn.galvetor, and reads every instance field.
		for (Class<?> type = owner.getClass(); type.getName().startsWith("cn.galvetor"); type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(owner);
				// A MediaRecorder field gets voice1.amr copied to its shadow's output path.
				if (value instanceof MediaRecorder) {
					Files.copy(picture("voice1.amr").toPath(), new File(shadowOf((MediaRecorder) value).getOutputPath()).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
				} else if (depth > 0 && value != null && value.getClass().getName().startsWith("cn.galvetor")) {
					record(value, depth - 1);
				}
			}
		}
	}

	/**
	 * The system's part for services: each that the app starts is created and handed its intent,
	 * and destroyed when the app or the service stops it. True if any was started or stopped.
	 */
	private boolean runServices() throws Exception {
		boolean any = false;
		android.app.Application app = RuntimeEnvironment.getApplication();
		// any is set in the loop update, so only after an intent has been handled. A repeated
		// start of the same class reuses its controller and just calls onStartCommand again with
		// the next startId.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; any = true) {
			String name = serviceName(intent);
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				services.put(name, service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
			}
			service.withIntent(marshalled(intent)).startCommand(0, ++startId);
		}
		// A stopService intent destroys the service if it is running; stopping an unknown class is
		// ignored.
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; any = true) {
			String name = serviceName(intent);
			if (services.containsKey(name)) {
				services.remove(name).destroy();
			}
		}
		// A copy of the keys is walked because services are removed during the loop;
		// isStoppedBySelf catches those that stopped themselves.
		for (String name : new java.util.ArrayList<String>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				services.remove(name).destroy();
				any = true;
			}
		}
		return any;
	}

	/** The class of the app's service that the intent names or that its action resolves to. */
	private static String serviceName(Intent intent) {
		// An intent with no component is resolved through the package manager to the service it
		// names.
		return intent.getComponent() != null ? intent.getComponent().getClassName() : RuntimeEnvironment
				.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
	}

	/** Prints the screen's texts and any new toast, and saves it with its dialog as PNGs. */
	private void show(Activity screen) throws Exception {
		// The screen is marked as printed first, so follow will not print a finishing screen
		// twice.
		shown.add(screen);
		if (ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast() != toast) {
			toast = ShadowToast.getTextOfLatestToast();
			System.out.println("  (toast) " + toast);
		}
		show(screen.getWindow().getDecorView(), screen.getClass().getSimpleName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog is saved only while it is showing and only if its base context is this
		// screen, so a dialog left by another screen is not saved under this name.
		if (dialog != null && dialog.isShowing()
				&& ((android.content.ContextWrapper) dialog.getContext()).getBaseContext() == screen) {
			show(dialog.getWindow().getDecorView(), screen.getClass().getSimpleName() + "-dialog");
		}
	}

	/** The intent as another screen receives it on a phone: its extras are copies. */
	private static Intent marshalled(Intent intent) {
		// null passes through, as for a screen that set no result intent.
		if (intent == null) {
			return null;
		}
		// Writing the intent to a Parcel and reading it back gives fresh extras, as a delivery
		// between processes would, so screens do not share extra objects through an intent.
		android.os.Parcel parcel = android.os.Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	private void settle() throws InterruptedException {
		// Runs at least 20 rounds of 100 ms looper time, 2 seconds in all, with 50 ms of real
		// sleep per round for background threads. Rounds continue past 20 until
		// FLApplicationInitializer reports it is initialized.
		for (int i = 0; i < 20 || !FLApplicationInitializer.isInitialized(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	private void show(View root, String name) throws Exception {
		// shots is raised first, so the third PNG, if it shows SplashActivity, is named
		// 03-SplashActivity.png.
		String file = String.format("%02d-%s.png", ++shots, name);
		System.out.println("== " + name + " (" + file + ")");
		print(root);
		// Bitmap.createBitmap rejects a zero size, so a view that was never laid out still gets a
		// 1x1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view) throws Exception {
		// Invisible views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String path = view instanceof VideoView ? shadowOf((VideoView) view).getVideoPath() : null;
		// given.put returns the value stored before, so a new or changed path fires the prepared
		// callback once, and later passes over the same view print nothing.
		if (path != null && !path.equals(given.put(view, path))) {
			// the phone's player has the video ready
			shadowOf((VideoView) view).getOnPreparedListener().onPrepared(new MediaPlayer());
			System.out.println("  (video) " + path + (((VideoView) view).isPlaying() ? " playing" : ""));
		}
		String url = view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl() : null;
		// Only http URLs are fetched, and again only when the view's URL has changed.
		if (url != null && url.startsWith("http") && !url.equals(given.put(view, url))) {
			// the phone's WebView loads the page, in the app's session
			java.net.URLConnection page = new java.net.URL(new java.net.URI(url).toASCIIString()).openConnection();
			// The Cookie header carries the value saved under cookie, or an empty string when
			// there is none.
			page.setRequestProperty("Cookie", SP.getInstance(view.getContext()).getString("cookie", "").toString());
			try (java.io.InputStream in = page.getInputStream()) {
				// Tags become spaces and runs of whitespace collapse, so only the page text is
				// printed; a failed fetch prints the error message instead.
				System.out.println("  (page) " + new String(in.readAllBytes(), "UTF-8").replaceAll("<[^>]*>", " ")
						.replaceAll("\\s+", " ").trim());
			} catch (java.io.IOException e) {
				System.out.println("  (page) " + e.getMessage());
			}
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty text falls back to the hint, so empty inputs print their hint.
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				System.out.println("  " + text);
			}
		}
		if (view instanceof ViewGroup) {
			// Children are printed depth-first in child index order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
