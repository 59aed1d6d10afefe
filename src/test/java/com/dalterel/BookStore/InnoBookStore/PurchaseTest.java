/*
 * Buys "Planets Around Us" from its store row under a chosen payment method and checks that
 * nothing ends up owned. buyButton climbs from each "Download" button to the first ancestor whose
 * texts include the title. storeWithPlanets waits until that button can be found.
 * assertNothingBought checks both OPDSFunction.ownedItems and the "mobiItem" preference. tearDown
 * sets the static paymentMethod back to ALIPAY so it does not carry into other tests.
 */
package com.dalterel.BookStore.InnoBookStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.InnoSetting.GeneralSetting;
import com.elletec.www.AppDriver;
import com.paypal.android.MEP.PayPalActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Buying a paid book from its store row: the request goes to the payment method the app is set
 * up with, and the stand-ins answer that nothing was paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private final AppDriver driver = new AppDriver();

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startBookServer();
	}

	@After
	public void tearDown() {
		GeneralSetting.paymentMethod = GeneralSetting.PaymentMethod.ALIPAY;
	}

	/** The buy button of the store row that shows this title. */
	private static Button buyButton(Activity store, String title) {
		for (View v : store.getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button && "Download".equals(((Button) v).getText().toString())) {
				for (View p = v; p.getParent() instanceof ViewGroup; p = (View) p.getParent()) {
					if (AppDriver.texts(p).contains(title)) {
						// The first ancestor holding the title decides the result. It counts only
						// if it also holds "Download" and fewer than 10 texts, so an ancestor
						// spanning many rows gives null rather than another row's button.
						return AppDriver.texts(p).indexOf("Download") >= 0 && AppDriver.texts(p).size() < 10 ? (Button) v : null;
					}
				}
			}
		}
		return null;
	}

	private StoreTabsPagerActivity storeWithPlanets() throws Exception {
		final StoreTabsPagerActivity store = SettingsTest.openStore(driver);
		SettingsTest.waitFor(driver, 5000, () -> buyButton(store, "Planets Around Us") != null);
		return store;
	}

	private static void assertNothingBought(Activity activity) {
		assertTrue(OPDSFunction.ownedItems.toString(), OPDSFunction.ownedItems.isEmpty());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("mobiItem", ""));
	}

	@Test
	public void googlePurchaseIsAnsweredUnavailable() throws Exception {
		GeneralSetting.paymentMethod = GeneralSetting.PaymentMethod.GOOGLE;
		StoreTabsPagerActivity store = storeWithPlanets();
		buyButton(store, "Planets Around Us").performClick();
		// The flag is set by the click itself, before any answer is processed.
		assertTrue(StoreFrontListAdapter.isBuying);
		driver.run(1500);
		// After the Google answer no other screen is left on top; the store stays the top
		// activity.
		assertEquals(store, driver.top());
		assertNothingBought(store);
		assertNotNull(buyButton(store, "Planets Around Us"));
	}

	@Test
	public void payPalPurchaseIsCancelledAndBuysNothing() throws Exception {
		GeneralSetting.paymentMethod = GeneralSetting.PaymentMethod.PAYPAL;
		StoreTabsPagerActivity store = storeWithPlanets();
		buyButton(store, "Planets Around Us").performClick();
		driver.run(500);
		PayPalFragmentActivity payPal = null;
		PayPalActivity checkout = null;
		// Scans the started activities for both the PayPal screen and the checkout it launched.
		for (int i = 0; i < driver.activities.size(); i++) {
			Activity a = driver.activities.get(i).get();
			if (a instanceof PayPalFragmentActivity) payPal = (PayPalFragmentActivity) a;
			if (a instanceof PayPalActivity) checkout = (PayPalActivity) a;
		}
		assertNotNull(payPal);
		assertEquals("Planets Around Us", payPal.getIntent().getStringExtra("name"));
		assertEquals("2.99", payPal.getIntent().getStringExtra("price"));
		assertEquals("planets_full", payPal.getIntent().getStringExtra("itemId"));
		// the checkout answers; Android hands its result back
		assertTrue(checkout.isFinishing());
		// Robolectric does not pass results between activities by itself. So the request the
		// PayPal screen sent is fetched, and the checkout's result code and data are fed back to
		// it.
		Intent request = shadowOf(payPal).getNextStartedActivityForResult().intent;
		shadowOf(payPal).receiveResult(request, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
		assertTrue(payPal.isFinishing());
		// Handling that result clears the buying flag.
		assertFalse(StoreFrontListAdapter.isBuying);
		assertNothingBought(store);
	}
}
