package com.elletec.www;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.dalterel.Api.Api;
import com.dalterel.BookStore.Class.BookShelfInfo;
import com.dalterel.BookStore.InnoBookStore.BookDetailDialogFragment;
import com.dalterel.BookStore.InnoBookStore.BookShelfFragment;
import com.dalterel.BookStore.InnoBookStore.StoreFrontListAdapter;
import com.dalterel.InnoService.DownloadService;
import com.dalterel.InnoService.DownloadStatusReceiver;
import com.dalterel.InnoSetting.GeneralSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays Android's part for the app under Robolectric: starts the activities and services that the
 * app asks for with its own intents (a running service gets each further start as another
 * onStartCommand), runs the main looper in step with the clock while the app's
 * threads work, and writes what a screen shows (PNG and texts) to target/screens/.
 */
public class AppDriver {
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	/** The running services, one object per class, as Android keeps them; and the last start id handed on. */
	private final Map<Class<? extends Service>, Service> services = new HashMap<>();
	private int startId;

	/**
	 * The device has its SD card mounted, with 1 GiB free and the shelf folder the store made when
	 * the app was first started. The app starts as a new process: Robolectric keeps the statics of
	 * earlier tests, so once the download threads of an earlier test have ended, those the app
	 * changes as it runs are set back to their first values.
	 */
	public AppDriver() {
		awaitEarlierDownloads();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
		new File(Environment.getExternalStorageDirectory(), "Dalterel/" + RuntimeEnvironment.getApplication().getPackageName()).mkdirs();
		GeneralSetting.forceLandscape = false;
		Api.serverLanguage = "&book_language=zh-cn";
		Api.ageAPI = "";
		DownloadService.downloadLinkListed.clear();
		DownloadService.serviceInHold = false;
		DownloadService.serviceState = false;
		DownloadService.setPause(false, "");
		DownloadStatusReceiver.innoBookDetailFragmentReceiver = null;
		DownloadStatusReceiver.innoBookShelfFragmentReceiver = null;
		DownloadStatusReceiver.innoBookShelfListFragmentReceiver = null;
		DownloadStatusReceiver.searchFragmentReceiver = null;
		DownloadStatusReceiver.innoStoreFrontFragmentReceiver.clear();
		BookShelfInfo.mBookShelfInfo = new ArrayList<>();
		BookShelfFragment.mAllBookshelfObjects = null;
		BookDetailDialogFragment.mOPDSBookObject = null;
		StoreFrontListAdapter.isBuying = false;
		StoreFrontListAdapter.showingDialog = false;
	}

	/** Waits (20 s at most) until no thread of DownloadService is at work; one that only waits for messages is done. */
	private static void awaitEarlierDownloads() {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().values().stream().anyMatch(AppDriver::downloading)) {
			LockSupport.parkNanos(50_000_000);
		}
	}

	private static boolean downloading(StackTraceElement[] stack) {
		return Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(DownloadService.class.getName() + "$"))
				&& Arrays.stream(stack).noneMatch(f -> f.getClassName().equals(Looper.class.getName()) && f.getMethodName().equals("loop"));
	}

	/** Starts the stand-in book server (stubs/bookserver) unless something already listens on its port. */
	public static void startBookServer() throws Exception {
		if (listening()) {
			return;
		}
		Process server = new ProcessBuilder("python3", "stubs/bookserver/server.py").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 100 && !listening(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket("localhost", 8089)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// Android turns the screen for an activity whose manifest entry asks for landscape.
		if (orientation(intent) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			RuntimeEnvironment.setQualifiers("+land");
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		activities.add(controller);
		@SuppressWarnings("unchecked")
		T activity = (T) controller.get();
		return activity;
	}

	private static int orientation(Intent intent) {
		try {
			return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation;
		} catch (PackageManager.NameNotFoundException e) {
			return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}
	}

	/**
	 * Runs the app for about the given time, starting what it asks for. As on Android, a service
	 * that the app starts gets its start before the messages that come after it.
	 */
	public void run(long millis) throws Exception {
		ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			long until = SystemClock.uptimeMillis() + 50;
			Duration next;
			while (!(next = main.getNextScheduledTaskTime()).isZero() && next.toMillis() <= until) {
				main.runOneTask();
				startServices(app);
			}
			main.idleFor(Duration.ofMillis(Math.max(0, until - SystemClock.uptimeMillis())));
			Intent started;
			while ((started = app.getNextStartedActivity()) != null) {
				if (started.getComponent() != null && started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
					start(started);
				}
			}
			startServices(app);
		}
	}

	private void startServices(ShadowApplication app) throws ClassNotFoundException {
		Intent next;
		while ((next = app.getNextStartedService()) != null) {
			if (next.getComponent() != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
				Service service = services.get(type);
				if (service == null || shadowOf(service).isStoppedBySelf()) {
					service = Robolectric.buildService(type, next).get();
					service.onCreate();
					services.put(type, service);
				}
				service.onStartCommand(next, 0, ++startId);
			}
		}
	}

	/** Runs the app until the condition holds; fails when it does not hold within the time. */
	public void waitFor(BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			run(100);
		}
		assertTrue("condition not met in " + millis + " ms", condition.getAsBoolean());
	}

	/** The shown TextView whose text is the given one. */
	public static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the middle of the view where it is laid out, as a finger does: the window hands the touch to what lies there. */
	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The options menu as the window builds and prepares it for the activity. */
	public static MenuBuilder menu(Activity activity) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** The newest activity that has not finished. */
	public Activity top() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i).get();
			if (!a.isFinishing()) {
				return a;
			}
		}
		return null;
	}

	/** The texts of the shown TextViews (buttons included), in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Writes target/screens/NAME.png and NAME.txt for the activity's window. */
	public static void writeScreen(Activity activity, String name) throws IOException {
		File dir = new File("target/screens");
		dir.mkdirs();
		View root = activity.getWindow().getDecorView().getRootView();
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Files.write(new File(dir, name + ".txt").toPath(), String.join("\n", texts(root)).getBytes(StandardCharsets.UTF_8));
	}
}
