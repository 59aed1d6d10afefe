package com.dalterel.Facebook;

import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

/**
 * DialogListener that only logs errors and ignores cancel; subclasses implement onComplete.
 */
public abstract class BaseDialogListener implements DialogListener {

	public void onFacebookError(FacebookError e) {
		Log.e("Facebook", "" + e.getMessage());
	}

	public void onError(DialogError e) {
		Log.e("Facebook", "" + e.getMessage());
	}

	public void onCancel() {
	}
}
