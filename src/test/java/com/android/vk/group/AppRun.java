/*
 * Drives the whole app inside one Robolectric test. The constructor starts a server fed from a
 * JSON data file, clears the app's static singletons and writes a settings file whose contentURL
 * points at that server. Tests then call launch or main and step the app with runUntil, which runs
 * started CustomService intents, advances the main looper in 50 ms slices and polls a condition.
 * next, finishRequestsWhilePaused and restartApp work on the controller and process state kept
 * here, and stop must be called once at the end.
 */
package com.android.vk.group;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vk.group.activities.DataDroidActivity;
import com.android.vk.group.activities.MainSlideActivity;
import com.android.vk.group.activities.StartActivity;
import com.android.vk.group.managers.CustomRequestManager;
import com.android.vk.group.managers.MediaPlayerManager;
import com.android.vk.group.misc.SessionStore;
import com.android.vk.group.models.Account;
import com.android.vk.group.services.CustomService;
import com.android.vk.group.tools.FavoritesManager;
import com.android.vk.group.tools.Settings;
import com.foxykeep.datadroid.requestmanager.Request;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.legion2app.dom2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, playing the system's part: started
 * services are run, started activities are launched, the main looper's clock moves on.
 */
public class AppRun {

	public final StandInServer server;
	public final Application app;
	/**
	 * Counts up across all runUntil calls, so every service start gets a fresh start id.
	 */
	private int startId;
	/** How many requests the app has sent to its request service. */
	public int requests;
	/** The controller of the activity launched last, to pause, resume or destroy it. */
	public ActivityController<? extends Activity> controller;

	/** The settings are key=value lines; contentURL pointing at the server comes first. */
	public AppRun(Path data, String... settings) throws IOException {
		server = StandInServer.start(data);
		app = RuntimeEnvironment.getApplication();
		resetStatics();
		useSettings(String.join("\n", settings));
	}

	public AppRun(String... settings) throws IOException {
		this(Paths.get("stubs/standin/vk-data.json"), settings);
	}

	public void useSettings(String settings) throws IOException {
		File file = new File(app.getFilesDir(), "test-settings.txt");
		// {base} in any line becomes the server's base address, and the contentURL line is that
		// address plus /method/.
		Files.write(file.toPath(), ("contentURL=" + server.baseUrl() + "/method/\n" + settings.replace("{base}", server.baseUrl()))
				.getBytes(StandardCharsets.UTF_8));
		// Settings then reads its values from this file, by absolute path.
		Settings.setLoadedSettingsFileName(file.getAbsolutePath());
	}

	/** The app's process ends and starts again, with what it saved; the server stays. */
	public void restartApp() {
		// The loader and the statics go before onCreate runs again, so the new process reuses none
		// of the old singletons; files on disk stay.
		ImageLoader.getInstance().destroy();
		resetStatics();
		app.onCreate();
	}

