/*
 * Activity started by an NFC intent that works only on API 14 and later. A tech-discovered intent
 * just prints a discovery line. An NDEF intent reads device_id and book_id from the intent's data
 * URI, records the event through NFCCounter with a formatted timestamp, and shows NFCFragment for
 * the book in the dialogFragment container. Tags that arrive later through onNewIntent only update
 * the text view.
 */
package com.dalterel.InnoBook.NFC;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dalterel.BookStore.InnoBookStore.AbstractBillingFragmentActivity;
import com.dalterel.BookStore.InnoBookStore.NFCFragment;
import com.elletec.www.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

public class NFCReceiver extends AbstractBillingFragmentActivity {
	
	private TextView mText;

	/**
	 * Counts discoveries for this instance and is incremented before display, so the first line
	 * reads 1.
	 */
	private int mCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.nfc_receiver);
	    mText = (TextView) findViewById(R.id.result);

	    // If we started this activity, it means we found a tag.
	    Intent intent = getIntent();
	    String action = intent.getAction();

	    if (Build.VERSION.SDK_INT >= 14){
	    	if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
		    	mText.setText("Discovered tag " + (++mCount) + " with intent: " + intent);
		    } else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
		    	// The URI is still written below, but the view is hidden, so it is not visible.
		    	mText.setVisibility(View.GONE);
		    	Uri uri  = intent.getData();
		    	mText.setText("" + uri);

		    	String deviceId = uri.getQueryParameter("device_id");
		    	String bookId = uri.getQueryParameter("book_id");
		    	
		    	Date curDate = new Date(new Date().getTime());
		    	// The kk pattern gives hours 1 to 24, so a quarter past midnight formats as
		    	// 24:15:00.
		    	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss");
		    	String dateString = sdf.format(curDate);
		    	
		    	NFCCounter.counterIncrement(deviceId, bookId, dateString, this);
		    	
		    	Bundle args = new Bundle();
				// The fragment receives only the book id, under the "Uri" key, not the full URI.
				args.putString("Uri", bookId);
				Fragment newFragment = Fragment.instantiate(this, NFCFragment.class.getName(), args);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.dialogFragment, newFragment);
				ft.commit();
		    }
	    }
	}

	@Override
	public void onNewIntent(Intent intent) {
		// The new intent is neither parsed nor stored with setIntent, so repeat taps only change
		// the text and are not recorded in NFCCounter.
		mText.setText("Discovered tag " + (++mCount) + " with intent: " + intent);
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
