package com.dalterel.BookStore.InnoBookStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.elletec.www.AppDriver;
import com.elletec.www.R;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		assertTrue(book.mkdirs());
		assertTrue(new File(book, "com.dalterel.book.happyfrog_Manifest.plist").createNewFile());
		StoreActionReceiver receiver = driver.start(link("innopagestore://id=com.dalterel.book.happyfrog"));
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
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImageSplashActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(receiver.isFinishing());

		StoreActionReceiver unknown = driver.start(link("http://localhost:8089/share?id=no.such.book"));
		StoreScreens.waitUntil(driver, () -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.networkError), ShadowToast.getTextOfLatestToast());
		assertTrue(!unknown.newFragment.isAdded());
		assertNull(BookDetailDialogFragment.mOPDSBookObject);
	}
}
