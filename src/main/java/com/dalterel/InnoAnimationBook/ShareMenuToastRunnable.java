/*
 * Shows a short "sharing unavailable" toast. The shareApp command posts it one second after
 * finding no plain-text share target.
 */
package com.dalterel.InnoAnimationBook;

import android.app.Activity;
import android.widget.Toast;

class ShareMenuToastRunnable implements Runnable
{
	final BookCommandRunnable outer;
	
	ShareMenuToastRunnable(BookCommandRunnable o, Activity activity)
	{
		outer = o;
		this.activity = activity; 
	} 
	
	private final Activity activity;
	
	public void run()
	{
		Toast.makeText(activity, "Sharing function is unavailiable.", Toast.LENGTH_SHORT).show();
	}
}
