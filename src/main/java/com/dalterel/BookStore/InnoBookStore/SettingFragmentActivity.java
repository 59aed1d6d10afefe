package com.dalterel.BookStore.InnoBookStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.elletec.www.R;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

/**
 * Hosts SettingFragment in R.id.contentLayout. The billing callbacks are required by the base
 * class and do nothing here.
 */
public class SettingFragmentActivity extends AbstractBillingFragmentActivity{
	
	/**
	 * When true, Up re-adds a SettingFragment instead of finishing. SettingFragment.onCreate
	 * resets it to false.
	 */
	public static boolean isAboutUsFragment = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set from the start, so the caller receives RESULT_OK however the activity closes: Back
		// and Up call finish, which delivers the result before onPause runs.
		setResult(Activity.RESULT_OK);
		
		setContentView(R.layout.innostore_bookdetail_fragment_activity);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Add the fragment on initial layout
		if (savedInstanceState == null) {
			// Create an instance of SettingFragment
			Fragment newFragment = SettingFragment.newInstance();
			// Add the fragment to the activity.
			getSupportFragmentManager().beginTransaction().add(R.id.contentLayout, newFragment).commit();
		}	
	}

	/**
	 * The back stack entry lets Back return to the view being replaced.
	 */
	public void addFragmentToStack() {
		Fragment newFragment = SettingFragment.newInstance();
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.contentLayout, newFragment)
		.addToBackStack(null)
		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
		.commit();
	}
	
	@Override
	public void onBillingChecked(boolean supported) {
		
	}

	@Override
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
		
	}

	@Override
	public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
		
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = false;
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			
			if(isAboutUsFragment){
				addFragmentToStack();				
			}else{
				finish();				
			}
			// Marks Up as handled. Execution then falls into the empty default.
			ret = true;
		default:		
		}

		return ret;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Set again on every pause; the result was already set in onCreate.
		setResult(Activity.RESULT_OK);	
	}

}
