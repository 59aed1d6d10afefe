/*
 * Stand-in for the PayPal Mobile Express Payments library's com.paypal.android.MEP.PayPal (not
 * rebuilt). Checkout never pays: the intent it returns opens PayPalActivity, which answers
 * RESULT_CANCELED at once.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {

	public static final int PAYMENT_TYPE_GOODS = 0;

	private static PayPal instance = new PayPal();

	public static PayPal getInstance() {
		return instance;
	}

	public Intent checkout(PayPalPayment payment, Context context) {
		return new Intent(context, PayPalActivity.class);
	}
}
