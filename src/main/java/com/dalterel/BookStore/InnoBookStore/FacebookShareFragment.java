/*
 * Wires a Facebook login into a share dialog. newInstance keeps the text in the fragment
 * arguments, and onCreateView builds the view and loads any saved session. It then registers a
 * listener with SessionEvents that opens the feed dialog when LoginButton reports a successful
 * sign-in. onDestroyView removes that listener, so the static registry only holds it while this
 * view exists.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dalterel.Facebook.BaseDialogListener;
import com.dalterel.Facebook.LoginButton;
import com.dalterel.Facebook.MFacebook;
import com.dalterel.Facebook.SessionEvents;
import com.dalterel.Facebook.SessionStore;
import com.elletec.www.R;
import com.facebook.android.Facebook;

/**
 * Dialog that posts a text to the user's Facebook feed. It shows the text and a Facebook login
 * button; once signed in, the feed dialog opens with the text as its message, and the dialog
 * closes when the post is made.
 */
public class FacebookShareFragment extends SherlockDialogFragment {

	private Facebook mFacebook;
	private SessionEvents.AuthListener mAuthListener;

	/**
	 * The text goes into the arguments Bundle rather than a field, so it survives the fragment
	 * being recreated; onCreateView reads it back under the same "share" key.
	 */
	public static FacebookShareFragment newInstance(String share) {
		FacebookShareFragment f = new FacebookShareFragment();
		Bundle args = new Bundle();
		args.putString("share", share);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final String share = getArguments().getString("share");

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		TextView text = new TextView(getActivity());
		text.setText(share);
		layout.addView(text);

		mFacebook = new Facebook(MFacebook.APP_ID);
		// Restoring puts the stored token and expiry into this new Facebook object, and
		// LoginButton then checks isSessionValid on it to choose between signing in and signing
		// out.
		SessionStore.restore(mFacebook, getActivity());

		LoginButton loginButton = new LoginButton(getActivity(), null);
		loginButton.setText(getString(R.string.Share));
		loginButton.init(getActivity(), mFacebook);
		layout.addView(loginButton);

		// SessionEvents keeps listeners in a static list, so this one hears every sign-in reported
		// by any LoginButton while it stays registered.
		mAuthListener = new SessionEvents.AuthListener() {
			public void onAuthSucceed() {
				Bundle parameters = new Bundle();
				parameters.putString("message", share);
				mFacebook.dialog(getActivity(), "feed", parameters, new BaseDialogListener() {
					public void onComplete(Bundle values) {
						// A completed feed dialog closes this dialog only when it returns a
						// post_id; without one, this dialog stays open.
						if (values.getString("post_id") != null) {
							dismiss();
						}
					}
				});
			}

			public void onAuthFail(String error) {
				Log.e("Error login", "error msg: " + error);
			}
		};
		SessionEvents.addAuthListener(mAuthListener);

		return layout;
	}

	@Override
	public void onDestroyView() {
		// This pairs with the add in onCreateView; without it the static list would keep holding
		// this fragment, and later sign-ins would call into a destroyed view.
		SessionEvents.removeAuthListener(mAuthListener);
		super.onDestroyView();
	}
}
