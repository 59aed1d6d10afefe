/*
 * Stand-in for the PayPal Mobile Express Payments library's checkout screen
 * com.paypal.android.MEP.PayPalActivity (not rebuilt). It takes no payment: it answers
 * RESULT_CANCELED and finishes. Needs an <activity> entry in the app manifest.
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

public class PayPalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
