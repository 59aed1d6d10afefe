/*
 * Shows a short "email unavailable" toast. The feedback command posts it with a one-second delay
 * when no mail app matches.
 */
package com.dalterel.InnoAnimationBook;

import android.app.Activity;
import android.widget.Toast;

class EmailUnavailableToastRunnable implements Runnable
{
	final BookCommandRunnable outer;
	
	EmailUnavailableToastRunnable(BookCommandRunnable o, Activity activity)
	{
		outer = o;
		this.activity = activity; 
	} 
	
	private final Activity activity;
	
	public void run()
	{
		Toast.makeText(activity, "Email function is unavailiable.", Toast.LENGTH_SHORT).show();
	}
}
