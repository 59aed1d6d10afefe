/*
 * Stand-in for the Facebook Android SDK 1.x class com.facebook.android.DialogError (sign-in is not
 * rebuilt).
 */
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;
}
