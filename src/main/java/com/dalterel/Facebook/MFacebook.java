/*
 * Lets the reader post a book to their Facebook feed and, once a post exists, records the book as
 * unlocked. onCreate builds a Plist from the "Project" extra and wires the login button, so a
 * successful login reaches SampleAuthListener. That listener opens the feed dialog filled from the
 * Plist book and author info, and SampleDialogListener fetches the returned post id.
 * WallPostRequestListener then stores "LiteUnlocked" under "version" in the default shared
 * preferences and sets result code 2 for the caller. Touches outside the window close the
 * activity.
 */
package com.dalterel.Facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.Util;
import com.fenrovio.Plist.Plist;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.elletec.www.R;

/**
 * Shares the book on Facebook and unlocks the full version once the post is
 * made.
 */
public class MFacebook extends Activity {

	// Your Facebook Application ID must be set before running this example
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private LoginButton mLoginButton;
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Holds the book and author info that the feed dialog reads, so it must be built in onCreate
	 * before any login can succeed.
	 */
	Plist plist;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (APP_ID == null) {
			Util.showAlert(this, "Warning",	"Facebook Applicaton ID must be "
					+ "specified before running this example: see Example.java");
		}

		setContentView(R.layout.facebook);
		// Have to do onCreate, get intent, set Unlock msg, which Hide the
		// UnlockBtn
		if (getIntent().getExtras().getString("unlockmsg") != null) {
			// The intent must carry extras, because getExtras() is read here and again for
			// "Project" without a null check. When an unlock message is given, it is shown and the
			// other2 share button is hidden.
			TextView unlockmsg = (TextView) findViewById(R.id.unlockmsg);
			unlockmsg.setText(getIntent().getExtras().getString("unlockmsg"));
			Button offUnlock = (Button) findViewById(R.id.other2);
			offUnlock.setVisibility(8);
		}
		// The third argument is passed as null, and plist is read from both the share click
		// handler and the auth listener.
		plist = new Plist(this, getIntent().getExtras().getString("Project"),
				null);

		mLoginButton = (LoginButton) findViewById(R.id.login);
		mFacebook = new Facebook(APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		// The saved session is restored before the listeners and the login button are set up, so
		// the button starts from the stored login state.
		SessionStore.restore(mFacebook, this);
		SessionEvents.addAuthListener(new SampleAuthListener());
		SessionEvents.addLogoutListener(new SampleLogoutListener());
		mLoginButton.init(this, mFacebook);

		// This is the same other2 view that may have been hidden above. When it is visible, it
		// shares the book through OPDSFunction using the Plist project name.
		Button otherButton = (Button) findViewById(R.id.other2);
		otherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OPDSFunction.shareBelugabloo(MFacebook.this,
						plist.project_name, null, null);
			}
		});

		// let touches outside the window pass through and be reported to
		// onTouchEvent
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// With FLAG_NOT_TOUCH_MODAL, touches outside pass to the windows behind, and
		// FLAG_WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside the window closes the activity.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the result of the login activity back to the Facebook object, so the authorization
		// can finish and the auth listeners can fire.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	public class SampleAuthListener implements SessionEvents.AuthListener {
		public void onAuthSucceed() {
			// Every field except the message comes from the Plist. A key missing from BookInfo or
			// AuthorInfo gives a null value for that dialog parameter.
			Bundle parameters = new Bundle();
			parameters.putString("message",getString(R.string.CheckOutThisApp));
			parameters.putString("description",(String)plist.BookInfo.get("Description"));
			parameters.putString("picture", (String) plist.BookInfo.get("IconURL"));
			parameters.putString("name", (String) plist.BookInfo.get("Title"));
			parameters.putString("caption",	(String) plist.AuthorInfo.get("PenName"));
			parameters.putString("link", (String) plist.BookInfo.get("ShortenedAppStoreURL"));
			mFacebook.dialog(MFacebook.this, "feed", parameters,new SampleDialogListener());
		}

		public void onAuthFail(String error) {
			Log.e("Error login", "error msg: " + error);
		}
	}

	public class SampleLogoutListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {
		}

		public void onLogoutFinish() {
		}
	}

	public class SampleRequestListener extends BaseRequestListener {
		public void onComplete(final String response, final Object state) {
			Log.d("Facebook-Example", "Response: " + response.toString());
		}
	}

	public class SampleUploadListener extends BaseRequestListener {
		public void onComplete(final String response, final Object state) {
			Log.d("Facebook-Example", "Response: " + response.toString());
		}
	}

	public class SampleDialogListener extends BaseDialogListener {
		public void onComplete(Bundle values) {
			// Without a post_id, nothing is requested, so cancelling the dialog or posting nothing
			// never unlocks.
			final String postId = values.getString("post_id");
			if (postId != null) {
				Log.d("Facebook-Example", "Dialog Success! post_id=" + postId);
				mAsyncRunner.request(postId, new WallPostRequestListener());
			} else {
				Log.d("Facebook-Example", "No wall post made");
			}
		}
	}

	// to get the feed uid
	public class WallPostRequestListener extends BaseRequestListener {
		public void onComplete(final String response, final Object state) {
			Log.d("Facebook-Example", "Got response: " + response);

			Log.e("setResult", "setResult:2");
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(MFacebook.this);
			// The unlock only happens once. If "version" already holds "LiteUnlocked", no result
			// is set and no toast is shown.
			if (!prefs.getString("version", "").equals("LiteUnlocked")) {
				setResult(2);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("version", "LiteUnlocked");
				editor.commit();
				Toast.makeText(MFacebook.this, "Unlocked", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	// set delete feed
	public class WallPostDeleteListener extends BaseRequestListener {
		public void onComplete(final String response, final Object state) {
			// Only the exact response text "true" counts as a deleted post.
			if (response.equals("true")) {
				Log.d("Facebook-Example", "Successfully deleted wall post");
			} else {
				Log.d("Facebook-Example", "Could not delete wall post");
			}
		}
	}
}
