/*
 * Opens the happyfrog book with ReaderDriver and uses the share item in its contents menu, which
 * starts MFacebook. The sign-in is then cancelled and the test leaves with back. It checks that
 * the share screen stayed on top with a cancelled result, that the contents screen is shown again
 * and not finishing, and that no "version" preference or facebook-session access token was
 * written.
 */
package com.dalterel.Facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import com.dalterel.InnoBook.ReaderDriver;
import com.dalterel.InnoBook.JPG.TOC;
import com.elletec.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareToUnlockTest {

	@Test
	public void cancelledSignInLeavesTheBookLocked() throws Exception {
		ReaderDriver d = new ReaderDriver();
		d.open("com.dalterel.book.happyfrog");
		TOC toc = (TOC) d.top();
		// The share item on the contents screen starts MFacebook, read as the new top activity
		// after the run.
		shadowOf(toc).clickMenuItem(R.id.menu_share);
		d.run(200);
		MFacebook fb = (MFacebook) d.top();
		assertEquals(View.VISIBLE, fb.findViewById(R.id.other2).getVisibility());

		// the sign-in is cancelled: the share screen stays as it was, nothing is posted
		fb.findViewById(R.id.login).performClick();
		d.run(200);
		assertSame(fb, d.top());
		// The result is RESULT_CANCELED while the share screen is still open after the cancelled
		// sign-in.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(fb).getResultCode());
		fb.onBackPressed();
		d.run(200);
		// back on the contents, still locked: no unlock result, the book was not reopened
		assertSame(toc, d.top());
		assertTrue(!toc.isFinishing());
		// The version preference and the saved session token both read as empty, so nothing was
		// written for an unlock.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("version", ""));
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("facebook-session", 0).getString("access_token", ""));
	}
}
