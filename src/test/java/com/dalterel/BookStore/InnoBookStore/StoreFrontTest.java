/*
 * Exercises the store front tab: the language and age arc menus, a section header opening a paged
 * segment screen, the options menu, book rows, and how refresh and pausing interact with loading
 * and the banner loop. choose() presses an arc button and waits for the menu to expand before
 * tapping an item. stepUntil runs the main looper one due task at a time, so tests can look at
 * states between steps. loops() counts queued messages whose callback is the fragment's
 * loopRunnable.
 */
package com.dalterel.BookStore.InnoBookStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;
import com.dalterel.BookStore.OPDS.OPDSBookObject;
import com.dalterel.InnoService.DownloadStatusReceiver;
import com.dalterel.arcmenu.ArcMenu;
import com.elletec.www.AppDriver;
import com.elletec.www.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoreFrontTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startBookServer();
	}

	/**
	 * Sends only an ACTION_DOWN at (5, 5) on the button, waits up to 3 s until the arc layout is
	 * expanded and both clicked flags are false, then taps the item found by its tag.
	 */
	private static void choose(AppDriver driver, ArcMenu menu, String buttonTag, String itemTag) throws Exception {
		View button = menu.findViewWithTag(buttonTag);
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		StoreScreens.waitUntil(driver, () -> menu.mArcLayout.isExpanded() && !menu.clicked && !menu.clicked2, 3000);
		menu.findViewWithTag(itemTag).performClick();
	}

	/**
	 * Gives the resource id the hint image's drawable was created from, which tells which language
	 * or age icon is showing.
	 */
	private static int hint(ArcMenu menu) {
		return shadowOf(menu.mHintView.getDrawable()).getCreatedFromResId();
	}

	/** Runs the main looper's due tasks one at a time until the condition holds; what the app's threads post later waits. */
	private static void stepUntil(BooleanSupplier done) throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The 15 s limit is wall-clock time, checked on every pass.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Duration next = main.getNextScheduledTaskTime();
			// The next task time is zero when nothing is queued; a task runs only once its time is
			// at or before the current uptime.
			if (!next.isZero() && next.toMillis() <= SystemClock.uptimeMillis()) {
				main.runOneTask();
			} else {
				// Otherwise sleeps 10 ms so background threads can post work, and moves the shadow
				// clock 10 ms so delayed tasks come due.
				Thread.sleep(10);
				ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			}
		}
	}

	/** The banner loops of the fragment that wait on the main looper. */
	private static int loops(StoreFrontFragment fragment) {
		int n = 0;
		// Reads the queue's private head field mMessages and follows each message's next field; 1
		// means a single loop is pending, 0 none.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
			n += m.getCallback() == fragment.loopRunnable ? 1 : 0;
		}
		return n;
	}

	@Test
	public void languageAndAgeMenusChooseTheBooksOfTheStoreTab() throws Exception {
		AppDriver driver = new AppDriver();
		StoreScreens.openStore(driver);
		StoreFrontFragment store = StoreTabsPagerActivity.storeFragmentObjects.get(0);
		ArcMenu language = (ArcMenu) store.getView().findViewById(R.id.arc_menu1);
		ArcMenu age = (ArcMenu) store.getView().findViewById(R.id.arc_menu2);
		// the books match the language the menu shows at first (English)
		assertEquals(R.drawable.composer_us, hint(language));
		List<String> rows = StoreScreens.rows(store);
		assertTrue(rows.toString(), rows.contains("Sleepy Bear"));
		assertFalse(rows.toString(), rows.contains("熊猫 Panda"));
		// so does the next page of the last section
		assertTrue(store.adapters.get(2).bookDataLink, store.adapters.get(2).bookDataLink.contains("&book_language=en-us"));

		// Item0 of the language menu brings the Panda book, switches the icon to composer_cn and
		// stores index 0 under storeLanguage.
		choose(driver, language, "view1", "Item0");
		StoreScreens.waitUntil(driver, () -> StoreScreens.loaded(store) && StoreScreens.titles(store).contains("熊猫 Panda"), 10000);
		rows = StoreScreens.rows(store);
		assertFalse(rows.toString(), rows.contains("Sleepy Bear"));
		assertEquals(R.drawable.composer_cn, hint(language));
		// The default of -1 means the assert passes only if the choice was written.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(store.getActivity()).getInt("storeLanguage", -1));

		// Age0 stores index 0 under storeAge and shows the age1 icon.
		choose(driver, age, "view2", "Age0");
		StoreScreens.waitUntil(driver, () -> StoreScreens.loaded(store) && !StoreScreens.titles(store).contains("熊猫 Panda"), 10000);
		rows = StoreScreens.rows(store);
		// Chinese books for ages 1+: only the dance book
		assertTrue(rows.toString(), rows.contains("Dancing Shapes"));
		assertFalse(rows.toString(), rows.contains("Planets Around Us"));
		assertEquals(R.drawable.age1, hint(age));
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(store.getActivity()).getInt("storeAge", -1));
		// Choosing from the age menu leaves the language menu closed.
		assertFalse(language.mArcLayout.isExpanded());
	}

	@Test
	public void sectionHeaderOpensItsSegmentScreenWithMorePages() throws Exception {
		AppDriver driver = new AppDriver();
		StoreScreens.openStore(driver);
		StoreFrontFragment store = StoreTabsPagerActivity.storeFragmentObjects.get(0);
		// books in all languages
		choose(driver, (ArcMenu) store.getView().findViewById(R.id.arc_menu1), "view1", "Item3");
		StoreScreens.waitUntil(driver, () -> StoreScreens.loaded(store) && StoreScreens.titles(store).contains("熊猫 Panda"), 10000);
		View header = store.getView().findViewById(R.id.clickView);
		assertEquals("New Books", AppDriver.texts((View) header).get(0));
		header.performClick();
		StoreScreens.waitUntil(driver, () -> driver.top() instanceof StoreActivity, 3000);
		StoreActivity segment = (StoreActivity) driver.top();
		// The segment screen receives the section's OPDS link, which asks only for new books.
		assertTrue(segment.getIntent().getStringExtra("OPDSLink").contains("only=new"));
		// The segment's fragment is the newest entry in storeFragmentObjects.
		StoreFrontFragment fragment = StoreTabsPagerActivity.storeFragmentObjects.get(StoreTabsPagerActivity.storeFragmentObjects.size() - 1);
		StoreScreens.waitUntil(driver, () -> fragment.getView() != null && StoreScreens.loaded(fragment), 10000);
		assertEquals("New Books", segment.getSupportActionBar().getTitle());
		List<String> rows = StoreScreens.rows(fragment);
		assertTrue(rows.toString(), rows.contains("El Gato"));
		// La Luna is not on the first page; it arrives with the next one.
		assertFalse(rows.toString(), rows.contains("La Luna"));
		// the last page row fetches the rest
		StoreFrontListAdapter books = fragment.adapters.get(0);
		// hasMore is true while a further page exists and turns false once the last page has been
		// fetched.
		assertTrue(books.hasMore);
		ListView list = (ListView) fragment.getView().findViewById(R.id.list);
		int shown = list.getAdapter().getCount();
		books.moreView.performClick();
		// the fetched page joins the list on the UI thread, together with the notification
		Thread.sleep(1500);
		// The sleep gives the fetch time but runs no UI tasks, so an unchanged count shows that
		// the list was not altered from the background thread.
		assertEquals(shown, list.getAdapter().getCount());
		StoreScreens.waitUntil(driver, () -> StoreScreens.titles(fragment).contains("La Luna"), 10000);
		// Lets the driver run once more so the list redraws with the new rows before they are
		// read.
		driver.run(100);
		assertTrue(StoreScreens.rows(fragment).contains("La Luna"));
		assertFalse(books.hasMore);
		// one section: two padding rows below it, each a view of its own
		int n = list.getAdapter().getCount();
		// Asking for the last two positions with no convertView must return two different objects,
		// not one shared padding view.
		assertNotSame(list.getAdapter().getView(n - 1, null, list), list.getAdapter().getView(n - 2, null, list));
	}

	@Test
	public void optionsMenuOpensAboutUsAndSendsSearches() throws Exception {
		AppDriver driver = new AppDriver();
		StoreTabsPagerActivity activity = StoreScreens.openStore(driver);
		// Builds the activity's options menu, whose item 0 is About Us and item 1 is Refresh.
		MenuBuilder menu = AppDriver.menu(activity);
		assertEquals("About Us", menu.getItem(0).getTitle());
		menu.performItemAction(menu.getItem(0), 0);
		ShadowActivity.IntentForResult about = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SettingFragmentActivity.class.getName(), about.intent.getComponent().getClassName());
		// The request is started from a fragment, so the support library puts the fragment index
		// in the upper bits; only the low 16 bits are compared with 1000.
		assertEquals(1000, about.requestCode & 0xffff);

		StoreTabsPagerActivity.storeFragmentObjects.get(0).searchView.setQuery("frog", true);
		ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SearchFragmentActivity.class.getName(), search.intent.getComponent().getClassName());
		assertEquals("frog", search.intent.getStringExtra("query_string"));
		// Compared in full, with no upper bits set, so this request is not encoded with a fragment
		// index.
		assertEquals(4000, search.requestCode);

		StoreFrontFragment store = StoreTabsPagerActivity.storeFragmentObjects.get(0);
		StoreFrontListAdapter before = store.adapters.get(0);
		assertEquals("Refresh", menu.getItem(1).getTitle());
		menu.performItemAction(menu.getItem(1), 0);
		// refreshing turns true at once, and the wait needs a different adapter object at index 0,
		// so a reused adapter would not pass.
		assertTrue(store.refreshing);
		StoreScreens.waitUntil(driver, () -> StoreScreens.loaded(store) && store.adapters.get(0) != before, 10000);
	}

	@Test
	public void bookRowsOpenTheDetailScreenOnAPhoneAndEndInAMoreRow() throws Exception {
		AppDriver driver = new AppDriver();
		StoreTabsPagerActivity activity = StoreScreens.openStore(driver);
		View book = StoreTabsPagerActivity.storeFragmentObjects.get(0).getView().findViewById(R.id.bookview1);
		String title = AppDriver.texts(book).get(0);
		book.performClick();
		// The row starts BookDetailFragmentActivity with the book as a parcelable extra, whose
		// title matches the tapped cell.
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BookDetailFragmentActivity.class.getName(), detail.getComponent().getClassName());
		OPDSBookObject bbo = detail.getParcelableExtra("book_object");
		assertEquals(title, bbo.title);

		// with the search row on top, a full page still ends in the "more" row
		StoreFrontFragment store = StoreTabsPagerActivity.storeFragmentObjects.get(0);
		// Gathers every section's books into one list so that five of them can be taken.
		ArrayList<OPDSBookObject> page = new ArrayList<>();
		for (StoreFrontListAdapter row : store.adapters) {
			page.addAll(row.bookObject);
		}
		// Built with five books, this adapter counts 7 rows: position 0 has view type 1, position
		// 5 type 0, and the last position, 6, type 2.
		StoreFrontListAdapter results = new StoreFrontListAdapter(store, store.adapters.get(0).bookDataLink, new ArrayList<>(page.subList(0, 5)), 320, 1, 1, 5, true, false, null);
		assertEquals(7, results.getCount());
		assertEquals(1, results.getItemViewType(0));
		assertEquals(0, results.getItemViewType(5));
		assertEquals(2, results.getItemViewType(6));
		// The more row returns its single moreView instance instead of inflating a new view.
		assertSame(results.moreView, results.getView(6, null, null));
	}

	@Test
	public void pausingWhileTheSectionsLoadStillEndsTheLoad() throws Exception {
		AppDriver driver = new AppDriver();
		StoreTabsPagerActivity activity = StoreScreens.openStore(driver);
		StoreFrontFragment store = StoreTabsPagerActivity.storeFragmentObjects.get(0);
		StoreFrontListAdapter before = store.adapters.get(0);
		MenuBuilder menu = AppDriver.menu(activity);
		// Item 1 is Refresh, which starts loading all sections again.
		menu.performItemAction(menu.getItem(1), 0);
		// the books of one of the Store tab's sections have come again; the others are on their way
		stepUntil(() -> store.adapters.size() > 0 && store.adapters.get(0) != before && !StoreScreens.titles(store).isEmpty());
		int receivers = DownloadStatusReceiver.innoStoreFrontFragmentReceiver.size();
		driver.activities.get(0).pause().resume();
		// Pausing and resuming mid-load must not change the number of registered download
		// receivers, so resume does not register the fragment a second time.
		assertEquals(receivers, DownloadStatusReceiver.innoStoreFrontFragmentReceiver.size());
		// The load still completes after the pause.
		StoreScreens.waitUntil(driver, () -> StoreScreens.loaded(store), 10000);
	}

	@Test
	public void aRefreshedTabKeepsOneBannerLoopAndLeavingWhileItLoadsStopsIt() throws Exception {
		AppDriver driver = new AppDriver();
		StoreTabsPagerActivity activity = StoreScreens.openStore(driver);
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		// Tab 1 of the pager is the second entry of storeFragmentObjects.
		StoreFrontFragment free = StoreTabsPagerActivity.storeFragmentObjects.get(1);
		StoreScreens.waitUntil(driver, () -> StoreScreens.loaded(free), 10000);
		StoreFrontListAdapter before = free.adapters.get(0);
		MenuBuilder menu = AppDriver.menu(activity);
		assertEquals("Refresh", menu.getItem(1).getTitle());
		menu.performItemAction(menu.getItem(1), 0);
		// the banner is set up again and the section's books are asked for
		stepUntil(() -> free.adapters.size() > 0 && free.adapters.get(0) != before);
		// After the refresh sets the banner up again, exactly one loop message is queued, not one
		// per setup.
		assertEquals(1, loops(free));
		// the user leaves the store before the books come back
		driver.activities.get(0).pause().stop().destroy();
		// After 2 s of running past destroy, no loop message is left in the queue for this tab or
		// for tab 0.
		driver.run(2000);
		assertEquals(0, loops(free));
		assertEquals(0, loops(StoreTabsPagerActivity.storeFragmentObjects.get(0)));
	}
}
