/*
 * Stand-in for the robotmedia Android Billing Library's net.robotmedia.billing.model.Transaction
 * (Google Market in-app billing, not rebuilt): the fields and purchase state the app reads. The
 * billing stand-in never creates one.
 */
package net.robotmedia.billing.model;

public class Transaction {

	public enum PurchaseState {
		PURCHASED
	}

	public String productId;
	public PurchaseState purchaseState;
}
