/*
 * Starts PayPal MEP checkout for one item as soon as it is created, using the name and price from
 * the intent's extras, then finishes when the result arrives. A successful payment records the
 * intent's itemId in OPDSFunction.ownedItems and appends it to the encrypted, semicolon-joined
 * list stored under "mobiItem". It then refreshes every store adapter. updatePayPalItems rebuilds
 * ownedItems from that stored string.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.LinearLayout;

import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.BookStore.Helper.SimpleCrypto;
import com.dalterel.InnoSetting.GeneralSetting;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PayPalFragmentActivity extends Activity {
	/**
	 * Request code that onActivityResult matches to recognise the checkout result.
	 */
	private static final int request = 12344;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		setContentView(layout);

		PayPalPayment payment = getPayment(getIntent().getStringExtra("name"),getIntent().getStringExtra("price"));
		Intent checkoutIntent = PayPal.getInstance().checkout(payment, this);
		startActivityForResult(checkoutIntent, request);
	}

	private PayPalPayment getPayment(String name,String price) {
		PayPalPayment newPayment = new PayPalPayment();
		newPayment.setCurrencyType("USD");
		newPayment.setRecipient("payments@merchant.example");
		// price must be a decimal string such as "1.99"; a null or malformed value throws from the
		// BigDecimal constructor.
		newPayment.setSubtotal(new BigDecimal(price));
		newPayment.setPaymentType(PayPal.PAYMENT_TYPE_GOODS);
		PayPalInvoiceData invoice = new PayPalInvoiceData();
		PayPalInvoiceItem item1 = new PayPalInvoiceItem();
		item1.setName(name);
		item1.setTotalPrice(new BigDecimal(price));
		item1.setUnitPrice(new BigDecimal(price));
		// With quantity 1, the unit price, item total and subtotal are all the same amount.
		item1.setQuantity(1);
		invoice.getInvoiceItems().add(item1);
		newPayment.setInvoiceData(invoice);
		newPayment.setMerchantName("Sample Merchant");
		return newPayment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("onActivityResult","onActivityResult");
		if (requestCode == request) {
			// Only RESULT_OK records a purchase; any other result just clears isBuying and
			// finishes.
			switch (resultCode) {
			case Activity.RESULT_OK:
				Log.e("PayPalInappProductId","PayPalInappProductId");
				onPayPalPurchaseComplete(getIntent().getStringExtra("itemId"));
				break;
			}
			StoreFrontListAdapter.isBuying = false;

			finish();
		}
	}
	
	public static void onPayPalPurchaseComplete(String itemId) {
		// A linear scan of the owned list; an id already present makes the whole method do
		// nothing.
		boolean isItemExist = false;
    	if(OPDSFunction.ownedItems != null){
    		for(int i = 0;i < OPDSFunction.ownedItems.size();i++){
    			if(OPDSFunction.ownedItems.get(i).equals(itemId))
    				isItemExist = true;
    		}
    	}
    	if(!isItemExist){
			String mobiItem;
      		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(InnoStoreApplication.app);
			mobiItem = sp.getString("mobiItem", "");
			// Example: a stored value that decrypts to "a;b" becomes "a;b;c" for itemId "c". If
			// decryption throws, the id is not appended.
			if(mobiItem.equals(""))
				mobiItem = itemId;
			else{
				try {
					mobiItem = SimpleCrypto.decrypt(GeneralSetting.encryptionPassword, mobiItem);
					mobiItem = mobiItem + ";" +itemId;
				} catch (Exception e) {}
			}
			try {mobiItem = SimpleCrypto.encrypt(GeneralSetting.encryptionPassword, mobiItem);} catch (Exception e) {}
			sp.edit().putString("mobiItem", mobiItem).commit();
			if(OPDSFunction.ownedItems == null)
				OPDSFunction.ownedItems = new ArrayList<String>();
			OPDSFunction.ownedItems.add(itemId);
				// Every store fragment's adapters are redrawn so the item shows as owned; buyitem
				// is set only for fragments that have adapters.
				for(int i = 0;i< StoreTabsPagerActivity.storeFragmentObjects.size();i++){
					StoreFrontFragment temp = (StoreFrontFragment) StoreTabsPagerActivity.storeFragmentObjects.get(i);
					if(temp.adapters!=null){
						for(int j = 0 ;j < temp.adapters.size();j++)
							temp.adapters.get(j).notifyDataSetChanged();
						OPDSFunction.buyitem = itemId;
					}
				}
				if(SearchFragment.storeadapter !=null)
					SearchFragment.storeadapter.notifyDataSetChanged();
			OPDSFunction.updateView();
    	}
	}
	public static void updatePayPalItems(){
  		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(InnoStoreApplication.app);
    	String mobiItem = sp.getString("mobiItem", "");
	    // An empty stored string leaves ownedItems unchanged. Otherwise the list is replaced, for
	    // example "a;b" becomes [a, b].
	    if(!mobiItem.equals("")){   
			try {
		    	mobiItem = SimpleCrypto.decrypt("ENCRYPTION_KEY_PLACEHOLDER",mobiItem);
			} catch (Exception e) {}
			String[] mobiItems = mobiItem.split(";");
			OPDSFunction.ownedItems = new ArrayList<String>();
			for(int i = 0; i < mobiItems.length; i++)OPDSFunction.ownedItems.add(mobiItems[i]);
		}
	}
}
