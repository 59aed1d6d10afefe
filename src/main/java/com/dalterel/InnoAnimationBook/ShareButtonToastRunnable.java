/*
 * Shows a short "sharing unavailable" toast. The share button posts it one second after finding no
 * image share target.
 */
package com.dalterel.InnoAnimationBook;

import android.app.Activity;
import android.widget.Toast;

class ShareButtonToastRunnable implements Runnable
{
	final ShareButtonClickListener outer;
	
	ShareButtonToastRunnable(ShareButtonClickListener o, Activity activity)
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
