/*
 * Handles page loads for the book's embedded web view. A progress bar is shown while a page loads
 * and hidden when it finishes. Every link navigation is handed to an outside app instead of
 * loading inside the view.
 */
package com.dalterel.InnoAnimationBook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elletec.www.R;

class BookWebViewClient extends WebViewClient
	{
		final BookCommandRunnable outer;
		
		BookWebViewClient(BookCommandRunnable o, Activity activity)
		{
			outer = o;
			this.activity = activity; 
		} 
		
		private final Activity activity;
	
		@Override
		public void onPageFinished(WebView view, String url) {
			((ProgressBar)activity.findViewById(R.id.webViewLoadingBar)).setVisibility(View.GONE);
		}
		
		@Override  
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
			((ProgressBar)activity.findViewById(R.id.webViewLoadingBar)).setVisibility(View.VISIBLE);
	    }
		
		/**
		 * Returns true so the web view never follows the link itself. A link containing the store
		 * scheme first closes the book through the native call, then is opened like any other.
		 */
		@Override 
        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
			if(url.contains("innopagestore://"))
			{
				InnoAnimationBook.nativeCloseBook();
			}
			Intent i = new Intent(Intent.ACTION_VIEW); 
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            i.setData(Uri.parse(url)); 
            // With no app for the address, the exception is swallowed and the tap does nothing.
            try { activity.startActivity(i); } catch (ActivityNotFoundException e) {} 
            return true; 
        } 
	}
