package com.dalterel.BookStore.InnoBookStore;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dalterel.InnoSetting.GeneralSetting;

import java.util.Locale;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.IBillingObserver;
import net.robotmedia.billing.model.Transaction;

/**
 * Base of the store screens. It registers a billing observer for the lifetime of the activity and
 * hands its callbacks to the three abstract methods. requestPurchase sends a purchase to the
 * payment method chosen in GeneralSetting.paymentMethod.
 */
public abstract class AbstractBillingFragmentActivity extends SherlockFragmentActivity {

	private IBillingObserver mBillingObserver;

	public abstract void onBillingChecked(boolean supported);

	public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

	public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBillingObserver = new IBillingObserver() {
			@Override
			public void onBillingChecked(boolean supported) {
				AbstractBillingFragmentActivity.this.onBillingChecked(supported);
			}

			@Override
			public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
				AbstractBillingFragmentActivity.this.onPurchaseStateChanged(itemId, state);
			}

			@Override
			public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
				AbstractBillingFragmentActivity.this.onRequestPurchaseResponse(itemId, response);
			}
		};
		BillingController.registerObserver(mBillingObserver);
		if (GeneralSetting.paymentMethod == GeneralSetting.PaymentMethod.GOOGLE) {
			BillingController.checkBillingSupported(this);
		}
	}

	@Override
	protected void onDestroy() {
		BillingController.unregisterObserver(mBillingObserver);
		super.onDestroy();
	}

	/**
	 * Starts the purchase of one item. The id is lowercased, as OPDSBookObject does when it looks
	 * the item up and when it checks ownership. price is the feed price, a plain number as PayPal
	 * needs it.
	 */
	public void requestPurchase(String id, String title, String price) {
		String itemId = id.toLowerCase(Locale.ENGLISH);
		if (GeneralSetting.paymentMethod == GeneralSetting.PaymentMethod.GOOGLE) {
			BillingController.requestPurchase(this, itemId);
		} else if (GeneralSetting.paymentMethod == GeneralSetting.PaymentMethod.PAYPAL) {
			Intent intent = new Intent(this, PayPalFragmentActivity.class);
			intent.putExtra("name", title);
			intent.putExtra("price", price);
			intent.putExtra("itemId", itemId);
			startActivity(intent);
		} else {
			// No payment channel exists for this method, so nothing is bought.
			Log.e("requestPurchase", "no payment channel for " + GeneralSetting.paymentMethod);
			StoreFrontListAdapter.isBuying = false;
		}
	}
}
