package com.dalterel.BookStore.InnoBookStore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dalterel.Api.Api;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.BookStore.OPDS.OPDSBookObject;
import com.dalterel.BookStore.OPDS.OPDSFeed;
import com.elletec.www.R;

import java.util.ArrayList;

/**
 * Entry point for store links. http links and the innopagestore scheme are handled; any other URI
 * does nothing and leaves only the layout shown.
 */
public class StoreActionReceiver extends SherlockFragmentActivity{
	
    DialogFragment newFragment;
	
	@Override
	public void onCreate(Bundle savedState) {
		
		super.onCreate(savedState);
		setContentView(R.layout.storeaction_fragment );
		// a link can start the app here, before the store has set where its books are kept
		OPDSFunction.packageName = getPackageName();
		
		Intent intent = getIntent();
	    Uri uri=intent.getData();
	    
	    // An http link without an id query opens the store through the splash screen; with an id
	    // it opens that book.
	    if (uri.toString().contains("http://")){		    	
		    String bookId = uri.getQueryParameter("id");		    
		    if (bookId == null){
		    	openBookStore();
		    } else {
		    	openBookDetail(bookId);
		    }
	    }else if (uri.toString().contains("innopagestore://")){
	    	// give the custom scheme a host so the query part can be parsed
	    	Uri queryUri = Uri.parse(uri.toString().replace("innopagestore://", "innopagestore://store.example?"));
	    	
	    	String id = queryUri.getQueryParameter("id");
	    	openBookDetail(id);
	    }
	}
	
	public void openBookStore(){
		Intent i = new Intent(StoreActionReceiver.this, ImageSplashActivity.class);
		startActivity(i);
		finish();
	}
	
	public void openBookDetail(final String id){
		// A dialog restored after the screen turned is kept; else the dialog is shown at once with
		// no book. The background thread fills it in later, or dismisses it.
		newFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
		if (newFragment == null){
	        newFragment = BookDetailDialogFragment.newInstance(null);
	        newFragment.show(getSupportFragmentManager(), "dialog");
		}
        
        // Network access and XML parsing stay off the UI thread. Dismiss and Toast go back through
        // runOnUiThread.
        new Thread(new Runnable() {

            public void run() {
                
            	String urlString = null;
            	ArrayList<OPDSBookObject> bookPackageBrowserObject = new ArrayList<OPDSBookObject>();
                
				if (OPDSFunction.isNetworkAvailable(StoreActionReceiver.this)) {
					
					urlString = Api.findingLinkByBookPackageId + id + Api.deviceFilter;
					// Removes Api.serverLanguage from the composed URL.
					urlString = urlString.replace(Api.serverLanguage, "");
					
					OPDSFeed opdsFeed = OPDSFunction.parseXml(urlString);
					
					if (opdsFeed != null){
						bookPackageBrowserObject = opdsFeed.bookObjects;
						
						if (bookPackageBrowserObject != null && bookPackageBrowserObject.size() > 0){	
							// The static book object is set before the message is sent, so the
							// dialog's handler finds it. Only the first book in the feed is used.
							BookDetailDialogFragment.mOPDSBookObject = bookPackageBrowserObject.get(0);
			                Message message =  new Message();
			                message.what = 997;
			        		((BookDetailDialogFragment) newFragment).uiHandler.sendMessage(message);		                				                		                
						} else {
			                runOnUiThread(new Runnable() {
								public void run() {
									// closed through its dialog, so the fragment also goes after the state was saved;
									// left alone once the user closed it or the screen is gone
									if (newFragment.isAdded()){
										newFragment.getDialog().dismiss();
									}
					                Toast.makeText(StoreActionReceiver.this, getString(R.string.networkError), Toast.LENGTH_SHORT).show();
								}
							});		                	 
			            }
					} else {
		                runOnUiThread(new Runnable() {
							public void run() {
								if (newFragment.isAdded()){
									newFragment.getDialog().dismiss();
								}
				                Toast.makeText(StoreActionReceiver.this, getString(R.string.linkError), Toast.LENGTH_SHORT).show();
							}
						});
		            }
	            } else {
	                runOnUiThread(new Runnable() {
						public void run() {
							if (newFragment.isAdded()){
								newFragment.getDialog().dismiss();
							}
			                Toast.makeText(StoreActionReceiver.this, getString(R.string.networkError), Toast.LENGTH_SHORT).show();
						}
					});
	            }
            }
        }).start();
	}
	
	/**
	    * When receiving a new intent
	    */
		@Override
	   public void onNewIntent(Intent intent) {
			
			
	   }
}
