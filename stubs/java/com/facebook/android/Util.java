/*
 * Stand-in for the Facebook Android SDK 1.x class com.facebook.android.Util (sign-in is not
 * rebuilt): only showAlert, a plain AlertDialog.
 */
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;

public final class Util {

	public static void showAlert(Context context, String title, String text) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(text);
		alertBuilder.create().show();
	}
}
