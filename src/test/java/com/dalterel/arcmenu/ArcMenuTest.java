/*
 * Opens the store and tests the two arc menus on its first store front fragment. touch sends a
 * down and up pair straight to a menu's round button. The test checks the shade, that items fan
 * out on a quarter circle of even radius, that opening one menu closes the other, that choosing an
 * item stores the language and closes the menu, and that a second touch during the animation
 * reverses it. Each step runs the app long enough for the animation to end.
 */
package com.dalterel.arcmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dalterel.BookStore.InnoBookStore.ImageSplashActivity;
import com.dalterel.BookStore.InnoBookStore.StoreFrontFragment;
import com.dalterel.BookStore.InnoBookStore.StoreTabsPagerActivity;
import com.elletec.www.AppDriver;
import com.elletec.www.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArcMenuTest {
	/**
	 * A new instance per test gives each test a fresh driver.
	 */
	AppDriver driver = new AppDriver();
	StoreTabsPagerActivity store;
	StoreFrontFragment front;

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startBookServer();
	}

	void openStore() throws Exception {
		driver.start(new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(RuntimeEnvironment.getApplication(), ImageSplashActivity.class)));
		// At most 300 runs of 50 ms, about 15 s, until the store is on top with a front fragment
		// whose language menu has items in its arc.
		for (int i = 0; i < 300 && !(driver.top() instanceof StoreTabsPagerActivity && StoreTabsPagerActivity.storeFragmentObjects.size() > 0
				&& ((ArcMenu) StoreTabsPagerActivity.storeFragmentObjects.get(0).getView().findViewById(R.id.arc_menu1)).mArcLayout.getChildCount() > 0); i++) {
			driver.run(50);
		}
		store = (StoreTabsPagerActivity) driver.top();
		front = StoreTabsPagerActivity.storeFragmentObjects.get(0);
	}

	ArcMenu menu(int id) {
		return (ArcMenu) front.getView().findViewById(id);
	}

	/** A finger on the menu's round button. */
	static void touch(ArcMenu menu) {
		// The round button is tagged view1 or view2, depending on viewNum.
		View control = menu.findViewWithTag(menu.viewNum == 1 ? "view1" : "view2");
		long now = SystemClock.uptimeMillis();
		// The coordinates are local to the button, since the events go straight to it; the up
		// comes 50 ms after the down.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0);
		control.dispatchTouchEvent(down);
		control.dispatchTouchEvent(up);
	}

	static int[] center(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// The center in screen coordinates.
		return new int[] { at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2 };
	}

	@Test
	public void languageMenuOpensOnItsArcAndAChoiceClosesIt() throws Exception {
		openStore();
		ArcMenu language = menu(R.id.arc_menu1), age = menu(R.id.arc_menu2);
		View shade = front.getView().findViewById(R.id.closeArcView);
		assertEquals(4, language.mArcLayout.getChildCount());
		assertEquals(5, age.mArcLayout.getChildCount());
		assertFalse(language.mArcLayout.isExpanded());
		assertEquals(View.INVISIBLE, language.mArcLayout.getChildAt(0).getVisibility());

		touch(language);
		assertEquals(View.VISIBLE, shade.getVisibility());
		// 1200 ms lets the opening animation finish.
		driver.run(1200);
		assertTrue(language.mArcLayout.isExpanded());
		// the items fan out on a quarter circle from the button: left of it, round to right above it
		View control = language.findViewWithTag("view1");
		int[] c = center(control);
		double radius = 0;
		for (int i = 0; i < 4; i++) {
			View item = language.mArcLayout.getChildAt(i);
			assertEquals(View.VISIBLE, item.getVisibility());
			int[] at = center(item);
			// dx and dy are both non-negative only for an item left of and above the button's
			// center.
			int dx = c[0] - at[0], dy = c[1] - at[1];
			assertTrue(dx >= 0 && dy >= 0);
			if (i == 0) {
				// Item 0 sits level with the button, within 1 px, and sets the radius; every other
				// item must lie within 2 px of it, so with a radius of 120, an item at dx 85, dy
				// 85 passes with a distance of about 120.2.
				radius = Math.hypot(dx, dy);
				assertTrue(radius > control.getWidth());
				assertEquals(0, dy, 1);
			}
			assertEquals(radius, Math.hypot(dx, dy), 2);
		}
		// The last item sits straight above the button, within 1 px.
		assertEquals(c[0], center(language.mArcLayout.getChildAt(3))[0], 1);

		// the age menu's button closes the language menu first
		touch(age);
		driver.run(1200);
		assertFalse(language.mArcLayout.isExpanded());
		assertTrue(age.mArcLayout.isExpanded());
		touch(age);
		driver.run(1200);
		assertFalse(age.mArcLayout.isExpanded());

		touch(language);
		driver.run(1200);
		View all = language.mArcLayout.findViewWithTag("Item3");
		assertTrue(all.performClick());
		// Choosing Item3 stores 3 in the storeLanguage preference and in the fragment, and swaps
		// the hint image.
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(store).getInt("storeLanguage", -1));
		assertEquals(3, front.language);
		assertEquals(R.drawable.composer_all, shadowOf(((ImageView) language.mHintView).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, shade.getVisibility());
		driver.run(1000);
		assertFalse(language.mArcLayout.isExpanded());
		assertEquals(View.INVISIBLE, all.getVisibility());

		// a second touch while the menu is still switching takes the switch back
		touch(language);
		// 100 ms is too short for the animation, so the next touch comes while the menu is still
		// opening.
		driver.run(100);
		touch(language);
		driver.run(2000);
		assertFalse(language.mArcLayout.isExpanded());
		touch(language);
		driver.run(1200);
		assertTrue(language.mArcLayout.isExpanded());
	}
}
