package com.dalterel.InnoBook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.dalterel.BookStore.Helper.OPDSFunction;
import com.elletec.www.AppDriver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.velmelio.VelmeLio;

/**
 * AppDriver for the readers: gets a server book onto the SD card as the download service does
 * (zip into <ext>/Dalterel/<pkg>/, then OPDSFunction.unzipFileAndDeleteFile), opens it through
 * OPDSFunction.openBook, and plays Android's part for startActivityForResult: the caller is paused
 * while the started screen runs and gets its result (then is resumed) when that screen finishes.
 */
public class ReaderDriver extends AppDriver {
	final Activity host;
	final Map<Activity, Activity> parent = new HashMap<>();
	final Map<Activity, Integer> requestCode = new HashMap<>();
	final Map<Activity, ActivityController<? extends Activity>> controllerOf = new HashMap<>();
	/** Intents for other apps (no component), newest last. */
	public final List<Intent> external = new ArrayList<>();

	public ReaderDriver() throws Exception {
		AppDriver.startBookServer();
		// The store made its shelf folder when the app was first started.
		File ext = Environment.getExternalStorageDirectory();
		new File(ext, "Dalterel/" + RuntimeEnvironment.getApplication().getPackageName()).mkdirs();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Downloads /book/<id>.zip from the book server and unpacks it the way DownloadService does. */
	public String install(String id) throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		String zip = Environment.getExternalStorageDirectory() + "/Dalterel/" + pkg + "/" + id + ".zip";
		String out = Environment.getExternalStorageDirectory() + "/Dalterel/" + pkg + "/" + id + "/";
		new File(out).mkdirs();
		try (InputStream in = new URL("http://localhost:8089/book/" + id + ".zip").openStream();
				OutputStream o = new FileOutputStream(zip)) {
			in.transferTo(o);
		}
		OPDSFunction.unzipFileAndDeleteFile(zip, out, id);
		return out;
	}

	/** Installs the book and opens it as the shelf does (path under <ext>/Dalterel/<pkg>/). */
	public void open(String id) throws Exception {
		install(id);
		reopen(id);
	}

	/** Opens an installed book as the shelf does; a tap on the cover splash closes it. */
	public void reopen(String id) throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		OPDSFunction.openBook(host, id, Environment.getExternalStorageDirectory().toString() + "/Dalterel/" + pkg + "/" + id, 0);
		runUntil(() -> top() instanceof Splash || top() instanceof VelmeLio);
		if (top() instanceof Splash) {
			top().findViewById(com.elletec.www.R.id.text).performClick();
			run(200);
		}
	}

	@Override
	public <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		T a = super.start(intent);
		controllerOf.put(a, activities.get(activities.size() - 1));
		return a;
	}

	/** GlobalVariable.bookPathNow: the open book's folder, with a trailing "/". */
	public static String bookPath() {
		return GlobalVariable.bookPathNow;
	}

	/** Clicks a row of a list as a tap does. */
	public static void tapRow(ListView list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
	}

	/** Runs the app until the condition holds (at most 10 s). */
	public void runUntil(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			run(50);
	}

	/** Runs the main looper in step with the clock, starting screens and handing back results. */
	@Override
	public void run(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			step();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	void step() throws Exception {
		boolean again = true;
		while (again) {
			again = false;
			ShadowActivity.IntentForResult next;
			while ((next = shadowOf(host).getNextStartedActivityForResult()) != null) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next.intent.getComponent() == null) {
					external.add(next.intent);
					continue;
				}
				Activity caller = top();
				if (caller != null && !caller.isFinishing())
					controllerOf.get(caller).pause();
				Activity child = start(next.intent);
				parent.put(child, caller);
				requestCode.put(child, next.requestCode);
				again = true;
			}
			for (Activity child : new ArrayList<>(parent.keySet())) {
				if (!child.isFinishing())
					continue;
				Activity caller = parent.remove(child);
				int code = requestCode.remove(child);
				controllerOf.get(child).pause();
				if (caller == null || caller.isFinishing())
					continue;
				if (code >= 0)
					shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
				if (top() == caller)
					controllerOf.get(caller).resume();
				again = true;
			}
		}
	}
}
