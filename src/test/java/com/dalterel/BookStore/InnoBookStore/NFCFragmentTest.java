/*
 * Starts NFCReceiver with an NDEF intent whose URI carries book_id and device_id, as a scanned tag
 * would deliver it, and checks the book dialog that NFCFragment shows. dialog finds the fragment
 * tagged "dialog". texts returns an empty list until that dialog exists, so polling can begin
 * before it appears. Static state is reset or restored around each use because it outlives any one
 * activity: mOPDSBookObject, the lookup URL in Api, the default uncaught-exception handler and
 * GeneralSetting.paymentMethod.
 */
package com.dalterel.BookStore.InnoBookStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.support.v4.app.DialogFragment;

import com.dalterel.Api.Api;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.InnoBook.ReaderDriver;
import com.dalterel.InnoBook.NFC.NFCReceiver;
import com.dalterel.InnoSetting.GeneralSetting;
import com.elletec.www.AppDriver;
import com.elletec.www.R;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NFCFragmentTest {

	static Intent tag(String book) {
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("http://books.example/?book_id=" + book + "&device_id=dev1"))
				.setClass(RuntimeEnvironment.getApplication(), NFCReceiver.class);
	}

	@Test
	public void receivedBookIsFetchedAndShownAndAnUnknownOneEndsWithAServerError() throws Exception {
		ReaderDriver d = new ReaderDriver();
		// Cleared first so a book left in this static field by an earlier test cannot be the one
		// the dialog shows.
		BookDetailDialogFragment.mOPDSBookObject = null;
		NFCReceiver got = d.start(tag("com.dalterel.book.happyfrog"));
		d.runUntil(() -> texts(got).contains("Happy Frog"));
		List<String> shown = texts(got);
		assertTrue(shown.toString(), shown.containsAll(List.of("Happy Frog", "Ada Green")));
		// closing the book's dialog closes the receiver screen too
		dialog(got).dismiss();
		d.run(200);
		assertTrue(got.isFinishing());

		NFCReceiver unknown = d.start(tag("com.dalterel.book.nosuchbook"));
		// An unknown id ends with the receiver finishing and a serverError toast.
		d.runUntil(() -> unknown.isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.serverError), ShadowToast.getTextOfLatestToast());

		// the user leaves the screen while the lookup waits on a slow network, which then fails
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread, such as a background lookup failing after its
		// screen is gone, are collected here for the final assert.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		// The lookup URL is static, so it is saved here and restored in finally for later tests.
		String lookup = Api.findingLinkByBookPackageId;
		try (ServerSocket slow = new ServerSocket(0)) {
			// Limits accept so the test fails instead of hanging if no request arrives.
			slow.setSoTimeout(10000);
			// Points lookups at a socket that accepts but never answers, so the request stays
			// pending.
			Api.findingLinkByBookPackageId = "http://localhost:" + slow.getLocalPort() + "/?restore_id=";
			d.start(tag("com.dalterel.book.happyfrog"));
			Socket asked = slow.accept();
			// The newest activity, the receiver just started, is taken through pause, stop and
			// destroy while its request hangs.
			d.activities.get(d.activities.size() - 1).pause().stop().destroy();
			// Closing the accepted socket makes the pending request fail after the screen is gone.
			asked.close();
			slow.close();
			// Waits until no thread is running code in a nested or anonymous class of NFCFragment
			// (names with "$"), meaning the background lookup has ended.
			d.runUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().startsWith(NFCFragment.class.getName() + "$"))));
			d.run(200);
		} finally {
			Api.findingLinkByBookPackageId = lookup;
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void paidBookFromTheDialogGoesToItsPaymentAndStaysLocked() throws Exception {
		ReaderDriver d = new ReaderDriver();
		BookDetailDialogFragment.mOPDSBookObject = null;
		// This sends paid items to PayPal; finally sets the method back to ALIPAY.
		GeneralSetting.paymentMethod = GeneralSetting.PaymentMethod.PAYPAL;
		try {
			NFCReceiver got = d.start(tag("com.dalterel.book.planets"));
			d.runUntil(() -> texts(got).contains("Download"));
			dialog(got).getDialog().findViewById(R.id.downloadbkThumbnail).performClick();
			// Searches the driver's started activities for the PayPal screen; null until one has
			// started.
			Supplier<Activity> payPal = () -> d.activities.stream().map(a -> (Activity) a.get()).filter(a -> a instanceof PayPalFragmentActivity).findFirst().orElse(null);
			d.runUntil(() -> payPal.get() != null);
			// The item id handed to payment is the paid item's id.
			assertEquals("planets_full", payPal.get().getIntent().getStringExtra("itemId"));
			// the PayPal stand-in answers cancelled: nothing is bought and the receiver stays up
			d.run(300);
			assertFalse(got.isFinishing());
			assertTrue(OPDSFunction.ownedItems.isEmpty());
			assertTrue(texts(got).contains("Download"));
		} finally {
			GeneralSetting.paymentMethod = GeneralSetting.PaymentMethod.ALIPAY;
		}
	}

	static DialogFragment dialog(NFCReceiver r) {
		return (DialogFragment) r.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	static List<String> texts(NFCReceiver r) {
		DialogFragment f = dialog(r);
		if (f == null || f.getDialog() == null)
			return List.of();
		return AppDriver.texts(f.getDialog().getWindow().getDecorView());
	}
}
