/*
 * Stand-in for the robotmedia Android Billing Library's net.robotmedia.billing.BillingController
 * (Google Market in-app billing, not rebuilt). It answers "unpaid": billing is reported as not
 * supported, every purchase request is answered RESULT_BILLING_UNAVAILABLE and there are no
 * transactions. It never reports a purchase.
 */
package net.robotmedia.billing;

import android.content.Context;

import net.robotmedia.billing.model.Transaction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingController {

	private static Set<IBillingObserver> observers = new HashSet<IBillingObserver>();

	public static void registerObserver(IBillingObserver observer) {
		observers.add(observer);
	}

	public static void unregisterObserver(IBillingObserver observer) {
		observers.remove(observer);
	}

	public static void checkBillingSupported(Context context) {
		for (IBillingObserver o : new ArrayList<IBillingObserver>(observers)) {
			o.onBillingChecked(false);
		}
	}

	public static void requestPurchase(Context context, String itemId) {
		for (IBillingObserver o : new ArrayList<IBillingObserver>(observers)) {
			o.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_BILLING_UNAVAILABLE);
		}
	}

	public static List<Transaction> getTransactions(Context context) {
		return new ArrayList<Transaction>();
	}
}
