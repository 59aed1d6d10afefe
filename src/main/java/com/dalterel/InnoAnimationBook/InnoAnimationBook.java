/*
 * Hosts the game engine's GL view and the book's overlay views. A global-layout listener turns the
 * measured size of the main layout into the static scale and padding values that
 * BookCommandRunnable uses. Engine commands arrive through showDialog, which posts them to the
 * activity's handler. The lifecycle methods pair up: keyguard off in onCreate and back on in
 * onDestroy, NFC push on in onResume and off in onPause, analytics from onStart to onStop. A
 * separate MediaPlayer path starts playback only after both the prepared and size callbacks have
 * fired.
 */
package com.dalterel.InnoAnimationBook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.dalterel.BookStore.InnoBookStore.StoreTabsPagerActivity;
import com.dalterel.InnoSetting.GeneralSetting;
import com.dalterel.InnoSetting.ViewSetting;
import com.elletec.www.R;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class InnoAnimationBook extends Cocos2dxActivity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Static, so the player outlives a single activity instance until releaseMediaPlayer nulls it.
	 */
	private static MediaPlayer mMediaPlayer;
	private static SurfaceView mPreview;
	private static SurfaceHolder holder;
	private String path;
	private static final String TAG = "MediaPlayerDemo";
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;

	private TextView mText;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("onActivityResult",requestCode+" "+resultCode);
	}

	/**
	 * Set by BookCommandRunnable when it places a video or web page. The remove commands check
	 * them for null.
	 */
	public static VideoView videoView = null;
	public static WebView webView = null;
	/**
	 * Pixel width of each side strip beside the book, plus one. Horizontal positions of overlays
	 * start from here.
	 */
	public static int paddingwidth;
	/**
	 * Like paddingwidth, but computed from the web aspect ratio.
	 */
	public static int paddingwidthWeb;
	/**
	 * Pixel width of the book area: measured height times the book aspect ratio.
	 */
	public static float layoutWidth;
	/**
	 * Pixels per design unit vertically: measured height over the design height.
	 */
	public static float scale;

	/**
	 * True while the layout listener should still recompute the values above. onStop sets it back
	 * to true.
	 */
	public static boolean layoutPending = true;

	/**
	 * Non-null makes playVideo treat local arguments as file paths rather than raw resource names.
	 */
	public static String resourcePath = null;

	/**
	 * Both native asset roots get the same directory with a trailing slash.
	 */
	protected void setResourcePath(String path) {
		Log.e("resource path", path + "/");
		Cocos2dxHelper.nativeSetExternalAssetPath(path + "/");
		Cocos2dxHelper.nativeSetApkPath(path + "/");
	}

	static {
		// Chooses which native library to load based on the store's screen size. This runs once
		// per process, when the class first loads.
		if (StoreTabsPagerActivity.screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			System.loadLibrary("hellocpp");
		else
			System.loadLibrary("hellocppPhone");
	}
	/**
	 * Implemented in the native library. The web client calls it for store links.
	 */
	public static native void nativeCloseBook();
	private KeyguardManager.KeyguardLock kl;

	@SuppressLint({ "NewApi", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		// The resource path is set before super.onCreate, so the native side knows its asset root
		// before the engine starts.
		resourcePath = getIntent().getExtras().getString("resourcePath");
		setResourcePath(resourcePath);
		// The keyguard lock is kept in kl so onDestroy can re-enable it.
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE); 
		kl = km.newKeyguardLock("keyguard"); //禁用鎖屏權限
		kl.disableKeyguard();
		activity = this;
		super.onCreate(savedInstanceState);
		
		String bookPackageId = getIntent().getExtras().getString("bookPackageId");
		Log.e("packageId", bookPackageId);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mAdapter = NfcAdapter.getDefaultAdapter(this);
			String android_id = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// Builds an absolute-URI record carrying the book package ID and the device's secure
			// Android ID. onResume offers it for NFC push.
			String text = ("http://publisher.example/?book_id="+ bookPackageId + "&device_id=" + android_id);
			NdefRecord record = new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI,
					text.getBytes(Charset.forName("US-ASCII")), new byte[0], new byte[0]);
			mMessage = new NdefMessage(record);
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			NfcAdapter.OnNdefPushCompleteCallback callback = new NfcAdapter.OnNdefPushCompleteCallback() {
				public void onNdefPushComplete(NfcEvent event) {
					// Each completed push adds one to a running count kept in default preferences.
					sp.edit().putInt("nfc_total_count", sp.getInt("nfc_total_count", 0) + 1).commit();
				}
			};
			// Devices without NFC have no adapter
			if (mAdapter != null) {
				mAdapter.setOnNdefPushCompleteCallback(callback, this);
			}
		}

		initMe();
	}

	public void initMe() {
		setContentView(R.layout.game_demo);
		// The handler is created here on the main thread, so showDialog's posts run there.
		mHandler = new Cocos2dxHandler(this);
		// Create the layout params of the text view.
		ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Create and setup the text view.
		Cocos2dxEditText edittext = new Cocos2dxEditText(this);
		edittext.setLayoutParams(edittext_layout_params);

		mGLSurfaceView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
		mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
		mGLSurfaceView.setCocos2dxEditText(edittext);

		final View view = (RelativeLayout) findViewById(R.id.rvMain);
		// The counter is reset only here, not in onStop. That matters for the pass count below.
		layoutPassCount = 0;
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint({ "NewApi", "NewApi" })
					@Override
					public void onGlobalLayout() {
						// Recomputes on at most six passes: the sixth sets layoutPending false and
						// still computes. After onStop re-arms the flag, the counter is already
						// past five, so exactly one more pass runs.
						if (layoutPending) {
							layoutPassCount++;
							if (layoutPassCount > 5){
								layoutPending = false;
							}

							int width = view.getWidth();
							int height = view.getHeight();

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								((ImageView) findViewById(R.id.backgroundiv1)).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								((ImageView) findViewById(R.id.backgroundiv2)).setLayerType(View.LAYER_TYPE_SOFTWARE, null);

							Log.e("h", height + ", " + width);
							Log.e("density", "" + getResources().getDisplayMetrics().density);
							Log.e("solution",
									""
											+ ((int) ((width - height
													* ViewSetting.bookScale) / 2)));
							// For example, with a height of 800 and an aspect of 1.5, layoutWidth
							// = 1200.
							layoutWidth = (height * ViewSetting.bookScale);

							// Each side strip is half the leftover width plus 2 px: a 1280 px
							// width gives (1280 − 1200)/2 + 2 = 42. The right strip is pinned to
							// the right edge.
							RelativeLayout.LayoutParams leftFrameParams = new RelativeLayout.LayoutParams(
									(int) ((width - height
											* ViewSetting.bookScale) / 2) + 2,
									RelativeLayout.LayoutParams.FILL_PARENT);
							RelativeLayout.LayoutParams rightFrameParams = new RelativeLayout.LayoutParams(
									(int) ((width - height
											* ViewSetting.bookScale) / 2) + 2,
									RelativeLayout.LayoutParams.FILL_PARENT);

							((ImageView) findViewById(R.id.backgroundiv1))
									.setLayoutParams(leftFrameParams);

							rightFrameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							((ImageView) findViewById(R.id.backgroundiv2))
									.setLayoutParams(rightFrameParams);

							// With the same numbers, paddingwidth = 40 + 1 = 41.
							// BookCommandRunnable adds it to every left margin.
							paddingwidth = (int) ((width - height
									* ViewSetting.bookScale) / 2) + 1;
							paddingwidthWeb = (int) ((width - height
									* ViewSetting.bookScaleWeb) / 2) + 1;
							// For example, a height of 800 over a design height of 1600 gives
							// scale 0.5.
							scale = (float) height
									/ (float) ViewSetting.bookScaleHeight;
						}
					}

				});

		if (GeneralSetting.devicetype == GeneralSetting.DeviceType.Kurio) {
			((ImageView) findViewById(R.id.backgroundiv1))
					.setImageDrawable(getResources().getDrawable(
							R.drawable.frame_wide_left_k));
			((ImageView) findViewById(R.id.backgroundiv2))
					.setImageDrawable(getResources().getDrawable(
							R.drawable.frame_wide_right_k));
		}

		String MY_AD_UNIT_ID = getResources().getString(R.string.AdMobID);
		// An ID of "0" turns the banner off. Otherwise a banner is added to the main layout and
		// loaded.
		if (!MY_AD_UNIT_ID.equals("0")) {

			AdView adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rvMain);
			layout.addView(adView);

			AdRequest adRequest = new AdRequest();

			adView.loadAd(adRequest);
		}

		// Read in onStart and onStop. An ID of "0" means no analytics session.
		flurryID = getResources().getString(R.string.flurryID);
	}

	String flurryID;
	private NfcAdapter mAdapter;
	private NdefMessage mMessage;

	
	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		if ((mAdapter != null) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mAdapter.disableForegroundNdefPush(this);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		if ((mAdapter != null) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// The adapter is null on devices without NFC and before Jelly Bean, so both lifecycle
			// methods skip it.
			mAdapter.enableForegroundNdefPush(this, mMessage);
		}
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		if (!flurryID.equals("0")) {
			FlurryAgent.onStartSession(this, flurryID);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Re-arms the layout listener so the values are recomputed when the view lays out again.
		layoutPending = true;
		if (!flurryID.equals("0")) {
			FlurryAgent.onEndSession(this);
		}

		// On one device type, stopping the activity ends the whole process.
		if (GeneralSetting.devicetype == GeneralSetting.DeviceType.Kurio) {
			Cocos2dxHelper.terminateProcess();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		kl.reenableKeyguard();
	}

	/**
	 * Called with the arguments in the order (title, message), which the runnable's constructor
	 * receives as (message, title). The post puts the command on the handler's thread.
	 */
	public static void showDialog(Activity activity, String title,
			String message) {
		((Cocos2dxActivity) activity).mHandler.post(new BookCommandRunnable(
				message, title, activity));
	}

	@Override
	public void onBackPressed() {
		// Back does not call super, so it never closes the activity. It only returns focus to the
		// GL view.
		mGLSurfaceView.requestFocus();
	}

	/**
	 * Resets the readiness flags, then opens a fixed file on external storage. Errors are only
	 * logged.
	 */
	private void playVideo() {
		doCleanUp();
		try {
			// Create a new media player and set the listeners
			path = "/sdcard/logo.mp4";
			mMediaPlayer = new MediaPlayer();

			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.prepare();
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
		}
	}

	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		Log.d(TAG, "onBufferingUpdate percent:" + percent);

	}

	public void onCompletion(MediaPlayer arg0) {
		Log.d(TAG, "onCompletion called");
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called");
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height
					+ ")");
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		// Playback starts only once both this callback and onPrepared have fired. Whichever comes
		// second triggers it. A zero size returns early and leaves the flag unset.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public void onPrepared(MediaPlayer mediaplayer) {
		Log.d(TAG, "onPrepared called");
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		Log.d(TAG, "surfaceChanged called");

	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d(TAG, "surfaceDestroyed called");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.e(TAG, "surfaceCreated called");
		playVideo();
	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Clears the size and readiness state so an earlier video's callbacks can't satisfy the start
	 * condition.
	 */
	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	private void startVideoPlayback() {
		Log.e("PLAYVIDEO", "startVideoPlayback");
		mMediaPlayer.start();
	}

	/**
	 * Formats the current time to the second (yyyyMMddHHmmss) between a fixed prefix and ".jpg".
	 * It is used as the gallery name for shared captures.
	 */
	public static String getFileName() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date d = new Date();
		String date = dateFormat.format(d);
		return "BelugaBloo" + date + ".jpg";
	}

	/**
	 * Counts layout passes for the listener in initMe.
	 */
	int layoutPassCount;
}
