/*
 * Checks two store widgets against touches and layout. The first test opens the store through
 * AppDriver and sends hand-built drag gestures to the tab pager and the list, to see which of them
 * intercepts a drag over the banner and which intercepts one below it. The second test runs in
 * landscape with a book unpacked on the SD card. It opens the shelf and checks the grid's column
 * count and column width, then checks that the shelf search's close button clears the query and
 * collapses the search view. openStore waits until the pager knows its banner, and both tests rely
 * on that.
 */
package com.dalterel.InnoCustomView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalterel.BookStore.Class.BookShelfInfo;
import com.dalterel.BookStore.InnoBookStore.ImageSplashActivity;
import com.dalterel.BookStore.InnoBookStore.StoreTabsPagerActivity;
import com.dalterel.InnoMctest.QuizTest;
import com.elletec.www.AppDriver;
import com.elletec.www.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StoreViewsTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh driver whose constructor
	 * resets the app's statics.
	 */
	AppDriver driver = new AppDriver();
	StoreTabsPagerActivity store;

	/**
	 * Runs once for the class; startBookServer does nothing if its port already answers.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startBookServer();
	}

	void openStore() throws Exception {
		driver.start(new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(RuntimeEnvironment.getApplication(), ImageSplashActivity.class)));
		// At most 300 runs of 50 ms, about 15 s, until the store is on top and its pager's head
		// field is set; the banner tests need that field.
		for (int i = 0; i < 300 && !(driver.top() instanceof StoreTabsPagerActivity && ((InnoBannerViewPager) driver.top().findViewById(R.id.pager)).head != null); i++) {
			driver.run(50);
		}
		// Throws ClassCastException if the store did not come up in time.
		store = (StoreTabsPagerActivity) driver.top();
	}

	/** Whether the view takes over a sideways drag that starts at screen height y. */
	static boolean takesDrag(ViewGroup view, int y) {
		// All four events share one down time, so they form a single gesture.
		long now = SystemClock.uptimeMillis();
		// x goes 250, 150, 50 while y moves only 4 px, so the drag is almost purely sideways;
		// OR-ing the results counts the drag as taken if any event was intercepted.
		boolean taken = view.onInterceptTouchEvent(event(view, now, now, MotionEvent.ACTION_DOWN, 250, y));
		taken |= view.onInterceptTouchEvent(event(view, now, now + 20, MotionEvent.ACTION_MOVE, 150, y + 2));
		taken |= view.onInterceptTouchEvent(event(view, now, now + 40, MotionEvent.ACTION_MOVE, 50, y + 4));
		// The UP event's result is ignored; it only ends the gesture that DOWN began.
		view.onInterceptTouchEvent(event(view, now, now + 60, MotionEvent.ACTION_UP, 50, y + 4));
		return taken;
	}

	/** A touch at a point of the screen, as the view receives it. */
	static MotionEvent event(View view, long down, long time, int action, int x, int y) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// Made at screen coordinates, then shifted into the view's own; with the view at screen y
		// 100 and y = 300, getY gives 200 while getRawY must still give 300, which the assert
		// checks.
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		e.offsetLocation(-at[0], -at[1]);
		assertEquals(y, e.getRawY(), 0f);
		return e;
	}

	@Test
	public void storeBannerKeepsItsOwnSwipes() throws Exception {
		openStore();
		InnoBannerViewPager tabs = (InnoBannerViewPager) store.findViewById(R.id.pager);
		InnoBannerFadingViewPager banner = (InnoBannerFadingViewPager) store.findViewById(R.id.pager2);
		InnoBannerListView list = (InnoBannerListView) store.findViewById(R.id.list);
		// The tabs and the list both point at the same banner view as their head.
		assertSame(banner, tabs.head);
		assertSame(banner, list.head);
		int[] at = new int[2];
		banner.getLocationOnScreen(at);
		assertTrue(banner.getHeight() > 0);
		// a swipe on the banner goes to the banner, not to the store tabs or the list
		assertFalse(takesDrag(tabs, at[1] + banner.getHeight() / 2));
		assertFalse(takesDrag(list, at[1] + banner.getHeight() / 2));
		// below the banner the tabs page sideways
		assertTrue(takesDrag(tabs, at[1] + banner.getHeight() + 100));

		// Full fading strength on both edges, with no tolerance.
		assertEquals(1f, banner.getLeftFadingEdgeStrength(), 0f);
		assertEquals(1f, banner.getRightFadingEdgeStrength(), 0f);
		assertTrue(banner.isHorizontalFadingEdgeEnabled());
	}

	/**
	 * Depth-first search in child order that includes the view itself; returns the first match, or
	 * null.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	@Config(qualifiers = "land")
	public void shelfInLandscapeHasSixColumnsAndItsSearchClosesEmpty() throws Exception {
		// a book on the SD card, as the store leaves it after a download
		QuizTest.downloadedBook(RuntimeEnvironment.getApplication());
		// Replaces the empty list that the AppDriver constructor left there with null.
		BookShelfInfo.mBookShelfInfo = null;
		openStore();
		store.getSupportActionBar().getCustomView().findViewById(R.id.bookShelfBtn).performClick();
		driver.run(300);
		InnoShelfGridView shelf = (InnoShelfGridView) store.findViewById(R.id.GridView01);
		assertTrue(shelf.isShown());
		// Draws the shelf once into a bitmap of its own size.
		Bitmap screen = Bitmap.createBitmap(shelf.getWidth(), shelf.getHeight(), Bitmap.Config.ARGB_8888);
		shelf.draw(new Canvas(screen));
		// the empty shelf takes the new columns at its next layout
		shelf.requestLayout();
		driver.run(100);
		assertEquals(6, shelf.getNumColumns());
		// 120 dp in pixels, within 1 px; at density 1.5 that is 180 px.
		assertEquals(120 * store.getResources().getDisplayMetrics().density, shelf.getRequestedColumnWidth(), 1f);

		InnoShelfSearchView search = find(store.getWindow().getDecorView(), InnoShelfSearchView.class);
		assertNotNull(search);
		// The search is expanded before the query is set, so the close button is clicked on a
		// field that holds text.
		search.setIconified(false);
		search.setQuery("frog", false);
		search.findViewById(com.actionbarsherlock.R.id.abs__search_close_btn).performClick();
		// One click on close has to clear the text, collapse the view and drop focus.
		assertEquals("", search.getQuery().toString());
		assertTrue(search.isIconified());
		assertFalse(search.hasFocus());
	}
}
