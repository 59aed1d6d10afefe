package com.dalterel.BookStore.InnoBookStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.support.v4.app.DialogFragment;

import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.InnoBook.ReaderDriver;
import com.dalterel.InnoBook.NFC.NFCReceiver;
import com.dalterel.InnoSetting.GeneralSetting;
import com.elletec.www.AppDriver;
import com.elletec.www.R;

import java.util.List;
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
		d.runUntil(() -> unknown.isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.serverError), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidBookFromTheDialogGoesToItsPaymentAndStaysLocked() throws Exception {
		ReaderDriver d = new ReaderDriver();
		BookDetailDialogFragment.mOPDSBookObject = null;
		GeneralSetting.paymentMethod = GeneralSetting.PaymentMethod.PAYPAL;
		try {
			NFCReceiver got = d.start(tag("com.dalterel.book.planets"));
			d.runUntil(() -> texts(got).contains("Download"));
			dialog(got).getDialog().findViewById(R.id.downloadbkThumbnail).performClick();
			Supplier<Activity> payPal = () -> d.activities.stream().map(a -> (Activity) a.get()).filter(a -> a instanceof PayPalFragmentActivity).findFirst().orElse(null);
			d.runUntil(() -> payPal.get() != null);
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
