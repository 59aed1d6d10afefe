/*
 * Shows a short "photo saved" toast. The screen-capture share command posts it with a one-second
 * delay when no image share target exists.
 */
package com.dalterel.InnoAnimationBook;

import android.app.Activity;
import android.widget.Toast;

class PhotoSavedToastRunnable implements Runnable
{
	final BookCommandRunnable outer;
	
	PhotoSavedToastRunnable(BookCommandRunnable o, Activity activity)
	{
		outer = o;
		this.activity = activity; 
	} 
	
	private final Activity activity;
	
	public void run()
	{
		Toast.makeText(activity, "Photo saved to gallery!", Toast.LENGTH_SHORT).show();
	}
}
