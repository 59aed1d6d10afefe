/*
 * Stand-in for the PayPal Mobile Express Payments library's
 * com.paypal.android.MEP.PayPalInvoiceData (not rebuilt): the invoice's item list.
 */
package com.paypal.android.MEP;

import java.util.ArrayList;

public class PayPalInvoiceData {

	private ArrayList<PayPalInvoiceItem> invoiceItems = new ArrayList<PayPalInvoiceItem>();

	public ArrayList<PayPalInvoiceItem> getInvoiceItems() {
		return invoiceItems;
	}
}
