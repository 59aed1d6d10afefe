/*
 * Stand-in for the Facebook Android SDK 1.x class com.facebook.android.AsyncFacebookRunner (sign-in
 * is not rebuilt). There is never a session, so a Graph request answers with a FacebookError and
 * never completes; logout only reports completion.
 */
package com.facebook.android;

import android.content.Context;

public class AsyncFacebookRunner {

	Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(String graphPath, RequestListener listener) {
		listener.onFacebookError(new FacebookError("No Facebook session"), null);
	}

	public void logout(Context context, RequestListener listener) {
		fb.setAccessToken(null);
		fb.setAccessExpires(0);
		listener.onComplete("true", null);
	}

	public static interface RequestListener {
		public void onComplete(String response, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
