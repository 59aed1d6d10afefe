/*
 * Stand-in for the Facebook Android SDK 1.x class com.facebook.android.FacebookError (sign-in is
 * not rebuilt).
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
