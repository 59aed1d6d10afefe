/*
 * Stand-in for Google Play's In-app Billing v3 AIDL interface
 * com.android.vending.billing.IInAppBillingService (not rebuilt). Whatever service is bound, the
 * interface it hands out reports billing unavailable (RESPONSE_CODE 3) and lists no products.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService {

		private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

		public static IInAppBillingService asInterface(final IBinder obj) {
			if (obj == null) {
				return null;
			}
			return new IInAppBillingService() {
				@Override
				public IBinder asBinder() {
					return obj;
				}

				@Override
				public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
					Bundle result = new Bundle();
					result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
					return result;
				}
			};
		}
	}
}
