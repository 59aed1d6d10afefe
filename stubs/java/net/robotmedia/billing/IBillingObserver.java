/*
 * Stand-in for the robotmedia Android Billing Library's net.robotmedia.billing.IBillingObserver
 * (Google Market in-app billing, not rebuilt): only the callbacks the app forwards.
 */
package net.robotmedia.billing;

import net.robotmedia.billing.model.Transaction.PurchaseState;

public interface IBillingObserver {

	public void onBillingChecked(boolean supported);

	public void onPurchaseStateChanged(String itemId, PurchaseState state);

	public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);
}
