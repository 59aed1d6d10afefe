/*
 * Robolectric tests of the store shell. The book server is started once for the class, and each
 * test builds its own AppDriver and opens either the store or the splash screen. The driver or the
 * main looper is then run so posted work completes, and the test checks views, toasts, dialogs and
 * the intents that were started. The tests also read static fields of StoreTabsPagerActivity
 * (storeFragmentObjects, bookShelf, store), so each depends on the activity instance it just
 * started. The shadowed package manager and connectivity manager are reconfigured before launch to
 * reach the update offer and the offline paths.
 */
package com.dalterel.BookStore.InnoBookStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.dalterel.InnoCustomView.InnoBannerViewPager;
import com.elletec.www.AppDriver;
import com.elletec.www.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreShellTest {
	@BeforeClass
	public static void server() throws Exception {
		// Runs once before the first test, because every store launch below loads its tabs and
		// books from this server.
		AppDriver.startBookServer();
	}

	@Test
	public void actionBarButtonsSwitchBetweenStoreAndBookshelf() throws Exception {
		AppDriver driver = new AppDriver();
		StoreTabsPagerActivity activity = StoreScreens.openStore(driver);
		// The custom action bar view holds both the store and bookshelf buttons, so all clicks and
		// indicator checks go through it.
		View bar = activity.getSupportActionBar().getCustomView();
		View store = activity.findViewById(R.id.viewPager), shelf = activity.findViewById(R.id.bookShelfFragmentLayout);
		assertEquals(View.VISIBLE, store.getVisibility());
		bar.findViewById(R.id.bookShelfBtn).performClick();
		assertEquals(View.GONE, store.getVisibility());
		assertEquals(View.VISIBLE, shelf.getVisibility());
		assertEquals(View.VISIBLE, bar.findViewById(R.id.bookShelfBtnSelected).getVisibility());
		// The default is true, so this assertion passes only if the bookshelf click actually wrote
		// false under this key.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_last_visit_store_front", true));
		assertTrue(StoreTabsPagerActivity.bookShelf);
		bar.findViewById(R.id.storeFrontBtn).performClick();
		assertEquals(View.VISIBLE, store.getVisibility());
		assertEquals(View.GONE, shelf.getVisibility());
		// The selected indicator goes back to INVISIBLE, not GONE, so it is hidden but still keeps
		// its space in the bar.
		assertEquals(View.INVISIBLE, bar.findViewById(R.id.bookShelfBtnSelected).getVisibility());
		assertTrue(StoreTabsPagerActivity.store);
	}

	@Test
	public void swipingTabsLetsOnlyTheShownBannerKeepItsSwipes() throws Exception {
		AppDriver driver = new AppDriver();
		StoreTabsPagerActivity activity = StoreScreens.openStore(driver);
		InnoBannerViewPager pager = (InnoBannerViewPager) activity.findViewById(R.id.pager);
		// Checking the title at index 3 shows the server supplied at least four tabs before the
		// test steps through them.
		assertEquals("Category", pager.getAdapter().getPageTitle(3));
		// Moves one tab at a time and runs 200 ms after each move, so the pager settles before the
		// next change. Once the store tab is left, the pager holds no banner head.
		for (int tab = 1; tab <= 3; tab++) {
			pager.setCurrentItem(tab);
			driver.run(200);
		}
		assertNull(pager.head);
		// Walks back through tabs 2 and 1 to tab 0 one step at a time, then expects the store
		// fragment's banner to be the same object the pager now holds as its head.
		pager.setCurrentItem(2);
		driver.run(200);
		pager.setCurrentItem(1);
		driver.run(200);
		pager.setCurrentItem(0);
		driver.run(200);
		assertNotNull(StoreTabsPagerActivity.storeFragmentObjects.get(0).head);
		assertSame(StoreTabsPagerActivity.storeFragmentObjects.get(0).head, pager.head);
	}

	@Test
	public void newerServerVersionOffersTheUpdate() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo installed = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
		// Reinstalls the app's own package with versionCode 0, so any version the server reports
		// is newer and the store offers an update.
		installed.versionCode = 0;
		shadowOf(pm).installPackage(installed);
		AppDriver driver = new AppDriver();
		StoreScreens.openStore(driver);
		// Runs main-looper tasks due within the next five seconds of virtual time before polling
		// for the dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		StoreScreens.waitUntil(driver, () -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.updateStoreTitle), shadowOf(dialog).getTitle());
		// Accepting the dialog should start a VIEW intent for the app's market page, which the
		// shadow application records.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.elletec.www", market.getDataString());
	}

	@Test
	public void offlineStartShowsOneStoreTabReloadsOnReconnectAndWarnsOnDisconnect() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Clearing the active network and broadcasting the connectivity change puts the app
		// offline before the store starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver driver = new AppDriver();
		// The store is started directly instead of through openStore, because openStore waits for
		// loaded book rows and none load while offline.
		StoreTabsPagerActivity offline = driver.start(new Intent(app, StoreTabsPagerActivity.class).putExtra("TAB", 0));
		driver.run(200);
		ViewPager pager = (ViewPager) offline.findViewById(R.id.pager);
		// Offline, the pager offers only the Store tab, the network-failure toast appears and the
		// offline layout is visible.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("Store", pager.getAdapter().getPageTitle(0));
		assertEquals(app.getString(R.string.networkFailure), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, offline.findViewById(R.id.offlineLayout).getVisibility());

		// Restoring the saved NetworkInfo and broadcasting again should make the offline store
		// finish and start a fresh store.
		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Both conditions are needed: top() is also a StoreTabsPagerActivity while the offline
		// instance is still alive, so this waits until that instance is finishing.
		StoreScreens.waitUntil(driver, () -> offline.isFinishing() && driver.top() instanceof StoreTabsPagerActivity, 3000);
		StoreTabsPagerActivity online = (StoreTabsPagerActivity) driver.top();
		StoreScreens.waitUntil(driver, () -> StoreTabsPagerActivity.storeFragmentObjects.size() > 0 && StoreScreens.loaded(StoreTabsPagerActivity.storeFragmentObjects.get(0)), 15000);
		// With the network back, the new instance shows five tabs, not one.
		assertEquals(5, ((ViewPager) online.findViewById(R.id.pager)).getAdapter().getCount());

		// A disconnect while the store is open only shows the no-connection toast; the activity is
		// not finished.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		driver.run(200);
		assertEquals(app.getString(R.string.noNetworkConnection), ShadowToast.getTextOfLatestToast());
		assertFalse(online.isFinishing());
	}

	@Test
	public void swipingTheSplashLeftOpensTheStoreAtOnce() throws Exception {
		AppDriver driver = new AppDriver();
		ImageSplashActivity splash = driver.start(new Intent(RuntimeEnvironment.getApplication(), ImageSplashActivity.class));
		long t = SystemClock.uptimeMillis();
		// One gesture is sent with a fixed y of 200: down at x 300, move to 200, up at 40. This is
		// a 260 px leftward swipe within 40 ms.
		splash.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		splash.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		splash.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 40, 200, 0));
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StoreTabsPagerActivity.class.getName(), store.getComponent().getClassName());
		// The default of -1 makes a missing TAB extra fail, rather than read as tab 0.
		assertEquals(0, store.getIntExtra("TAB", -1));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashClosedBeforeItsTimeOpensNoStore() throws Exception {
		new AppDriver();
		// The splash is created and destroyed at once, before it can hand over to the store.
		Robolectric.buildActivity(ImageSplashActivity.class).create().destroy();
		// Sleeps 3.5 seconds of real time; the next assertion then requires that no activity was
		// started after the splash was destroyed.
		Thread.sleep(3500);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void downloadNotificationTargetClosesAtOnce() throws Exception {
		AppDriver driver = new AppDriver();
		// DummyActivity is already finishing when start returns.
		assertTrue(driver.start(new Intent(RuntimeEnvironment.getApplication(), DummyActivity.class)).isFinishing());
	}
}
