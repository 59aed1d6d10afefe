/*
 * Checks how the manifest receiver answers connectivity broadcasts while the store is open. The
 * test sends CONNECTIVITY_ACTION with the network present, then absent, absent again, and
 * restored, and counts toasts after each. Only the change from up to down is expected to toast,
 * and the static connected flag has to follow the network.
 */
package com.dalterel.InnoService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalterel.BookStore.InnoBookStore.SettingsTest;
import com.dalterel.BookStore.InnoBookStore.StoreTabsPagerActivity;
import com.elletec.www.AppDriver;
import com.elletec.www.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The system's connectivity broadcast reaches the manifest receiver, which tells the open store
 * only when the state really changes.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityBroadcastReceiverTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startBookServer();
	}

	@Test
	public void storeIsToldWhenTheNetworkGoesAndComesBack() throws Exception {
		AppDriver driver = new AppDriver();
		StoreTabsPagerActivity store = SettingsTest.openStore(driver);
		ConnectivityManager cm = (ConnectivityManager) store.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be put back later.
		NetworkInfo network = cm.getActiveNetworkInfo();
		assertTrue(ConnectivityBroadcastReceiver.connected);
		String noNetwork = store.getString(R.string.noNetworkConnection);

		// still connected: nothing to tell
		ShadowToast.reset();
		// The state has not changed, so no toast is expected.
		store.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		driver.run(200);
		assertEquals(0, ShadowToast.shownToastCount());

		// No active network is how the receiver is shown the network is down.
		shadowOf(cm).setActiveNetworkInfo(null);
		store.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		driver.run(200);
		assertFalse(ConnectivityBroadcastReceiver.connected);
		assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
		// one toast from each store page that is started
		int told = ShadowToast.shownToastCount();
		assertTrue(told > 0);
		// a second broadcast while still down tells nothing new
		store.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		driver.run(200);
		assertEquals(told, ShadowToast.shownToastCount());

		shadowOf(cm).setActiveNetworkInfo(network);
		store.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		driver.run(200);
		assertTrue(ConnectivityBroadcastReceiver.connected);
		// Coming back flips the flag but shows no new toast.
		assertEquals(told, ShadowToast.shownToastCount());
	}
}
