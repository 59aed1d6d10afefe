/*
 * Shows a StoreCategoryFragment for the OPDS link in the launching intent, under the category
 * title, using the same orientation rule as StoreActivity. Unlike StoreActivity, it always sets
 * the layout and adds the fragment, and it never touches the shared store fragment list. Its
 * billing callbacks are empty.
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

public class StoreCategoryActivity extends AbstractBillingFragmentActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);                

        // Both window features are requested before setContentView below, because the platform
        // refuses them once content has been set.
        try {
			requestWindowFeature(Window.FEATURE_PROGRESS);
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		} catch (Exception e) {
            Log.e("", "", e);
		}
		
        setContentView(R.layout.category_activity);
        
        // Check Screen size
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Portrait is used only when landscape is not forced, the screen is not XLARGE and
        // checkScreenSize(…, 6.0) returns false. Otherwise the screen is set to landscape.
        if(!GeneralSetting.forceLandscape && screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE 
        		&& !OPDSFunction.checkScreenSize(StoreCategoryActivity.this, 6.0)){
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else { 
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        //set the text at the title side 
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setTitle(getString(R.string.category));
        
        //set  and put the data from the  intent to fragment
        Bundle fragmentArgs = new Bundle();
        // Calling toString() on a missing extra throws, so this activity cannot start without an
        // "OPDSLink" extra. The fragment's refresh prefers the intent extra over these arguments
        // anyway; both carry the same link here.
        fragmentArgs.putString("OPDSLink", getIntent().getExtras().getString("OPDSLink").toString());
                
        // get the new fragment
        Fragment storeFragment = StoreCategoryFragment.instantiate(StoreCategoryActivity.this, 
        		StoreCategoryFragment.class.getName(), fragmentArgs);
        
        // add the fragment to layout
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace() swaps out any fragment already in the container. commit() only schedules the
        // change.
        ft.replace(R.id.categoryActivityFragment, storeFragment);
        ft.commit();
        
        // Support for Action Bar Home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Rebuilds the menu so that the fragment's refresh item and the home button appear.
        invalidateOptionsMenu(); 
    }
	
    // Support for Action Bar Home button
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home button finishes this activity. Any other item returns false so that other
        // handlers can process it.
        switch(menuItem.getItemId()){
	      case android.R.id.home:
	    	  finish();
	          return true;
	      }
	      return false;
	    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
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
