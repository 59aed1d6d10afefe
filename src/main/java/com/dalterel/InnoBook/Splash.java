/*
 * Shows a book cover full screen and closes after about two seconds or on a tap, returning result
 * code 3 either way. onCreate picks the image name from the intent extras and reads it from the
 * folder in GlobalVariable.bookPathNow, or from the app assets when that is null. It then starts a
 * timer thread that finishes the activity.
 */
package com.dalterel.InnoBook;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elletec.www.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Splash extends Activity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Bitmap mBitmap = null;
		// Landscape uses the "CoverL" extra when present and falls back to "Cover"; portrait
		// always uses "Cover".
		if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			try {
				InputStream is;
				String landscapeCover = this.getIntent().getExtras().getString("CoverL");
				if (landscapeCover != null) {
					// The name is appended directly to bookPathNow with no separator added, so the
					// stored path must already end where the name begins.
					if (GlobalVariable.bookPathNow != null) {
						is = new FileInputStream(
								new File(
										GlobalVariable.bookPathNow
												+ this.getIntent().getExtras()
														.getString("CoverL")));
					}

					else {
						is = getResources().getAssets().open(
								this.getIntent().getExtras()
										.getString("CoverL"));
					}
				} else {

					if (GlobalVariable.bookPathNow != null) {
						is = new FileInputStream(
								new File(
										GlobalVariable.bookPathNow
												+ this.getIntent().getExtras()
														.getString("Cover")));
					}

					else {
						is = getResources().getAssets().open(
								this.getIntent().getExtras()
										.getString("Cover"));
					}
				}

				// A read error is swallowed, leaving mBitmap null, so the ImageView shows nothing.
				mBitmap = BitmapFactory.decodeStream(is);
			} catch (IOException e1) {
			}
		} else {
			try {
				InputStream is;
				if (GlobalVariable.bookPathNow != null) {
					is = new FileInputStream(
							new File(
									GlobalVariable.bookPathNow
											+ this.getIntent().getExtras()
													.getString("Cover")));
				}

				else {
					is = getResources().getAssets().open(
							this.getIntent().getExtras().getString("Cover"));
				}

				mBitmap = BitmapFactory.decodeStream(is);
			} catch (IOException e1) {
			}
		}
		ImageView iv = (ImageView) findViewById(R.id.text);
		iv.setImageBitmap(mBitmap);
		
		iv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Same result code as the timer path, so the caller gets the same result whether
				// the user tapped or the time ran out.
				setResult(3);
				finish();
				trandummy.overridePendingTransition(Splash.this, R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
		
		Thread welcomeThread = new Thread() {
            int wait = 0;

            @Override
            public void run() {
                try {
                    super.run();
                   
                    // Sleeps in 100 ms steps until 2000 ms have passed, 20 steps in all; finally
                    // then sets result 3 and finishes even if the sleep is interrupted.
                    while (wait < 2000) {
                        sleep(100);
                        wait += 100;
                    }
                } catch (Exception e) {
                    System.out.println("EXc=" + e);
					
                } finally {
                	 
                    setResult(3);
                    finish();
                }
            }
        };
        welcomeThread.start();
        
		
	}
}
