/*
 * Hosts the store's book detail screen. The book arrives as a parcelable intent extra and is held
 * in a static field, and the first creation adds a detail fragment for it. The book is written to
 * saved state and read back on recreation, while fragments for further books are pushed onto the
 * back stack. The up button closes the activity.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.dalterel.BookStore.OPDS.OPDSBookObject;
import com.elletec.www.R;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

public class BookDetailFragmentActivity extends AbstractBillingFragmentActivity {
    /**
     * Static, so it is shared by every instance for the life of the process; each new intent with
     * extras overwrites it.
     */
    public static OPDSBookObject book;

    

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.innostore_bookdetail_fragment_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null){
        	// The intent supplies the book under "book_object"; without extras, book keeps whatever
        	// value it already had.
        	book = extras.getParcelable("book_object");
        }
        
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.bookDetail));
		
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and book is restored from the saved state.
        if(savedInstanceState == null){
        Fragment newFragment = BookDetailFragment.newInstance(book);
        getSupportFragmentManager().beginTransaction().add(R.id.contentLayout, newFragment).commit();
        }
        else{
        	book = savedInstanceState.getParcelable("opds_book_object");
        }
    }
    
    
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Saved under a different key from the intent extra; onCreate reads this key on
    	// recreation.
    	outState.putParcelable("opds_book_object", book);
    }
    
    public void addFragmentToStack(OPDSBookObject bookObject) {
        Fragment newFragment = BookDetailFragment.newInstance(bookObject);
        // Replacing the fragment while adding the change to the back stack lets the back key
        // return to the previous book's detail.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, newFragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }



	@Override
	public void onBillingChecked(boolean supported) {
		
	}



	@Override
	public void onPurchaseStateChanged(String itemId,
			Transaction.PurchaseState purchaseState) {
		
	}



	@Override
	public void onRequestPurchaseResponse(String itemId,
			BillingRequest.ResponseCode requestPurchaseResponse) {
		
	}
	
	

    @Override
	public boolean onOptionsItemSelected (MenuItem item){
		// Up closes the activity rather than navigating to a parent; other items return false so
		// they can be handled elsewhere.
		if(item.getItemId() == android.R.id.home){
			finish();
			return true;
		}
		return false;
	}

    
}
