/*
 * Hosts SearchFragment for a query passed in the launching intent's "query_string" extra, inside a
 * billing-aware activity. It locks the orientation, adds the first fragment only on a fresh start
 * and keeps the query across recreation through the saved state; later searches can be pushed onto
 * the back stack with addFragmentToStack.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.dalterel.InnoSetting.GeneralSetting;
import com.elletec.www.R;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

public class SearchFragmentActivity extends AbstractBillingFragmentActivity {

	public String queryString;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The mask isolates the screen-size bits; only xlarge screens count as tablets and get
		// landscape.
		boolean tablet = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		if (GeneralSetting.forceLandscape || tablet)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.innostore_bookdetail_fragment_activity);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null) {
			queryString = bundle.getString("query_string");
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		
		// On recreation the fragment manager restores the existing fragment, so adding one here
		// again would stack a duplicate.
		if (savedInstanceState == null) {
			Fragment newFragment = SearchFragment.newInstance(queryString);
			getSupportFragmentManager().beginTransaction().add(R.id.contentLayout, newFragment).commit();
		} else {
			queryString = savedInstanceState.getString("query_string");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("query_string", queryString);
	}
	
	public void addFragmentToStack(final String queryString) {
		Fragment newFragment = SearchFragment.newInstance(queryString);
		// Back returns to the previous results because the replacement is added to the back stack.
		getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, newFragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow closes the whole search activity instead of popping fragments.
        case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }
    
	@Override
	public void onBillingChecked(boolean supported) {
		
	}
	
	@Override
	public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
		
	}
	
	@Override
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
		
	}
}
