/*
 * Under the xlarge-land qualifiers, the store shows a book's detail in a BookDetailDialogFragment
 * tagged "dialog" on top of itself, not in a new activity. startStore opens the store and waits
 * for a known book row. dialog returns the dialog's decor view only while it is showing, and
 * button returns a control's text only while it is shown, so both can be polled with waitFor. One
 * test taps a row and downloads the book from its dialog. The other opens an animated book, sends
 * the command that closes it and asks for another book's detail, then resumes the store and
 * expects that detail.
 */
package com.dalterel.BookStore.InnoBookStore;

import static com.elletec.www.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.InnoAnimationBook.InnoAnimationBook;
import com.elletec.www.AppDriver;
import com.elletec.www.R;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Book detail as a dialog over the store on a tablet, and the detail that follows an animated book's close. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletBookDetailTest {
	/**
	 * JUnit creates a new instance for each test method, so every test gets a fresh driver through
	 * this initializer.
	 */
	AppDriver driver = new AppDriver();

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startBookServer();
	}



	StoreTabsPagerActivity startStore() throws Exception {
		StoreTabsPagerActivity store = driver.start(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), StoreTabsPagerActivity.class)));
		// The row text "Dancing Shapes" shows the store list has loaded from the server.
		driver.waitFor(() -> find(store.getWindow().getDecorView(), "Dancing Shapes") != null, 10000);
		return store;
	}

	static View dialog(StoreTabsPagerActivity store) {
		BookDetailDialogFragment f = (BookDetailDialogFragment) store.getSupportFragmentManager().findFragmentByTag("dialog");
		// Returns null when there is no fragment, the fragment has no dialog yet, or the dialog is
		// hidden, so pollers can call this repeatedly without a null check.
		return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getDialog().getWindow().getDecorView();
	}

	static String button(View root, int id) {
		View v = root.findViewById(id);
		// Null for a hidden control lets callers compare with "Free" or "Open" and keep waiting
		// while it is not shown.
		return v.isShown() ? ((TextView) v).getText().toString() : null;
	}

	@Test
	public void storeRowOpensTheDetailDialogWhoseButtonDownloadsTheBook() throws Exception {
		StoreTabsPagerActivity store = startStore();
		BookDetailDownloadTest.tapRow(store.getWindow().getDecorView(), "Dancing Shapes");
		driver.waitFor(() -> dialog(store) != null && find(dialog(store), "La Luna") != null, 5000);
		// On a tablet the detail is a dialog, so the store is still the top activity.
		assertTrue(driver.top() == store);
		View root = dialog(store);
		assertNotNull(find(root, "Tom Reed"));
		assertNotNull(find(root, "Shapes that move and dance: an animation book."));
		// The button reads "Free" before the download and "Open" once the book's files are in
		// place.
		driver.waitFor(() -> "Free".equals(button(root, R.id.downloadbkThumbnail)), 3000);

		root.findViewById(R.id.downloadbkThumbnail).performClick();
		driver.waitFor(() -> "Open".equals(button(root, R.id.downloadbkThumbnail)), 10000);
		File shelf = new File(Environment.getExternalStorageDirectory(), "Dalterel/" + store.getPackageName());
		assertTrue(new File(shelf, "com.dalterel.book.dance/Customization.xml").exists());
	}

	@Test
	public void closingAnAnimatedBookFromItsPageOpensThatBooksDetail() throws Exception {
		StoreTabsPagerActivity store = startStore();
		// The store's controller is kept so its lifecycle can be moved by hand: paused and stopped
		// while the book covers it, then restarted and resumed.
		ActivityController<?> storeController = driver.activities.get(0);
		String path = Environment.getExternalStorageDirectory() + "/dalterel/" + store.getPackageName() + "/com.dalterel.book.dance";
		OPDSFunction.openBook(store, "com.dalterel.book.dance", path, 1);
		storeController.pause().stop();
		driver.waitFor(() -> driver.top() instanceof InnoAnimationBook, 3000);
		InnoAnimationBook book = (InnoAnimationBook) driver.top();
		driver.run(100);

		// The page's script closes the book and asks for the detail of the book it names.
		InnoAnimationBook.showDialog(book, "com.dalterel.book.luna", "closeBookAndOpenBookDetail");
		driver.run(100);
		// Tears down the newest activity the driver holds, then finishes the book, before the
		// store comes back.
		driver.activities.get(driver.activities.size() - 1).pause().stop().destroy();
		book.finish();
		// Resuming the store is what makes it act on the close command. The checks below expect
		// the named book's detail, no toast, and the closeBookAndOpenBookDetail flag cleared to
		// false.
		storeController.restart().resume();

		driver.waitFor(() -> dialog(store) != null && find(dialog(store), "La Luna") != null, 5000);
		assertNotNull(find(dialog(store), "Lucía Ruiz"));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(false, android.preference.PreferenceManager.getDefaultSharedPreferences(store).getBoolean("closeBookAndOpenBookDetail", true));
	}
}
