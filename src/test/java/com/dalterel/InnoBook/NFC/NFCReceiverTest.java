/*
 * Checks the activity that receives a book shared over NFC. received() builds an NDEF_DISCOVERED
 * intent whose URI query holds the book and device ids, and routes it to the one activity declared
 * for it. That activity shows NFCFragment with the book id and records the transfer in NFCCounter.
 * Clearing the in-memory counter list in the second half makes the next count come from stored
 * history, which is expected to hold both transfers.
 */
package com.dalterel.InnoBook.NFC;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.support.v4.app.Fragment;

import com.dalterel.BookStore.InnoBookStore.NFCFragment;
import com.dalterel.InnoBook.ReaderDriver;
import com.elletec.www.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NFCReceiverTest {

	/** The NDEF message a reader's contents screen pushes, as Android hands it to the app. */
	static Intent received(String book, String device) {
		Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("http://books.example/?book_id=" + book + "&device_id=" + device));
		List<ResolveInfo> to = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(tag, 0);
		// Exactly one activity must match, and the intent is then aimed at it explicitly, the way
		// the system would deliver it.
		assertEquals(1, to.size());
		return tag.setComponent(new ComponentName(to.get(0).activityInfo.packageName, to.get(0).activityInfo.name));
	}

	@Test
	public void receivedBookIsShownAndCountedAcrossRestarts() throws Exception {
		ReaderDriver d = new ReaderDriver();
		// The counter list is static, so it is cleared here to keep entries from earlier tests out
		// of the count.
		NFCCounter.mNFCCounter.clear();
		NFCReceiver first = d.start(received("com.dalterel.book.xiaolong", "dev1"));
		d.run(200);
		Fragment shown = first.getSupportFragmentManager().findFragmentById(R.id.dialogFragment);
		assertEquals(NFCFragment.class, shown.getClass());
		assertEquals("com.dalterel.book.xiaolong", shown.getArguments().getString("Uri"));
		assertEquals(1, NFCCounter.getNFCTotalCount(first));

		// the app process ends; the next book received adds to the stored history
		NFCCounter.mNFCCounter.clear();
		NFCReceiver second = d.start(received("com.dalterel.book.elgato", "dev2"));
		// The history is ordered oldest first: dev1's transfer, then the elgato book.
		NFCCounter[] history = NFCCounter.getNFCCounterInfo(second);
		assertEquals(2, history.length);
		assertEquals("dev1", history[0].senderDeviceId);
		assertEquals("com.dalterel.book.elgato", history[1].bookPackageId);
	}
}
