/*
 * Shows a splash image, fixes the orientation, and opens StoreTabsPagerActivity on tab 0 either
 * after a timed wait on a background thread or at once when the user swipes from right to left.
 * The shared stop flag links both paths: the swipe and onDestroy set it so the timer does not open
 * the store again. Back presses are ignored.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.InnoSetting.GeneralSetting;
import com.elletec.www.R;

public class ImageSplashActivity extends Activity {

	Thread myThread;
	Boolean stop=false;
	private GestureDetector mGestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_splash);
		// Landscape is used for extra-large screens, when landscape is forced in settings, or when
		// checkScreenSize(this, 6) is true; all other screens use portrait.
		if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_XLARGE) || GeneralSetting.forceLandscape || OPDSFunction.checkScreenSize(this, 6)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mGestureDetector = new GestureDetector(new CustomGestureListener());
		time_count();
	}
	
    @Override
    protected void onPause(){
    	super.onPause();
    }
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	// the timer of a splash screen that is gone opens no store
    	stop=true;
    }
	@Override
	public void onBackPressed(){
		
	}

	/**
	 * Pixel and pixel-per-second limits: a fling 150 px to the left at 300 px/s with 100 px of
	 * vertical drift opens the store, while 300 px of vertical drift is ignored.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				stop=true;
				intent=new Intent(ImageSplashActivity.this,
						StoreTabsPagerActivity.class);
				Bundle b=new Bundle();
				b.putInt("TAB", 0);
				intent.putExtras(b);
				startActivity(intent);
				finish();
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			} else {
			}
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			return true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// The view hierarchy gets the event first, then the gesture detector, whose result is
		// returned.
		super.dispatchTouchEvent(e);
		return mGestureDetector.onTouchEvent(e);
	}

	Intent intent;
	private static final int waitingTime=800;
	// waits a few ticks, then opens the store unless a swipe already did or the screen is gone
	public void time_count() {
		myThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// i rises by two for each sleep, so the loop sleeps at 0, 2 and 4 and checks stop
				// at i == 6, about 2400 ms in; if stop is set then, it sleeps once more and ends.
				for (int i = 0; i < 8; i++) {
					try {
						if(i==6&&!stop){
							intent=new Intent(ImageSplashActivity.this,StoreTabsPagerActivity.class);
							Bundle b=new Bundle();
							b.putInt("TAB", 0);
							intent.putExtras(b);
							startActivity(intent);
							finish();
						}
						else{
							Thread.sleep(waitingTime);
							i++;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		});

		myThread.start();

	}
}
