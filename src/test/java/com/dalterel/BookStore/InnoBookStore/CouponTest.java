/*
 * Drives the settings screen's redeem dialog against the book server started once for the class,
 * and checks what each code unlocks. openRedeemDialog first sets ANDROID_ID, so a random id makes
 * a device the server has not seen and a reused id makes a repeat visit. It then taps the redeem
 * button and returns the dialog's view. redeem clears recorded toasts before typing and
 * confirming, so each toast check sees only that attempt. Results are read from the encrypted
 * "BookList" preference through bookList and from the shelf folder through downloaded.
 */
package com.dalterel.BookStore.InnoBookStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.dalterel.BookStore.Helper.SimpleCrypto;
import com.dalterel.InnoSetting.GeneralSetting;
import com.elletec.www.AppDriver;
import com.elletec.www.R;

import java.io.File;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Redeeming a code from the settings screen against the stand-in server's use_coupon2.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {
	/**
	 * JUnit builds a new instance for each test, so every test gets its own driver.
	 */
	private final AppDriver driver = new AppDriver();

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startBookServer();
	}

	/** The settings screen of a device the server has not seen, with the redeem dialog open. */
	private View openRedeemDialog(Activity settings, String device) throws Exception {
		// The id is written before the dialog opens, so the redeem request made later carries this
		// device id.
		Settings.Secure.putString(settings.getContentResolver(), Settings.Secure.ANDROID_ID, device);
		// Runs pending main-looper tasks so the screen is idle before the tap, and again before
		// the dialog is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		settings.findViewById(R.id.redeemPromotionCode).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment coupon = SettingsTest.dialog(settings);
		// Fails at once if the fragment on screen is some other dialog.
		assertTrue(coupon instanceof CouponDetailFragment);
		return coupon.getView();
	}

	private void redeem(View dialog, String code) {
		// Without this reset, a toast from an earlier attempt could satisfy a later check.
		ShadowToast.reset();
		((EditText) dialog.findViewById(R.id.couponEntry)).setText(code);
		dialog.findViewById(R.id.confirmCoupon).performClick();
	}

	private String bookList(Context context) {
		// The list is stored encrypted, and a missing key gives "" before decryption.
		String list = PreferenceManager.getDefaultSharedPreferences(context).getString("BookList", "");
		try {
			return SimpleCrypto.decrypt(GeneralSetting.encryptionPassword, list);
		} catch (Exception e) {
			return "";
		}
	}

	private void waitForToast(String text) throws Exception {
		// the download that a good code starts may toast after it
		SettingsTest.waitFor(driver, 8000, () -> ShadowToast.showedToast(text));
	}

	private static boolean downloaded(String bookPackageId) {
		// A book counts as downloaded only when its unpacked folder exists and its .zip is gone.
		File shelf = BookDetailDownloadTest.shelfDir();
		return new File(shelf, bookPackageId).isDirectory() && !new File(shelf, bookPackageId + ".zip").exists();
	}

	@Test
	public void validCodeUnlocksItsBooksAndStartsTheirDownload() throws Exception {
		StoreTabsPagerActivity store = SettingsTest.openStore(driver);
		SettingsTest.tapMenu(store, store.getString(R.string.about_us));
		// Gives the menu tap time to start the settings activity, which is then taken as the top
		// one.
		driver.run(300);
		Activity settings = driver.top();
		View dialog = openRedeemDialog(settings, "test-" + UUID.randomUUID());
		redeem(dialog, "PANDAGATO");
		// both books download, one after the other
		driver.waitFor(() -> downloaded("com.dalterel.book.panda") && downloaded("com.dalterel.book.elgato"), 20000);
		assertTrue(ShadowToast.showedToast(settings.getString(R.string.validRedeemCode)));
		// Unlocked package ids are kept in order, each followed by a semicolon.
		assertEquals("com.dalterel.book.panda;com.dalterel.book.elgato;", bookList(settings));
		// After a good code the dialog is either gone or no longer visible.
		assertFalse(SettingsTest.dialog(settings) != null && SettingsTest.dialog(settings).isVisible());
	}

	@Test
	public void wrongUsedOrEmptyCodesUnlockNothing() throws Exception {
		Activity settings = SettingsTest.openSettings(driver);
		String device = "test-" + UUID.randomUUID();
		View dialog = openRedeemDialog(settings, device);
		// An empty entry is refused at once with a prompt toast, so the latest toast can be
		// checked without waiting.
		redeem(dialog, "");
		assertEquals(settings.getString(R.string.inputSearchContent), ShadowToast.getTextOfLatestToast());
		redeem(dialog, "NOSUCHCODE");
		waitForToast(settings.getString(R.string.failCode));
		assertEquals("", bookList(settings));

		// a code is good once per device
		redeem(openRedeemDialog(settings, device), "WELCOME");
		waitForToast(settings.getString(R.string.validRedeemCode));
		// Clearing the local list means the second attempt can only unlock books through the
		// server, so an empty list afterwards shows the server refused the reused code.
		PreferenceManager.getDefaultSharedPreferences(settings).edit().remove("BookList").commit();
		dialog = openRedeemDialog(settings, device);
		redeem(dialog, "WELCOME");
		waitForToast(settings.getString(R.string.failCode));
		assertEquals("", bookList(settings));

		// no network: nothing is asked
		shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		redeem(openRedeemDialog(settings, device), "PANDAGATO");
		assertEquals(settings.getString(R.string.networkFailure), ShadowToast.getTextOfLatestToast());
	}
}
