/*
 * Exercises the store rows' download, pause, resume, stop and queue controls, with every .zip
 * request sent through a local HTTP proxy. slowZips installs a ProxySelector that sends only URLs
 * ending in .zip to the proxy. relay fetches the real file directly; for a request with no Range
 * header it writes half the body and then blocks on gate. This lets a test act while a download is
 * mid-file and then release it with gate.countDown(). Range requests, as sent on resume, get their
 * body in one piece. reset opens the gate, restores the earlier selector and closes the proxy
 * after each test.
 */
package com.dalterel.BookStore.InnoBookStore;

import static com.elletec.www.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dalterel.InnoService.DownloadService;
import com.elletec.www.AppDriver;
import com.elletec.www.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pause, resume, stop and the download queue, from the store rows' buttons. */
@RunWith(RobolectricTestRunner.class)
public class DownloadControlsTest {
	AppDriver driver = new AppDriver();
	/** Book zips go through this proxy; a whole-file answer stops halfway until the gate opens. */
	ServerSocket proxy;
	/**
	 * Volatile because relay threads read it while the test thread may swap in a fresh latch for a
	 * second download that stops halfway.
	 */
	volatile CountDownLatch gate = new CountDownLatch(1);
	/**
	 * Captured when the test instance is built, before slowZips replaces it, so reset can put it
	 * back.
	 */
	ProxySelector before = ProxySelector.getDefault();

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startBookServer();
	}

	@Before
	public void slowZips() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getLocalPort for the
		// ProxySelector.
		proxy = new ServerSocket(0);
		Thread accept = new Thread(() -> {
			// The loop ends when reset closes the socket: accept then throws and the thread
			// returns.
			while (!proxy.isClosed()) {
				try {
					Socket s = proxy.accept();
					// Each connection gets its own thread, so a relay held at the gate does not
					// block later requests.
					new Thread(() -> relay(s)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		// Daemon, so an accept thread still waiting cannot keep the JVM alive.
		accept.setDaemon(true);
		accept.start();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only paths ending in .zip go to the proxy; all other requests connect directly.
				return Collections.singletonList(uri.getPath() != null && uri.getPath().endsWith(".zip")
					? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxy.getLocalPort())) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	void relay(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			String url = null, range = null;
			for (String line; !(line = readLine(in)).isEmpty();) {
				if (url == null) {
					url = line.split(" ")[1];
				} else if (line.toLowerCase().startsWith("range:")) {
					// substring(6) drops the six characters of "range:", keeping a value such as
					// "bytes=500-".
					range = line.substring(6).trim();
				}
			}
			// NO_PROXY is needed here, or this fetch of a .zip would be routed back into the proxy
			// itself.
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
			if (range != null) {
				c.setRequestProperty("Range", range);
			}
			// The whole body is read first so the Content-Length sent back is exact.
			byte[] body = c.getInputStream().readAllBytes();
			// Connection: close makes each request use its own socket, which matches the
			// one-request-per-relay loop.
			StringBuilder head = new StringBuilder("HTTP/1.1 " + c.getResponseCode() + " X\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n");
			if (c.getHeaderField("Content-Range") != null) {
				// Passes the server's Content-Range through, so a resumed download learns which
				// bytes it received.
				head.append("Content-Range: ").append(c.getHeaderField("Content-Range")).append("\r\n");
			}
			OutputStream out = socket.getOutputStream();
			out.write(head.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
			// Only a full-file request is split. For a 1000-byte zip, bytes 0-499 go out, then the
			// thread waits. A range request has half = 0 and is sent whole.
			int half = range == null ? body.length / 2 : 0;
			out.write(body, 0, half);
			out.flush();
			if (half > 0) {
				// Waits at most 20 seconds, so a test that never opens the gate cannot hold the
				// relay forever.
				gate.await(20, TimeUnit.SECONDS);
			}
			out.write(body, half, body.length - half);
			out.flush();
		} catch (Exception e) {
			// the app hung up (it asked for the size only)
		}
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Reads one byte at a time up to LF and drops CR, so "Range: x\r\n" gives "Range: x". At
		// end of stream it returns what was read, possibly "", which also ends the header loop.
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') {
				b.write(c);
			}
		}
		return b.toString("US-ASCII");
	}

	@After
	public void reset() throws Exception {
		// Releases any relay still held at the gate before the proxy socket is closed.
		gate.countDown();
		ProxySelector.setDefault(before);
		proxy.close();
	}


	StoreTabsPagerActivity startStore() throws Exception {
		StoreTabsPagerActivity store = driver.start(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), StoreTabsPagerActivity.class)));
		// The store counts as ready once the "Happy Frog" title appears.
		driver.waitFor(() -> find(store.getWindow().getDecorView(), "Happy Frog") != null, 10000);
		return store;
	}

	/** The store row that shows the title (the view that holds its download button). */
	static View row(StoreTabsPagerActivity store, String title) {
		View v = find(store.getWindow().getDecorView(), title);
		// Climbs from the title's view through its parents until one contains the download button.
		while (v.findViewById(R.id.downloadbk) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	static String shown(View row, int id) {
		View v = row.findViewById(id);
		// Returns null for a hidden view, so asserts can tell a hidden button apart from its text.
		return v.isShown() ? ((TextView) v).getText().toString() : null;
	}

	static File zip(String id) {
		// The archive path is external storage/Dalterel/<package name>/<id>.zip; the unpacked book
		// folder sits beside it.
		return new File(Environment.getExternalStorageDirectory(), "Dalterel/" + RuntimeEnvironment.getApplication().getPackageName() + "/" + id + ".zip");
	}

	View nav(StoreTabsPagerActivity store, int id) {
		return store.getSupportActionBar().getCustomView().findViewById(id);
	}

	/** Taps the shelf's download cell for the book and answers its dialog with the given button. */
	void shelfDialog(StoreTabsPagerActivity store, int button) throws Exception {
		nav(store, R.id.bookShelfBtn).performClick();
		driver.run(200);
		android.widget.GridView grid = (android.widget.GridView) store.findViewById(R.id.GridView01);
		// Clicks the first shelf cell, which is the book being downloaded.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// The cell opens an AlertDialog. In the tests below, the negative button pauses the
		// download and the positive one stops it.
		android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		ask.getButton(button).performClick();
		// Goes back to the store front so the rows can be read again.
		nav(store, R.id.storeFrontBtn).performClick();
		driver.run(100);
	}

	@Test
	public void pausedDownloadResumesWhereItStoppedAndAStoppedOneIsDropped() throws Exception {
		StoreTabsPagerActivity store = startStore();
		String frog = "com.dalterel.book.happyfrog";
		row(store, "Happy Frog").findViewById(R.id.downloadbk).performClick();
		// Waits for the first half to reach the file; the relay holds the rest at the gate.
		driver.waitFor(() -> zip(frog).length() > 0, 5000);
		long half = zip(frog).length();
		shelfDialog(store, android.content.DialogInterface.BUTTON_NEGATIVE);
		// The relay now sends the rest, but the paused download must not write it, so the file
		// size stays at half.
		gate.countDown();
		driver.waitFor(() -> "Resume".equals(shown(row(store, "Happy Frog"), R.id.resumedownload)), 5000);
		assertEquals(half, zip(frog).length());
		assertEquals("Stop", shown(row(store, "Happy Frog"), R.id.stopdownload));

		// Resuming sends a Range request, which the relay answers in full at once, so the book
		// finishes and is unpacked.
		row(store, "Happy Frog").findViewById(R.id.resumedownload).performClick();
		driver.waitFor(() -> "Open".equals(shown(row(store, "Happy Frog"), R.id.downloadbk)), 5000);
		// Once the book is unpacked the zip is deleted, and the manifest shows the folder was
		// extracted.
		assertFalse(zip(frog).exists());
		assertTrue(new File(zip(frog).getParentFile(), frog + "/" + frog + "_Manifest.plist").exists());

		// A new, closed gate makes the second book's relay stop halfway too.
		gate = new CountDownLatch(1);
		String dance = "com.dalterel.book.dance";
		row(store, "Dancing Shapes").findViewById(R.id.downloadbk).performClick();
		driver.waitFor(() -> zip(dance).length() > 0, 5000);
		shelfDialog(store, android.content.DialogInterface.BUTTON_POSITIVE);
		gate.countDown();
		// Stopping deletes the partial zip and empties the service's list of queued links.
		driver.waitFor(() -> !zip(dance).exists() && DownloadService.downloadLinkListed.isEmpty(), 5000);
		driver.run(300);
		assertEquals("Free", shown(row(store, "Dancing Shapes"), R.id.downloadbk));
		assertFalse(new File(zip(frog).getParentFile(), dance).exists());
	}

	@Test
	public void secondDownloadWaitsInTheQueueAndStartsAfterTheFirst() throws Exception {
		StoreTabsPagerActivity store = startStore();
		String frog = "com.dalterel.book.happyfrog", dance = "com.dalterel.book.dance";
		row(store, "Happy Frog").findViewById(R.id.downloadbk).performClick();
		driver.waitFor(() -> zip(frog).length() > 0, 5000);

		// While the first runs, the second waits; taking it out of the queue drops its place-holder.
		row(store, "Dancing Shapes").findViewById(R.id.downloadbk).performClick();
		driver.run(200);
		// The queued row shows Waiting… with its button disabled, and an empty .zip placeholder
		// already exists.
		assertEquals("Waiting…", shown(row(store, "Dancing Shapes"), R.id.downloadbk));
		assertFalse(row(store, "Dancing Shapes").findViewById(R.id.downloadbk).isEnabled());
		assertTrue(zip(dance).exists());
		assertEquals(0, zip(dance).length());
		row(store, "Dancing Shapes").findViewById(R.id.stopqueuedownload).performClick();
		driver.run(200);
		assertEquals("Free", shown(row(store, "Dancing Shapes"), R.id.downloadbk));
		assertFalse(zip(dance).exists());
		// Only the running download is still listed once the queued one is taken out.
		assertEquals(1, DownloadService.downloadLinkListed.size());
		row(store, "Dancing Shapes").findViewById(R.id.downloadbk).performClick();
		driver.run(200);
		// Tapping again puts the second book back in the queue behind the first.
		assertEquals(2, DownloadService.downloadLinkListed.size());
		assertFalse(new File(zip(frog).getParentFile(), dance).exists());
		// Releasing the first book lets both finish in turn; each ends up unpacked and the queue
		// is empty.
		gate.countDown();
		driver.waitFor(() -> "Open".equals(shown(row(store, "Dancing Shapes"), R.id.downloadbk)) && "Open".equals(shown(row(store, "Happy Frog"), R.id.downloadbk)), 8000);
		assertTrue(new File(zip(frog).getParentFile(), dance + "/Customization.xml").exists());
		assertTrue(new File(zip(frog).getParentFile(), frog + "/" + frog + "_Manifest.plist").exists());
		assertTrue(DownloadService.downloadLinkListed.isEmpty());
	}
}
