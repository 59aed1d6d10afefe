/*
 * One end-to-end test that launches the splash the way the launcher does, with ACTION_MAIN aimed
 * at ImageSplashActivity. It runs the driver for 12 seconds so the splash hands over and the store
 * loads from the book server started for the class. It then checks the server's tab titles and the
 * book texts found anywhere in the store window.
 */
package com.dalterel.BookStore.InnoBookStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.elletec.www.AppDriver;
import com.elletec.www.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreStartTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startBookServer();
	}

	@Test
	public void splashOpensStoreTabsWithTheServersTabsAndBooks() throws Exception {
		AppDriver driver = new AppDriver();
		driver.start(new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(RuntimeEnvironment.getApplication(), ImageSplashActivity.class)));
		// Twelve seconds of driver time lets the splash finish and the store's lists load; the top
		// activity is then cast, so the test fails if the store is not on top.
		driver.run(12000);
		StoreTabsPagerActivity store = (StoreTabsPagerActivity) driver.top();
		ViewPager pager = (ViewPager) store.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals("Store", pager.getAdapter().getPageTitle(0));
		assertEquals("Top Free", pager.getAdapter().getPageTitle(1));
		// Texts are collected from the whole decor view, so rows on any visible page count. The
		// list is used as the assertion message so a failure shows what was found.
		List<String> texts = AppDriver.texts(store.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("New Books"));
		assertTrue(texts.toString(), texts.contains("Happy Frog"));
		// Read counts appear as a number followed by " reads", for example "42 reads".
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("\\d+ reads")));
	}
}
