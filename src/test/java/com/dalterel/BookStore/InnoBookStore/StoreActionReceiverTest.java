/*
 * Starts StoreActionReceiver with VIEW intents and checks where each link leads. A book-id link
 * opens a book dialog filled from the book server. A store link with no id starts the splash
 * screen and finishes the receiver. Failed lookups end in a toast. link() pins the intent to the
 * receiver class, so only the data URI decides the path. The last test swaps the static lookup URL
 * for a local socket and restores it in finally.
 */
package com.dalterel.BookStore.InnoBookStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.dalterel.Api.Api;
import com.elletec.www.AppDriver;
import com.elletec.www.R;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreActionReceiverTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startBookServer();
	}

	private static Intent link(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(RuntimeEnvironment.getApplication(), StoreActionReceiver.class);
	}

	@Test
	public void bookLinkShowsThatBook() throws Exception {
		AppDriver driver = new AppDriver();
		// the book was downloaded in an earlier run
		File book = new File(Environment.getExternalStorageDirectory(), "Dalterel/com.elletec.www/com.dalterel.book.happyfrog");
		// mkdirs returns false when the folder already exists, so leftover files from another run
		// also fail this assert.
		assertTrue(book.mkdirs());
		assertTrue(new File(book, "com.dalterel.book.happyfrog_Manifest.plist").createNewFile());
		StoreActionReceiver receiver = driver.start(link("innopagestore://id=com.dalterel.book.happyfrog"));
		// The dialog fragment is added before the book data arrives; waitUntil then polls the
		// static book object for up to 5 s.
		assertTrue(receiver.newFragment.isAdded());
		StoreScreens.waitUntil(driver, () -> BookDetailDialogFragment.mOPDSBookObject != null, 5000);
		assertEquals("Happy Frog", BookDetailDialogFragment.mOPDSBookObject.title);
		assertTrue(receiver.newFragment.isAdded());
		// shown as on the shelf
		assertEquals(4, BookDetailDialogFragment.mOPDSBookObject.getBookStatus(receiver));
	}

	@Test
	public void storeLinkOpensTheSplashAndUnknownBookIsReported() throws Exception {
		AppDriver driver = new AppDriver();
		StoreActionReceiver receiver = driver.start(link("http://localhost:8089/share"));
		// The next activity is read from the application, where the receiver started it, and the
		// receiver finishes itself.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImageSplashActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(receiver.isFinishing());

		StoreActionReceiver unknown = driver.start(link("http://localhost:8089/share?id=no.such.book"));
		StoreScreens.waitUntil(driver, () -> ShadowToast.getTextOfLatestToast() != null, 5000);
		// The server does not know this id, so the networkError string shows and no dialog
		// fragment is added.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.networkError), ShadowToast.getTextOfLatestToast());
		assertTrue(!unknown.newFragment.isAdded());
		// The static book object stays null in this case.
		assertNull(BookDetailDialogFragment.mOPDSBookObject);
	}

	@Test
	public void bookDialogTurnsWithTheScreenAndAFailedLookupEndsAfterTheUserLeft() throws Exception {
		AppDriver driver = new AppDriver();
		driver.start(link("innopagestore://id=com.dalterel.book.happyfrog"));
		// the screen turns while the book loads: one dialog, which the book fills
		StoreActionReceiver turned = (StoreActionReceiver) driver.activities.get(0).recreate().get();
		// The title must appear in the dialog of the recreated activity; counting distinct dialogs
		// that are showing proves the old dialog did not stay up beside it.
		StoreScreens.waitUntil(driver, () -> AppDriver.find(turned.newFragment.getDialog().getWindow().getDecorView(), "Happy Frog") != null, 5000);
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).distinct().count());

		// the user leaves the screen while the lookup waits on a slow network, which then fails
		ShadowToast.reset();
		// Kept so the finally block can restore the static lookup URL for other tests.
		String lookup = Api.findingLinkByBookPackageId;
		try (ServerSocket slow = new ServerSocket(0)) {
			// accept waits at most 10 s for the app's request before throwing.
			slow.setSoTimeout(10000);
			// Port 0 gave a free port; the app's lookup now reaches this socket, which accepts the
			// connection but never answers.
			Api.findingLinkByBookPackageId = "http://localhost:" + slow.getLocalPort() + "/?restore_id=";
			StoreActionReceiver left = driver.start(link("innopagestore://id=com.dalterel.book.happyfrog"));
			Socket asked = slow.accept();
			// The activity is paused, its state saved and then stopped before the socket closes,
			// so the lookup fails only after the user has left.
			driver.activities.get(1).pause().saveInstanceState(new Bundle()).stop();
			asked.close();
			slow.close();
			StoreScreens.waitUntil(driver, () -> ShadowToast.getTextOfLatestToast() != null, 5000);
			// Even after the user left, the failure shows the linkError toast and the dialog
			// fragment is not added.
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.linkError), ShadowToast.getTextOfLatestToast());
			assertTrue(!left.newFragment.isAdded());
		} finally {
			Api.findingLinkByBookPackageId = lookup;
		}
	}
}
