/*
 * Stand-in for the robotmedia Android Billing Library's net.robotmedia.billing.BillingRequest
 * (Google Market in-app billing, not rebuilt): only the nested ResponseCode, with the one answer
 * the stand-in gives.
 */
package net.robotmedia.billing;

public abstract class BillingRequest {

	public enum ResponseCode {
		RESULT_BILLING_UNAVAILABLE
	}
}
