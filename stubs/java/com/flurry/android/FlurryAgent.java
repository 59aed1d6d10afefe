/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android); nothing is sent anywhere, the
 * calls are only logged.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
		Log.d("FlurryAgent", "start session");
	}

	public static void onEndSession(Context context) {
		Log.d("FlurryAgent", "end session");
	}

	public static void logEvent(String eventId) {
		Log.d("FlurryAgent", "event " + eventId);
	}
}