	/** Singletons of the app outlive one test's Application; a new process starts without them. */
	private static void resetStatics() {
		// Fields are named as strings, so renaming one in the app makes every run fail here with
		// an AssertionError.
		try {
			set(CustomRequestManager.class, "sInstance", null);
			set(MediaPlayerManager.class, "context", null);
			set(FavoritesManager.class, "favorites", null);
			set(FavoritesManager.class, "checkedPreferences", false);
			// listeners is emptied in place rather than replaced.
			FavoritesManager.listeners.clear();
			set(SessionStore.class, "twitterFactory", null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The target is null because every field here is static; the boolean field takes the boxed
		// false.
		field.set(null, value);
	}

	/** Stops the server; the image loader goes with the process, the next app starts its own. */
	public void stop() {
		server.stop();
		// loads still under way end here, and their callbacks reach this test's activities
		ImageLoader.getInstance().stop();
		try {
			// The real-time pause gives the loader's threads time to post their last callbacks.
			// idle runs them before the loader is destroyed.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		ImageLoader.getInstance().destroy();
	}

	/** Runs started services and the main looper until done says so (15 s at most). */
	public void runUntil(BooleanSupplier done) {
		// The limit is 15 s of real time, not of looper time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			Intent intent;
			// Robolectric only records startService calls. Each CustomService intent is run here
			// by building the service and starting it, while intents for other services are taken
			// off the queue and never run.
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				if (intent.getComponent().getClassName().equals(CustomService.class.getName())) {
					Robolectric.buildService(CustomService.class, intent).create().startCommand(0, ++startId);
					requests++;
				}
			}
			// Each round moves the looper clock 50 ms, so delayed messages fire in time order. The
			// real sleep below lets background threads deliver results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// done is checked only after one step of services and looper, so even a condition that
			// is already true gets one step.
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public StartActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, StartActivity.class);
		ActivityController<StartActivity> started = Robolectric.buildActivity(StartActivity.class, intent);
		controller = started;
		// setup runs create, start, postCreate, resume and visible, so the returned activity is
		// fully shown.
		return started.setup().get();
	}

	/** Launches the app and waits for the first page of the wall. */
	public MainSlideActivity main() {
		MainSlideActivity main = next(launch(), MainSlideActivity.class);
		// The wall counts as loaded once its adapter holds more than two items, headers and
		// footers included.
		runUntil(() -> wall().getCount() > 2);
		return main;
	}

	/** The requests that the activity still waits for. */
	@SuppressWarnings("unchecked")
	public static List<Request> requestsOf(DataDroidActivity activity) {
		try {
			// mRequestList is private to DataDroidActivity, and the live list is returned.
			Field field = DataDroidActivity.class.getDeclaredField("mRequestList");
			field.setAccessible(true);
			return (List<Request>) field.get(activity);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Pauses the activity launched last, runs its requests to their end, and resumes it. */
	public void finishRequestsWhilePaused(DataDroidActivity activity) {
		controller.pause();
		// The list is copied first, since the activity can change its own list while the requests
		// finish.
		List<Request> waiting = new ArrayList<Request>(requestsOf(activity));
		// Waits until the request manager reports none of those requests as still in progress.
		runUntil(() -> waiting.stream().noneMatch(CustomRequestManager.from(app)::isRequestInProgress));
		controller.resume();
	}

	/** The account that a VK login saved. */
	public void login(String token, long userId) {
		Account account = new Account(false);
		account.access_token = token;
		account.user_id = userId;
		account.save(app);
	}

	/** Waits for from to start an activity of the given type, and launches it. */
	public <T extends Activity> T next(Activity from, Class<T> type) {
		Intent[] started = new Intent[1];
		// The array lets the lambda keep the intent it polled. Each poll takes the intent off
		// Robolectric's queue.
		runUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Any other started activity fails the test with its class name.
		if (!started[0].getComponent().getClassName().equals(type.getName())) {
			fail("started " + started[0].getComponent().getClassName());
		}
		ActivityController<T> next = Robolectric.buildActivity(type, started[0]);
		controller = next;
		return next.setup().get();
	}

	/** The wall list of the main page. */
	public static ListView wall() {
		return wallPull().getRefreshableView();
	}

	public static PullToRefreshListView wallPull() {
		return (PullToRefreshListView) page().findViewById(R.id.pull_refresh_list);
	}

	/** What a pull of the list does: its refresh listener is called. */
	@SuppressWarnings("unchecked")
	public static void pull(PullToRefreshBase<ListView> list) {
		try {
			// The pull gesture itself is skipped: the listener the app registered is read from the
			// private field and called directly.
			Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			listener.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(list)).onRefresh(list);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The first view of the given type in the tree. */
	public static <T extends View> T find(View root, Class<T> type) {
		// The search is depth-first, with children in index order, and the root itself counts.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The view of the main page. */
	public static View page() {
		// The main page is whatever DataDroidActivity.notifyListener holds; it must be a Fragment
		// whose view exists.
		return ((Fragment) DataDroidActivity.notifyListener).getView();
	}

	/** What each row of a list shows: its visible texts, and "[N photos]" for a photo mosaic. */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Header and footer views are skipped, and each row is built fresh through the adapter
		// with no recycled view.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			// The leading separator is removed; for example, " | Hello | World" becomes "Hello |
			// World".
			rows.add(describe(list.getAdapter().getView(i, null, list)).replaceFirst("^ \\| ", ""));
		}
		return rows;
	}

	public static String describe(View view) {
		// Invisible and gone views add nothing, and neither do their children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			return text.length() == 0 ? "" : " | " + text;
		}
		// Photo rows are summed up by child count. For example, a firstImagesRow with 3 children
		// gives " | [3 photos]", and its children are not described.
		if (view.getId() == R.id.firstImagesRow || view.getId() == R.id.secondImagesRow) {
			int photos = ((ViewGroup) view).getChildCount();
			return photos == 0 ? "" : " | [" + photos + " photos]";
		}
		StringBuilder sb = new StringBuilder();
		// Other groups join their children's descriptions in order, and other leaf views add
		// nothing.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(describe(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
