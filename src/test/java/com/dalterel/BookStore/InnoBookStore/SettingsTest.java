/*
 * Drives the settings screen under Robolectric against a book server started once per class. Each
 * test builds a fresh AppDriver and clears the static lock flags, then opens the screen from the
 * store's options menu or directly by intent. It checks on-screen texts, stored preferences,
 * dialogs, toasts and started intents. The helpers poll a condition, tap a menu item by title,
 * find the fragment tagged "dialog", fill text fields and write an encrypted passcode to the
 * default preferences. openStore and waitFor are public static, so other tests can reuse them.
 */
package com.dalterel.BookStore.InnoBookStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.dalterel.BookStore.Helper.SimpleCrypto;
import com.dalterel.InnoSetting.GeneralSetting;
import com.elletec.www.AppDriver;
import com.elletec.www.R;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen as the store's menu opens it: its rows, the stored choices, FAQ, about
 * page, and the parental passcode that gates the store button and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Created fresh in setUp for every test; tests that start several activities read the newest
	 * one as the last element of driver.activities.
	 */
	private AppDriver driver;

	/**
	 * Runs once, before the first test of the class, so every test talks to the same book server.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startBookServer();
	}

	@Before
	public void setUp() {
		driver = new AppDriver();
		// Both flags are static and outlive a test, so without this reset a lock set by an earlier
		// test would carry into this one.
		GeneralSetting.parentControlPasscodeLock = false;
		StoreTabsPagerActivity.password = false;
	}

	@After
	public void tearDown() {
		// Only the lock flag is cleared here; StoreTabsPagerActivity.password keeps its last value
		// until the next setUp resets it.
		GeneralSetting.parentControlPasscodeLock = false;
	}

	/**
	 * Checks the condition, gives the driver 100 ms of run time, and repeats until the condition
	 * holds or the wall-clock deadline passes. The final assert checks once more, so a condition
	 * reached during the last run still passes. With maxMillis 2000, the loop stops once the clock
	 * passes start plus 2000, and the failure message names 2000 ms.
	 */
	public static void waitFor(AppDriver driver, long maxMillis, java.util.function.BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + maxMillis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			driver.run(100);
		}
		assertTrue("condition not reached in " + maxMillis + " ms", condition.getAsBoolean());
	}

	public static StoreTabsPagerActivity openStore(AppDriver driver) throws Exception {
		final StoreTabsPagerActivity store = driver.start(new Intent(RuntimeEnvironment.getApplication(), StoreTabsPagerActivity.class).putExtra("TAB", 0));
		// Waits up to 15 s until the title Happy Frog appears anywhere in the window, which shows
		// the books were loaded and drawn, not merely that the activity started.
		waitFor(driver, 15000, () -> AppDriver.texts(store.getWindow().getDecorView()).contains("Happy Frog"));
		return store;
	}

	/** Opens the action bar menu as the window does and taps the item with this title. */
	static void tapMenu(Activity activity, String title) {
		// Builds the menu through the activity's own panel callbacks, so its items are whatever
		// the activity's create and prepare steps put there; the panel view is passed as null
		// because none exists here.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// String.valueOf turns a CharSequence title into plain text for the comparison; only
			// the first matching item is clicked.
			if (title.equals(String.valueOf(item.getTitle()))) {
				((RoboMenuItem) item).click();
				return;
			}
		}
		// Reached when no title matches, including when the menu has no items.
		throw new AssertionError("no menu item " + title);
	}

	/**
	 * Opens the screen without the store, so no book loading or store menu is involved.
	 */
	static SettingFragmentActivity openSettings(AppDriver driver) throws Exception {
		// the intent StoreFrontFragment's about_us menu item starts
		return driver.start(new Intent(RuntimeEnvironment.getApplication(), SettingFragmentActivity.class));
	}

	static List<String> texts(Activity activity) {
		return AppDriver.texts(activity.getWindow().getDecorView());
	}

	/**
	 * Returns null when no fragment carries the tag; the cast throws if the tagged fragment is not
	 * a support DialogFragment.
	 */
	static DialogFragment dialog(Activity activity) {
		return (DialogFragment) ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/**
	 * Throws ClassCastException if the view is not an EditText, and NullPointerException if the id
	 * is not found under root.
	 */
	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * Returns only the most recent toast, so each assert must come right after the action that
	 * shows it, before another toast replaces it.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Writes the passcode encrypted with GeneralSetting.encryptionPassword under kurioPassword;
	 * commit writes synchronously, so the screen opened next can already read it.
	 */
	static void storePasscode(String passcode) throws Exception {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		sp.edit().putString("kurioPassword", SimpleCrypto.encrypt(GeneralSetting.encryptionPassword, passcode)).commit();
	}

	@Test
	public void storeMenuOpensTheSettingsScreen() throws Exception {
		StoreTabsPagerActivity store = openStore(driver);
		// The store's about_us item starts SettingFragmentActivity; after the run, driver.top
		// returns that new activity.
		tapMenu(store, store.getString(R.string.about_us));
		driver.run(500);
		Activity settings = driver.top();
		assertTrue(settings instanceof SettingFragmentActivity);
		List<String> texts = texts(settings);
		assertTrue(texts.toString(), texts.contains("Version 1.0"));
		assertTrue(texts.toString(), texts.contains("15 minutes"));
		assertTrue(texts.toString(), texts.contains("Redeem Code"));
		assertTrue(texts.toString(), texts.contains("FAQ"));
		// Up leaves the screen and the store is told to refresh
		settings.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertTrue(settings.isFinishing());
		// finish delivers the result before onPause runs
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// Pauses the last started activity and checks that the result code is still RESULT_OK, so
		// nothing run in onPause replaced the result.
		driver.activities.get(driver.activities.size() - 1).pause();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}

	@Test
	public void autoRefreshChoiceIsStoredAndShown() throws Exception {
		Activity settings = openSettings(driver);
		settings.findViewById(R.id.setAutoRefreshTimeView).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Position 0 is the checked one while no choice has been stored.
		assertEquals(0, choice.getListView().getCheckedItemPosition());
		// Item 2 stands for 60 minutes: the preference, GeneralSetting.autoRefreshTime, the row
		// label "1 hour" and the toast all show that value, and the click closes the dialog.
		shadowOf(choice).clickOnItem(2);
		assertFalse(choice.isShowing());
		assertEquals(60, PreferenceManager.getDefaultSharedPreferences(settings).getInt("auto_refresh_time", 0));
		assertEquals(60, GeneralSetting.autoRefreshTime);
		assertTrue(texts(settings).contains("1 hour"));
		assertEquals("Auto refresh time is now 60", toast());
		// opened again, the stored choice is the checked one
		settings.findViewById(R.id.setAutoRefreshTimeView).performClick();
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
	}

	@Test
	public void notificationsCanBeSwitchedOff() throws Exception {
		Activity settings = openSettings(driver);
		// With nothing stored, the notification row reads On; item 1 of its dialog is Off.
		assertTrue(texts(settings).contains("On"));
		settings.findViewById(R.id.setNotificationView).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Because getBoolean defaults to true here, the assert passes only if false was actually
		// written.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("notificationOn", true));
		assertTrue(texts(settings).contains("Off"));
		// On must be gone too, which shows the label was replaced rather than a second row added.
		assertFalse(texts(settings).contains("On"));
	}

	@Test
	public void faqRowOpensTheFaqPage() throws Exception {
		Activity settings = openSettings(driver);
		settings.findViewById(R.id.FAQ).performClick();
		// The dialog fragment is added through a transaction, so the driver runs before the
		// fragment is looked up by tag.
		driver.run(200);
		DialogFragment faq = dialog(settings);
		assertTrue(faq instanceof FAQWebViewFragment);
		WebView web = (WebView) faq.getView().findViewById(R.id.faqWebView);
		// The page comes from the app's assets, and opening the asset throws if the file is
		// absent.
		assertEquals("file:///android_asset/faq.html", shadowOf(web).getLastLoadedUrl());
		assertNotNull(settings.getAssets().open("faq.html"));
	}

	@Test
	public void aboutPageOpensFromTheIconAndMailsUs() throws Exception {
		// Registers one handler for ACTION_SEND with type message/rfc822 in the shadow package
		// manager, so queries for the mail intent find an activity.
		Intent mail = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new android.content.pm.ActivityInfo();
		mailApp.activityInfo.packageName = "mail.example";
		mailApp.activityInfo.name = "Mail";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(mail, mailApp);

		SettingFragmentActivity settings = openSettings(driver);
		settings.findViewById(R.id.aboutus_icon).performClick();
		driver.run(200);
		List<String> texts = texts(settings);
		assertTrue(texts.toString(), texts.contains("info@example.com"));
		// The static flag is true once the about page is in front; the Up handling at the end of
		// this test behaves differently on this page.
		assertTrue(SettingFragmentActivity.isAboutUsFragment);

		// no parental lock: the mail goes out at once
		View email = null;
		// Scans the touchable views for the text view showing the address. The last match wins,
		// and if none matches, email stays null and performClick fails.
		for (View v : settings.getWindow().getDecorView().getTouchables()) {
			if (v instanceof android.widget.TextView && "info@example.com".equals(((android.widget.TextView) v).getText().toString())) {
				email = v;
			}
		}
		email.performClick();
		// The mail intent arrives wrapped in a chooser, so the ACTION_SEND intent is read from the
		// chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("info@example.com", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Up goes back to a settings page instead of leaving
		settings.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		driver.run(200);
		// Up on the about page does not finish the activity; the settings rows come back and the
		// address is no longer shown.
		assertFalse(settings.isFinishing());
		texts = texts(settings);
		assertTrue(texts.toString(), texts.contains("Redeem Code"));
		assertFalse(texts.toString(), texts.contains("info@example.com"));
	}

	@Test
	public void parentLockGatesTheStoreButton() throws Exception {
		// Set before the store starts so the store reads the lock as it creates; no passcode is
		// stored yet in this test.
		GeneralSetting.parentControlPasscodeLock = true;
		final StoreTabsPagerActivity store = driver.start(new Intent(RuntimeEnvironment.getApplication(), StoreTabsPagerActivity.class).putExtra("TAB", 0));
		// The action bar's custom view holds the shelf and store buttons tapped later.
		View nav = store.getSupportActionBar().getCustomView();
		// the store asks for a passcode at once; the first time one is created
		waitFor(driver, 2000, () -> dialog(store) != null);
		View v = dialog(store).getView();
		// With no stored passcode, the create form is visible, and the pager stays GONE until a
		// passcode is set.
		assertEquals(View.VISIBLE, v.findViewById(R.id.createPassword).getVisibility());
		assertEquals(View.GONE, store.findViewById(R.id.viewPager).getVisibility());
		type(v, R.id.newPassword1, "1234");
		// The entries 1234 and 1243 differ, so the mismatch toast shows and the pager stays
		// hidden.
		type(v, R.id.newPassword2, "1243");
		v.findViewById(R.id.confirmSetting).performClick();
		assertEquals("The passcodes do not match.", toast());
		assertEquals(View.GONE, store.findViewById(R.id.viewPager).getVisibility());
		// Only the second field is retyped; the first still holds 1234.
		type(v, R.id.newPassword2, "1234");
		v.findViewById(R.id.confirmSetting).performClick();
		assertEquals("Passcode set.", toast());
		waitFor(driver, 15000, () -> texts(store).contains("Happy Frog"));
		// Once the passcode is set, the store tab shows and the shelf layout is hidden.
		assertEquals(View.GONE, store.findViewById(R.id.bookShelfFragmentLayout).getVisibility());

		// back on the shelf, the store button asks for it
		nav.findViewById(R.id.bookShelfBtn).performClick();
		// Going to the shelf and back to the store brings up the check form instead of the create
		// form, because a passcode now exists.
		nav.findViewById(R.id.storeFrontBtn).performClick();
		driver.run(200);
		v = dialog(store).getView();
		assertEquals(View.VISIBLE, v.findViewById(R.id.checkPassword).getVisibility());
		// An empty entry, a wrong one (4321) and the right one (1234) each give their own toast;
		// only the right one shows the pager and removes the dialog.
		v.findViewById(R.id.confirmSetting).performClick();
		assertEquals("Please enter the passcode.", toast());
		type(v, R.id.checkPasswordtext, "4321");
		v.findViewById(R.id.confirmSetting).performClick();
		assertEquals("Incorrect passcode.", toast());
		// A wrong passcode keeps the user on the shelf.
		assertEquals(View.VISIBLE, store.findViewById(R.id.bookShelfFragmentLayout).getVisibility());
		type(v, R.id.checkPasswordtext, "1234");
		v.findViewById(R.id.confirmSetting).performClick();
		// The dialog's removal is processed while the driver runs, so the run must come before
		// asserting the dialog is gone.
		driver.run(200);
		assertEquals("Passcode correct.", toast());
		assertEquals(View.VISIBLE, store.findViewById(R.id.viewPager).getVisibility());
		assertNull(dialog(store));
	}

	@Test
	public void settingsKeepTheParentLockAndShareAsksForThePasscode() throws Exception {
		GeneralSetting.parentControlPasscodeLock = true;
		// With 1234 already stored, the share button brings up the check form rather than the
		// create form.
		storePasscode("1234");
		// Gives the app a 400 by 700 dp screen for the rest of the test.
		RuntimeEnvironment.setQualifiers("w400dp-h700dp");
		// Registers a text/plain ACTION_SEND handler so the share intent resolves to one activity.
		Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ResolveInfo shareApp = new ResolveInfo();
		shareApp.activityInfo = new android.content.pm.ActivityInfo();
		shareApp.activityInfo.packageName = "share.example";
		shareApp.activityInfo.name = "Share";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(text, shareApp);

		Activity settings = openSettings(driver);
		// opening the settings leaves the lock on
		assertFalse(StoreTabsPagerActivity.password);
		// getBoolean defaults to false here, so true means the app itself wrote kurioPasswordLock
		// as on.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("kurioPasswordLock", false));

		settings.findViewById(R.id.shareButton).performClick();
		driver.run(200);
		View v = dialog(settings).getView();
		assertEquals(View.VISIBLE, v.findViewById(R.id.checkPassword).getVisibility());
		type(v, R.id.checkPasswordtext, "9999");
		v.findViewById(R.id.confirmSetting).performClick();
		assertEquals("Incorrect passcode.", toast());
		// After a wrong passcode, no activity has been started.
		assertNull(shadowOf(settings).getNextStartedActivity());
		type(v, R.id.checkPasswordtext, "1234");
		v.findViewById(R.id.confirmSetting).performClick();
		// Idles the main looper so tasks posted after the correct entry run before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share/"));

		// The process is killed while the dialog shows: the new one starts with its statics empty,
		// and the system recreates the screen with the dialog.
		settings.findViewById(R.id.shareButton).performClick();
		driver.run(200);
		// With both statics null, the recreated dialog must still check the entry, and the
		// wrong-passcode toast below shows that it does.
		PassPasswordDialogFragment.activity = null;
		PassPasswordDialogFragment.fragment = null;
		// recreate saves the state and builds a new activity, which restores the dialog fragment
		// under the same tag.
		Activity again = driver.activities.get(driver.activities.size() - 1).recreate().get();
		v = dialog(again).getView();
		assertEquals(View.VISIBLE, v.findViewById(R.id.checkPassword).getVisibility());
		type(v, R.id.checkPasswordtext, "9999");
		v.findViewById(R.id.confirmSetting).performClick();
		assertEquals("Incorrect passcode.", toast());
	}
}
