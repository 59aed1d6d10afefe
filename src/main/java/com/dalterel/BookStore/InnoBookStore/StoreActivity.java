/*
 * Shows one StoreFrontFragment for the OPDS link carried by the launching intent. It first fixes
 * the screen orientation from the landscape setting and a screen size check, then adds the
 * fragment. The fragment is also appended to the static
 * StoreTabsPagerActivity.storeFragmentObjects list, and onDestroy removes whichever entry is last
 * in that list. The billing callbacks do nothing.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.InnoSetting.GeneralSetting;
import com.elletec.www.R;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

public class StoreActivity extends AbstractBillingFragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features have to be requested before any content view is set. A failure here is
        // only logged, so the activity still starts.
        try {
            requestWindowFeature(Window.FEATURE_PROGRESS);
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        } catch (Exception e) {
            Log.e("", "", e);
        }

        // getExtras() is used without a null check, so the intent must carry extras. If there is
        // no OPDSLink string, no layout or fragment is set up at all.
        if(getIntent().getExtras().getString("OPDSLink") != null){

        setContentView(R.layout.store_activity);
        
        // Check Screen Size
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Portrait is chosen only when landscape is not forced, the screen is not XLARGE and
        // checkScreenSize(…, 6.0) returns false. If any one of those fails, the screen is set to
        // landscape.
        if(!GeneralSetting.forceLandscape && screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE  && 
        		!OPDSFunction.checkScreenSize(StoreActivity.this, 6.0)){
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else { 
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        // Pass in the OPDS link to the fragment of this Activity
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString("OPDSLink", getIntent().getExtras().getString("OPDSLink"));
        
        // The "Store" extra defaults to false. The SherlockFragmentActivity flag is passed to the
        // fragment only when that extra is true.
        if(getIntent().getExtras().getBoolean("Store",false)){
        	fragmentArgs.putBoolean("SherlockFragmentActivity",true);
        }
        fragmentArgs.putBoolean("is_from_store_activity", true);
        
        Fragment storeFragment = StoreFrontFragment.instantiate(StoreActivity.this, 
        		StoreFrontFragment.class.getName(), fragmentArgs);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// commit() only schedules the transaction, so the fragment is not attached yet when the
		// following lines run.
		ft.replace(R.id.storeActivityLayout, storeFragment);
		ft.commit();
        
			// Track the fragment object in the shared store fragment list
			StoreTabsPagerActivity.storeFragmentObjects.add((StoreFrontFragment) storeFragment);
			StoreFrontFragment innoStoreFront = (StoreFrontFragment)storeFragment;
			
			// This sets the fragment's refreshing flag before the fragment is attached.
			innoStoreFront.refreshing = true;
			
			// Support for Action Bar Home button
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			// Rebuilds the action bar menu now that the home-as-up button is enabled.
			invalidateOptionsMenu();     
        }
    }  
    

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Remove last Object from Array
		if(StoreTabsPagerActivity.storeFragmentObjects != null && StoreTabsPagerActivity.storeFragmentObjects.size() > 0){
			// The size check keeps an empty list from throwing when the last entry is removed.
			StoreTabsPagerActivity.storeFragmentObjects.remove(StoreTabsPagerActivity.storeFragmentObjects.size() - 1);
		}
	}
	   
	// Support for Action Bar Home button
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home button closes this activity. Any other item returns false so that other
        // handlers can process it.
        switch(menuItem.getItemId()){
	      case android.R.id.home:
	    	  finish();
	          return true;
	      }
	      return false;
	    }


	/**
	 * The billing callbacks below are required by the base class and are left empty.
	 */
	@Override
	public void onBillingChecked(boolean supported) {
		
	}


	@Override
	public void onPurchaseStateChanged(String itemId,
			Transaction.PurchaseState purchaseState) {
		
	}


	@Override
	public void onRequestPurchaseResponse(String itemId,
			BillingRequest.ResponseCode response) {
		
	}
    
}
