package com.dalterel.BookStore.GCM;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the GCM (Google Cloud Messaging) push set-up. GCM push is not rebuilt: the
 * service is gone and no sender id or server is known, so openGCM registers nothing and the app
 * receives no push messages. It only notes that push is off.
 */
public final class CommonUtilities {

	private CommonUtilities() {
	}

	/**
	 * Called once when the store opens. Would register the device for push; does nothing here.
	 */
	public static void openGCM(Activity activity) {
		Log.i("CommonUtilities", "push registration is not available");
	}
}
