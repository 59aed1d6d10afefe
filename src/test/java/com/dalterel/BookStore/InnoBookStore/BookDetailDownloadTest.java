/*
 * Robolectric tests that drive the store, book detail, search and shelf screens against the book
 * server AppDriver starts once for the class. Each test reaches a screen through driver.start or
 * by tapping a row. It then polls with driver.waitFor until the background loading, downloading
 * and unpacking show up in the views, in the shelf folder under external storage or in the default
 * shared preferences. The text of the download and sample buttons, read through button(), stands
 * for a book's state: "Free", "Download", "Open", "Try" or "Open Sample". Books land in
 * shelfDir(), one folder per package id, and the shelf screen is reached through the bookShelfBtn
 * in the store's action bar.
 */
package com.dalterel.BookStore.InnoBookStore;

import static com.elletec.www.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalterel.Api.Api;
import com.dalterel.BookStore.Class.BookShelfInfo;
import com.dalterel.BookStore.Helper.InnoStoreFunction;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.BookStore.OPDS.OPDSBookObject;
import com.dalterel.InnoService.DownloadService;
import com.elletec.www.AppDriver;
import com.elletec.www.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Book detail on a phone, downloads into the book folder, and the shelf that then shows the book. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailDownloadTest {
	/**
	 * JUnit makes a new instance for each test method, so state kept in this driver's own fields
	 * is not carried from one test to the next.
	 */
	AppDriver driver = new AppDriver();

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startBookServer();
	}


	/**
	 * Each downloaded book is unpacked into a subfolder named by its package id, e.g.
	 * shelfDir()/com.dalterel.book.dance; the tests check files there to confirm a download
	 * finished or a delete took effect.
	 */
	static File shelfDir() {
		return new File(Environment.getExternalStorageDirectory(), "Dalterel/" + RuntimeEnvironment.getApplication().getPackageName());
	}

	/**
	 * The store counts as ready once "Dancing Shapes" is in its view tree, waiting up to 10000 ms.
	 * Tests keep the returned activity to open the shelf through its action bar later.
	 */
	StoreTabsPagerActivity startStore() throws Exception {
		StoreTabsPagerActivity store = driver.start(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), StoreTabsPagerActivity.class)));
		driver.waitFor(() -> find(store.getWindow().getDecorView(), "Dancing Shapes") != null, 10000);
		return store;
	}



	/** Taps the store row that shows the text, as a user does (the row's click listener). */
	static void tapRow(View root, String text) {
		// If no view shows the text, v is null and the next line throws a NullPointerException,
		// which fails the test.
		View v = find(root, text);
		// The view holding the text usually has no listener of its own, so the loop climbs to the
		// first ancestor that has one, which is the row.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/**
	 * Done only when the top activity is the detail screen and its "You may also like" text has
	 * appeared, so the detail data has loaded.
	 */
	BookDetailFragmentActivity openDetailFromStore(StoreTabsPagerActivity store, String title) throws Exception {
		tapRow(store.getWindow().getDecorView(), title);
		driver.waitFor(() -> driver.top() instanceof BookDetailFragmentActivity && find(driver.top().getWindow().getDecorView(), "You may also like") != null, 10000);
		return (BookDetailFragmentActivity) driver.top();
	}

	/**
	 * isShown is true only when the view and all its ancestors are visible, so a hidden button
	 * gives null. A waitFor on a button text therefore also waits for the button to be shown. The
	 * cast holds for a Button, which is a TextView.
	 */
	static String button(Activity a, int id) {
		View v = a.findViewById(id);
		return v.isShown() ? ((TextView) v).getText().toString() : null;
	}

	/**
	 * Follows a free book from the store row through download and unpacking to the shelf and the
	 * reader.
	 */
	@Test
	public void freeBookFromTheStoreDownloadsUnpacksAndOpensFromTheShelf() throws Exception {
		StoreTabsPagerActivity store = startStore();
		BookDetailFragmentActivity detail = openDetailFromStore(store, "Dancing Shapes");
		View root = detail.getWindow().getDecorView();
		assertNotNull(find(root, "Tom Reed"));
		// The read count has no fixed number, so only its form is checked, e.g. "12 reads".
		assertTrue(AppDriver.texts(root).stream().anyMatch(t -> t.matches("\\d+ reads")));
		driver.waitFor(() -> find(root, "La Luna") != null, 10000);
		driver.waitFor(() -> "Free".equals(button(detail, R.id.downloadbkThumbnail)), 10000);

		// "Open" replaces "Free" once the download ends. The unpacked folder then holds
		// Customization.xml and the zip is gone.
		detail.findViewById(R.id.downloadbkThumbnail).performClick();
		File book = new File(shelfDir(), "com.dalterel.book.dance");
		driver.waitFor(() -> "Open".equals(button(detail, R.id.downloadbkThumbnail)), 10000);
		assertTrue(new File(book, "Customization.xml").exists());
		assertFalse(new File(shelfDir(), "com.dalterel.book.dance.zip").exists());

		// Closing the detail and running the looper for 300 ms brings the store back before its
		// shelf button is tapped.
		detail.finish();
		driver.run(300);
		AppDriver.tap(store.getSupportActionBar().getCustomView().findViewById(R.id.bookShelfBtn));
		driver.run(300);
		GridView grid = (GridView) store.findViewById(R.id.GridView01);
		assertTrue(grid.isShown());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("com.dalterel.book.dance", ((BookShelfInfo) grid.getAdapter().getItem(0)).getBookPackageId());
		// A newly downloaded book shows the red ribbon on the shelf. Opening it sets
		// "com.dalterel.book.dance.RedRibbon" to false, which is checked after the click.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.redBibbonLayout).getVisibility());

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// The click starts the animation book reader, and its "resourcePath" extra is the book's
		// folder.
		Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.dalterel.InnoAnimationBook.InnoAnimationBook", reader.getComponent().getClassName());
		assertEquals(book.getPath(), reader.getStringExtra("resourcePath"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(store).getBoolean("com.dalterel.book.dance.RedRibbon", true));
	}

	/**
	 * Builds the book object by parsing the catalog feed filtered to one package id. It then
	 * starts the detail screen with it directly, without going through the store list, and waits
	 * until the download button is shown.
	 */
	BookDetailFragmentActivity openDetail(String bookPackageId) throws Exception {
		OPDSBookObject bbo = OPDSFunction.parseXml(Api.weblink + "&restore_id=" + bookPackageId + Api.deviceFilter).bookObjects.get(0);
		BookDetailFragmentActivity detail = driver.start(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), BookDetailFragmentActivity.class)).putExtra("book_object", bbo));
		driver.waitFor(() -> button(detail, R.id.downloadbkThumbnail) != null, 10000);
		return detail;
	}

	@Test
	public void paidBookStaysLockedWhileItsSampleDownloadsAndOpensWithinTheTryLimit() throws Exception {
		StoreTabsPagerActivity store = startStore();
		BookDetailFragmentActivity detail = openDetail("com.dalterel.book.sleepybear");
		assertEquals("Download", button(detail, R.id.downloadbkThumbnail));
		assertEquals("Try", button(detail, R.id.getSample));

		// Billing answers unpaid: the paid book starts no download.
		detail.findViewById(R.id.downloadbkThumbnail).performClick();
		driver.run(300);
		// No service start is recorded and DownloadService's link list stays empty, so nothing was
		// queued for the unpaid book.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		assertTrue(DownloadService.downloadLinkListed.isEmpty());
		assertFalse(new File(shelfDir(), "com.dalterel.book.sleepybear").exists());

		detail.findViewById(R.id.getSample).performClick();
		driver.waitFor(() -> "Open Sample".equals(button(detail, R.id.getSample)), 10000);
		String sample = "com.dalterel.book.sleepybear.sample";
		assertTrue(new File(shelfDir(), sample + "/" + sample + "_Manifest.plist").exists());
		assertFalse(new File(shelfDir(), "com.dalterel.book.sleepybear").exists());
		// This passes when the button is hidden and when it reads "Download"; only any other text
		// fails it.
		assertEquals("Download", button(detail, R.id.downloadbkThumbnail) == null ? "Download" : button(detail, R.id.downloadbkThumbnail));

		// Opening the sample counts one try and sends the static (jpg) reader intent.
		detail.findViewById(R.id.getSample).performClick();
		// The try count in the message comes from "<sample id>.TrySampleBookCount", which is still
		// 0 here. Idling the main looper after the positive button runs the posted work that
		// starts the reader.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("You have downloaded 0 of 5 sample books. Download this sample?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.dalterel.InnoBook.JPG.TOC", reader.getComponent().getClassName());
		// One accepted opening raises the stored count from 0 to 1.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(detail).getInt(sample + ".TrySampleBookCount", 0));

		// At the limit only the limit message shows, and nothing opens.
		PreferenceManager.getDefaultSharedPreferences(detail).edit().putInt(sample + ".TrySampleBookCount", 5).commit();
		// With the count preset to 5 the limit dialog shows instead.
		detail.findViewById(R.id.getSample).performClick();
		AlertDialog limit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("You have used all 5 tries of this sample book. To read on, buy the full book from its store entry.", shadowOf(limit).getMessage().toString());
		limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The earlier reader start was already taken off the queue, so null here means this tap
		// started nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The shelf lists the sample with the blue sample ribbon.
		detail.finish();
		driver.run(300);
		AppDriver.tap(store.getSupportActionBar().getCustomView().findViewById(R.id.bookShelfBtn));
		driver.run(300);
		GridView grid = (GridView) store.findViewById(R.id.GridView01);
		assertEquals(1, grid.getAdapter().getCount());
		// A sample shows the blue ribbon where a full book shows the red one.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.blueBibbonLayout).getVisibility());
	}

	/**
	 * Downloads a book through its detail screen and returns that screen once its button reads
	 * "Open".
	 */
	BookDetailFragmentActivity download(String bookPackageId) throws Exception {
		BookDetailFragmentActivity detail = openDetail(bookPackageId);
		detail.findViewById(R.id.downloadbkThumbnail).performClick();
		driver.waitFor(() -> "Open".equals(button(detail, R.id.downloadbkThumbnail)), 10000);
		return detail;
	}

	@Test
	public void downloadedBookCanBeRatedOnceThenChanged() throws Exception {
		startStore();
		download("com.dalterel.book.luna").finish();
		BookDetailFragmentActivity detail = openDetail("com.dalterel.book.luna");
		RatingBar yours = (RatingBar) detail.findViewById(R.id.ratingBar);
		assertTrue(yours.isShown());
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(detail);
		// The listener is called directly with fromUser true, as a user's touch would call it.
		// Each value has to reach "com.dalterel.book.luna.Rating", so the second rating, 2,
		// replaces the first, 4.
		for (float stars : new float[] {4f, 2f}) {
			yours.setRating(stars);
			yours.getOnRatingBarChangeListener().onRatingChanged(yours, stars, true);
			driver.waitFor(() -> prefs.getFloat("com.dalterel.book.luna.Rating", -1) == stars, 10000);
		}
	}

	@Test
	public void searchFromTheStoreListsMatchesAndOpensTheirDetail() throws Exception {
		startStore();
		SearchFragmentActivity search = driver.start(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SearchFragmentActivity.class)).putExtra("query_string", "frog"));
		driver.waitFor(() -> find(search.getWindow().getDecorView(), "Happy Frog") != null, 10000);
		// "frog" does not match "Dancing Shapes", so that book must be missing from the results.
		assertNull(find(search.getWindow().getDecorView(), "Dancing Shapes"));
		tapRow(search.getWindow().getDecorView(), "Happy Frog");
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BookDetailFragmentActivity.class.getName(), detail.getComponent().getClassName());
		// The row passes the matching book to the detail screen as the parcelable "book_object".
		assertEquals("com.dalterel.book.happyfrog", ((OPDSBookObject) detail.getParcelableExtra("book_object")).bookPackageID);

		// the screen turns: the results come back for the same query
		SearchFragmentActivity turned = (SearchFragmentActivity) driver.activities.get(driver.activities.size() - 1).recreate().get();
		// After recreate the new activity must show the same results for "frog".
		driver.waitFor(() -> find(turned.getWindow().getDecorView(), "Happy Frog") != null, 10000);
		// opened without a network, a new query is answered with the network message
		ConnectivityManager cm = (ConnectivityManager) turned.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so the finally block can put it back, even when an
		// assertion fails.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			SearchFragmentActivity offline = driver.start(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SearchFragmentActivity.class)).putExtra("query_string", "frog"));
			AppDriver.menu(offline);
			// Clearing old toasts makes the latest toast the one raised by the new query.
			ShadowToast.reset();
			((SearchFragment) offline.getSupportFragmentManager().findFragmentById(R.id.contentLayout)).searchView.setQuery("shapes", true);
			assertEquals(offline.getString(R.string.networkFailure), ShadowToast.getTextOfLatestToast());
		} finally {
			shadowOf(cm).setActiveNetworkInfo(network);
		}
	}

	@Test
	public void shelfListShowsTheBookAndLongPressDeletesIt() throws Exception {
		// Set before the store starts, so the shelf opens as the list view and not the grid.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("last_bookshelf_view", "list").commit();
		StoreTabsPagerActivity store = startStore();
		download("com.dalterel.book.luna").finish();
		AppDriver.tap(store.getSupportActionBar().getCustomView().findViewById(R.id.bookShelfBtn));
		driver.run(300);
		android.widget.ListView list = (android.widget.ListView) store.findViewById(R.id.bookShelfListView);
		assertTrue(list.isShown());
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("La Luna", ((TextView) row.findViewById(R.id.title)).getText().toString());

		// The long-press listener is called directly. Confirming the dialog must remove the book's
		// folder and empty the list, and the empty-shelf cover then shows.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File book = new File(shelfDir(), "com.dalterel.book.luna");
		driver.waitFor(() -> !book.exists() && list.getAdapter().getCount() == 0, 10000);
		assertTrue(store.findViewById(R.id.emptyBookshelfCover).isShown());
	}

	/** The shelf folder is gone (a new card): the shelf holds no books, and downloads make the folder again. */
	@Test
	public void missingShelfFolderHoldsNoBooksAndTheNextDownloadsMakeIt() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("last_bookshelf_view", "list").commit();
		StoreTabsPagerActivity store = startStore();
		// Sorting in reverse order puts each child path before its parent, so every folder is
		// already empty when it is deleted.
		try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(shelfDir().getParentFile().toPath())) {
			all.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
		// checkBookExist takes the shelf path relative to external storage.
		String shelf = "/Dalterel/" + store.getPackageName();
		assertFalse(InnoStoreFunction.checkBookExist(shelf));
		// Clearing the cached shelf info makes the next read go back to the disk, which is now
		// empty.
		BookShelfInfo.clearBookShelfInfoFromCache(store);
		assertTrue(BookShelfInfo.getBookShelfInfoFromCache(store).isEmpty());

		download("com.dalterel.book.luna").finish();
		download("com.dalterel.book.dance").finish();
		// While storage is reported removed, checkBookExist gives false even though two books were
		// just downloaded.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(InnoStoreFunction.checkBookExist(shelf));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// A row that showed the animation book (no read label) shows the read label of the next book.
		AppDriver.tap(store.getSupportActionBar().getCustomView().findViewById(R.id.bookShelfBtn));
		driver.run(300);
		android.widget.ListView list = (android.widget.ListView) store.findViewById(R.id.bookShelfListView);
		assertEquals(2, list.getAdapter().getCount());
		// The shelf order is not fixed, so the row of the dance book is looked up.
		int dance = ((BookShelfInfo) list.getAdapter().getItem(0)).getBookPackageId().equals("com.dalterel.book.dance") ? 0 : 1;
		View row = list.getAdapter().getView(dance, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.readTextView).getVisibility());
		// The dance row is passed back as convertView for the other book. The read label hidden
		// for the dance book must be shown again on the reused row.
		row = list.getAdapter().getView(1 - dance, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.readTextView).getVisibility());

		// A book folder whose Customization.xml cannot be read keeps its place on the shelf.
		File broken = new File(shelfDir(), "com.dalterel.book.broken");
		broken.mkdirs();
		// The XML is cut off after its opening tag, so it cannot be parsed.
		Files.write(new File(broken, "Customization.xml").toPath(), "<Customization>".getBytes("UTF-8"));
		BookShelfInfo.clearBookShelfInfoFromCache(store);
		List<String> ids = new ArrayList<>();
		for (BookShelfInfo b : BookShelfInfo.getBookShelfInfoFromCache(store)) {
			ids.add(b.getBookPackageId());
		}
		// luna, dance and the broken folder make three entries.
		assertEquals(3, ids.size());
		assertTrue(ids.toString(), ids.contains("com.dalterel.book.broken"));
	}

	/** A book whose zip the server no longer has (a short "no such book" answer) is dropped, and the next download still runs. */
	@Test
	public void bookWithoutItsZipIsDroppedAndTheNextDownloadRuns() throws Exception {
		startStore();
		OPDSBookObject gone = OPDSFunction.parseXml(Api.weblink + "&restore_id=com.dalterel.book.atlas" + Api.deviceFilter).bookObjects.get(0);
		// The link now names a zip the server does not have, while the book keeps its atlas
		// package id.
		gone.downloadLink = gone.downloadLink.replace("com.dalterel.book.atlas.zip", "com.dalterel.book.gone.zip");
		DownloadService.downloadBook(RuntimeEnvironment.getApplication(), gone);
		// Waits up to 5000 ms for the service to report atlas as its current book with
		// serviceInHold false. The luna download after it must still reach "Open".
		driver.waitFor(() -> "com.dalterel.book.atlas".equals(DownloadService.bookPackageID) && !DownloadService.serviceInHold, 5000);
		download("com.dalterel.book.luna").finish();
	}

	/** A related-books link that answers with something other than a feed (here a JSON answer) ends the request: the section is hidden. */
	@Test
	public void relatedBooksAnswerThatIsNoFeedHidesTheSection() throws Exception {
		startStore();
		OPDSBookObject bbo = OPDSFunction.parseXml(Api.weblink + "&restore_id=com.dalterel.book.luna" + Api.deviceFilter).bookObjects.get(0);
		// The view_count call answers with JSON, not a feed, so the related-books section has to
		// end up GONE.
		bbo.relatedBookUrl = Api.weblink + "&api=view_count&id=com.dalterel.book.luna";
		BookDetailFragmentActivity detail = driver.start(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), BookDetailFragmentActivity.class)).putExtra("book_object", bbo));
		driver.waitFor(() -> detail.findViewById(R.id.recommendationLinearLayout).getVisibility() == View.GONE, 10000);
	}
}
