/*
 * Holds one catalog book built from a parsed feed entry and turns it into price text and numeric
 * status codes. writeToParcel and readFromParcel must list the same fields in the same order;
 * downloading, noTrial and googlePrice are not parceled and reset to their defaults in a copy.
 * getBookStatus reads static state from DownloadService and GeneralSetting, the shelf folders on
 * external storage, a purchase list in shared preferences and the billing owned items. The Google
 * Play price is fetched on a worker thread and handed back through a Handler, falling back to the
 * feed price.
 */
package com.dalterel.BookStore.OPDS;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.dalterel.BookStore.Helper.InnoStoreFunction;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.BookStore.Helper.SimpleCrypto;
import com.dalterel.BookStore.InnoBookStore.InnoStoreApplication;
import com.dalterel.InnoService.DownloadService;
import com.dalterel.InnoService.GoogleBillingService;
import com.dalterel.InnoSetting.GeneralSetting;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OPDSBookObject implements Parcelable{
	public String title;
	public String detail;
	public String imgUrl;
	public String downloadLink;
	/**
	 * Lowercased before it is used as a Google Play SKU or matched against owned items; a value
	 * containing "subscription" puts the book in status 3.
	 */
	public String purchaseID;
	/**
	 * Matched in getBookStatus against FREE, SELLING, COMING_SOON and EXTERNAL; any other value
	 * gives status -1.
	 */
	public String bookStatus; 
	public String bookPackageID;
	public String downloadSampleLink;
	/**
	 * The literal text "null" is treated like a missing value by getSampleBookStatus.
	 */
	public String bookSamplePackageID;
	public String author;
	public String category;
	public String size;
	public ArrayList<String> previewLink;
	public ArrayList<String> previewLinkType;
	public int readCount;
	public float starRate;
	public String currencyCode;
	/**
	 * Raw amount from the feed; getPrice() returns it without the currency.
	 */
	private String price;
	public String ageGroup;
	public String thumbnailUrl;
	public String relatedBookUrl;
	public String published;
	/**
	 * Recomputed on every getBookStatus call and not parceled.
	 */
	private boolean downloading = false;
	public boolean noTrial = false;
	/**
	 * Cached store price written by the worker thread in asyncGetPrice; not parceled, so a copy
	 * queries the store again.
	 */
	private String googlePrice;
	
	/**
	 * Required by Parcelable to rebuild objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Creator(){

		@Override
		public OPDSBookObject createFromParcel(Parcel source) {
			return new OPDSBookObject(source);
		}

		@Override
		public OPDSBookObject[] newArray(int size) {
			return new OPDSBookObject[size];
		}
		
	};
	
	public OPDSBookObject(Parcel parcel){
		readFromParcel(parcel);
	}
	
	public OPDSBookObject(
			String ptitle,
			String pdetail,
			String pimgUrl,
			String pdownloadLink,
			String mpurchaseID,
			String mbookStatus,
			String mbookPackageID,
			String pdownloadSampleLink,
			String pbookSamplePackageID,
			String pauthor,
			String pcategory,
			String psize,
			ArrayList<String> ppreviewLink,
			ArrayList<String> ppreviewLinkType,
			int preadCount,
			float pstarRate,
			String pcurrencyCode,
			String pprice,
			String pageGroup,
			String pthumbnailUrl,
			String prelatedBookUrl,
			String ppublished
			){
		this.title = ptitle;
		this.detail = pdetail;
		this.imgUrl = pimgUrl;
		this.downloadLink = pdownloadLink;
		this.purchaseID = mpurchaseID;
		this.bookStatus = mbookStatus;
		this.bookPackageID = mbookPackageID;
		this.downloadSampleLink = pdownloadSampleLink;
		this.bookSamplePackageID = pbookSamplePackageID;
		this.author = pauthor;
		this.category = pcategory;
		this.size = psize;
		this.previewLink = ppreviewLink;
		this.previewLinkType = ppreviewLinkType;
		this.readCount = preadCount;
		this.starRate = pstarRate;
		this.currencyCode = pcurrencyCode;
		this.price = pprice;
		this.ageGroup = pageGroup;
		this.thumbnailUrl = pthumbnailUrl;
		this.relatedBookUrl = prelatedBookUrl;
		this.published = ppublished;
	}

	
	// A book counts as new for 28 days after its publish date
	public boolean isNew(){
	   // The trailing Z is matched as literal text, so the time is read in the device's default
	   // time zone.
	   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
	   try {
		   Date date = sdf.parse(published);
		   Calendar cal = Calendar.getInstance();
		   cal.setTime(date);
		   // A book published 27 days ago still lands after now once shifted, and one published 29
		   // days ago does not.
		   cal.add(Calendar.DAY_OF_MONTH, 28);
		   // Calendar.compareTo returns 1 only when the shifted date is later than the current
		   // time.
		   if(cal.compareTo(Calendar.getInstance()) == 1){
			   return true;
		   }else{
			  return false; 
		   }
	   } catch (ParseException e) {
		// An unparseable date falls through to the false below.
		e.printStackTrace();
	   }
	   return false;
	} 
	
	/**
	 * Receives the display price; on the async path it runs on the thread that called getPrice.
	 */
	public static interface GetPriceSuccessListener{
		public void onSuccess(String price);
	}
	public String getPrice(){
		return price;
	}
	/**
	 * Google payment uses the cached store price or queries it; any other payment method formats
	 * the feed values at once, so currency "US" and price "2.99" give "US$ 2.99".
	 */
	public void getPrice(GetPriceSuccessListener listener){
		if(GeneralSetting.paymentMethod == GeneralSetting.PaymentMethod.GOOGLE){
			if(googlePrice == null){
				asyncGetPrice(listener);
			}else{
				listener.onSuccess(googlePrice);
			}
		}else{
			listener.onSuccess(currencyCode + "$ " + price);
		}
	}
	/**
	 * Queries Google Play for the one SKU on a new thread; a matching product caches its price and
	 * reports it, while a missing service, a null result, an error code, no match, or a remote or
	 * JSON error all end in the feed-price fallback.
	 */
	public void asyncGetPrice(final GetPriceSuccessListener listener){
		final Bundle querySkus = createQueryBundle(purchaseID.toLowerCase(Locale.ENGLISH));
		// Created on the calling thread before the worker starts, so the posted callbacks run on
		// the caller's Looper, which that thread must have.
		final Handler mHandler = new Handler();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					IInAppBillingService mBillingService = GoogleBillingService.getBillingService();
					if(mBillingService != null){
						// Version 3 of the in-app billing interface, asking only about one-time
						// "inapp" products.
						Bundle skuDetails = mBillingService.getSkuDetails(3, InnoStoreApplication.app.getPackageName(), "inapp", querySkus);
						if(skuDetails != null){
							// A response code of 0 means the request succeeded.
							int response = skuDetails.getInt("RESPONSE_CODE");
							if (response == 0) {
								ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
								for (String thisResponse : responseList) {
									Log.e("thisResponse", thisResponse);
									JSONObject object = new JSONObject(thisResponse);
									String sku = object.getString("productId");
									String productPrice = object.getString("price");
									// The query was sent lowercased, so the returned productId is
									// compared in lowercase too.
									if(sku.equals(purchaseID.toLowerCase(Locale.ENGLISH))){
										googlePrice = productPrice;
										mHandler.post(new Runnable() {
											
											@Override
											public void run() {
												listener.onSuccess(googlePrice);
											}
										});
										// Returning here skips the fallback post, so the listener
										// is called once.
										return;
									}
								}
							}
						}else{
							Log.e("skuDetails", "skuDetails is null");
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Fall back to the feed price when the store price is unavailable
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						listener.onSuccess(currencyCode + "$ " + price);
					}
				});
			}
		}).start();
		
	}
	/**
	 * Wraps one product id in the ITEM_ID_LIST key that getSkuDetails reads.
	 */
	public Bundle createQueryBundle(String purchaseId){
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(purchaseId);

		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		return querySkus;
	}
	/**
	 * Must read in exactly the order and with the types writeToParcel writes; a mismatch shifts
	 * every later field.
	 */
	private void readFromParcel(Parcel parcel){
		title = parcel.readString();
		detail = parcel.readString();
		imgUrl = parcel.readString();
		downloadLink = parcel.readString();
		purchaseID = parcel.readString();
		bookStatus = parcel.readString();
		bookPackageID = parcel.readString();
		downloadSampleLink = parcel.readString();
		bookSamplePackageID = parcel.readString();
		author = parcel.readString();
		category = parcel.readString();
		size = parcel.readString();
		// A null class loader is enough because the lists hold only strings.
		previewLink = parcel.readArrayList(null);
		previewLinkType = parcel.readArrayList(null);
		readCount = parcel.readInt();
		starRate = parcel.readFloat();
		currencyCode = parcel.readString();
		price = parcel.readString();
		ageGroup = parcel.readString();
		thumbnailUrl = parcel.readString();
		relatedBookUrl = parcel.readString();
		published = parcel.readString();
	}
	
	// 0: no sample, 1: sample available, 3: sample already downloaded
	public int getSampleBookStatus(){
		// Starts as "sample available" and is lowered or raised by the checks below.
		int bookState = 1;
		if(bookSamplePackageID == null || bookSamplePackageID.equals("null")){
			bookState = 0;
		}else{
			// Looks for a shelf folder named after the sample package id.
			if(checkIsDownloadedBook(1)){
				bookState = 3;
			}
		}
		return bookState;
	}
	// -1: unknown, 0: download, 1: purchase, 2: coming soon, 3/4: already downloaded, 5: bought,
	// 6: downloading, 7: paused, 9: external install, 10: external open
	public int getBookStatus(Activity activity){
		// Stays -1 when bookStatus matches none of the known values.
		int bookState = -1;
		
		// The book counts as downloading when the running service's current package is its full or
		// sample id.
		if(DownloadService.serviceState 
				&& ((bookPackageID != null && bookPackageID.equals(DownloadService.bookPackageID))
						|| (bookSamplePackageID != null && bookSamplePackageID.equals(DownloadService.bookPackageID)))){
			downloading = true;
		}else{
			downloading = false;
		}
		
		// An active or paused download takes precedence over every other state.
		if(downloading){
			if(DownloadService.getPause()){
				bookState = 7;
			}else{
				bookState = 6;
			}
		}else if(purchaseID.contains("subscription")){
			bookState = 3;
		}else if(bookStatus.equals("FREE")){
			bookState = 0;
			boolean isDownloaded = checkIsDownloadedBook(0);
			if(isDownloaded){
				bookState = 4;
			}
		}else if(bookStatus.equals("SELLING")){
			boolean isFreeBook = false;
			// SELLING books whose package id is on the free list are handled like FREE ones.
			for(int i=0;i<GeneralSetting.freeBookPackageID.length;i++){
				if(bookPackageID.equals(GeneralSetting.freeBookPackageID[i])){
					isFreeBook = true;
					break;
				}
			}
			if(isFreeBook){
				bookState = 0;
				boolean isDownloaded = checkIsDownloadedBook(0);
				if(isDownloaded){
					bookState = 4;
				}
			}else{
				// A bought book reports 5, or 4 once its shelf folder exists; an unbought one
				// stays 1.
				bookState = 1;
				boolean isBuy = checkIsBuyBook(activity);
				if(isBuy){
					bookState = 5;
					boolean isDownloaded = checkIsDownloadedBook(0);
					if(isDownloaded){
						bookState = 4;
					}
				}
			}
		}else if(bookStatus.equals("COMING_SOON")){
			bookState = 2;
		}else if(bookStatus.equals("EXTERNAL")){
			// The package id is looked up as an installed Android app: 10 when found, 9 otherwise.
			if(!checkExternalCanOpen()){
				bookState = 9;
			}else{
				bookState = 10;
			}
		}
		
		return bookState;
	}
	/**
	 * getPackageInfo throws NameNotFoundException when no app with that package name is installed,
	 * which is the only case mapped to false.
	 */
	private boolean checkExternalCanOpen(){
		PackageManager pm = InnoStoreApplication.app.getPackageManager();
		boolean installed = false;
		try
		{
			pm.getPackageInfo(bookPackageID, PackageManager.GET_META_DATA);
			installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			installed = false;
		}
		return installed;
	}
	// para 0 checks the full book, para 1 the sample
	private boolean checkIsDownloadedBook(int para){
		boolean exist = true;
		String extStorageState = Environment.getExternalStorageState();
		if(extStorageState.equals("eject") || extStorageState.equals(Environment.MEDIA_REMOVED)){
			exist = false;
		}else{
			File[] shelfDir = InnoStoreFunction.getShelfDirectories(Environment.getExternalStorageDirectory().toString()+"/Dalterel/"+OPDSFunction.packageName);
			if(para == 0){
				for(int j=0;j<shelfDir.length;j++){
					if(shelfDir[j].getName().equals(bookPackageID)){
						return exist;
					}
				}
			}else if(para == 1){
				for(int j=0;j<shelfDir.length;j++){
					if(shelfDir[j].getName().equals(bookSamplePackageID)){
						return exist;
					}
				}
			}
			exist = false;
		}
		return exist;
	}
	/**
	 * Checks, in order, the preloaded package list, the decrypted BookList preference (package ids
	 * split on ';') and the billing owned items; in debug mode any book reaching that last step
	 * counts as bought.
	 */
	private boolean checkIsBuyBook(Activity activity){
		boolean bought = true;
		
		for(int k=0;k<GeneralSetting.preloadBookPackageID.length;k++){
			if(bookPackageID.equals(GeneralSetting.preloadBookPackageID[k])){
				return bought;
			}
		}
		
		 try {
			String resultEncrypt = PreferenceManager.getDefaultSharedPreferences(activity).getString("BookList", "");
			String[] resultToken = null;
			try {
				// A decrypt failure is caught here so the owned-items check still runs.
				resultToken = SimpleCrypto.decrypt(GeneralSetting.encryptionPassword,resultEncrypt).split(";");
			 } catch (Exception e) {
				e.printStackTrace();
			 }
			if(resultToken != null){
				for(int i=0;i<resultToken.length;i++){
					if(resultToken[i].equals(bookPackageID)){
						return bought;
					}
				}
			}
			if(!GeneralSetting.debugMode){
				for(String item:OPDSFunction.ownedItems){
					// Owned items are matched against the lowercased purchase id.
					if(item.equals(purchaseID.toLowerCase())){
						return bought;
					}
				}
			}else{
				return bought;
			}
			
			bought = false;
		 } catch (Exception e) {
				bought = false;
				return bought;
		}
		return bought;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(detail);
		dest.writeString(imgUrl);
		dest.writeString(downloadLink);
		dest.writeString(purchaseID);
		dest.writeString(bookStatus);
		dest.writeString(bookPackageID);
		dest.writeString(downloadSampleLink);
		dest.writeString(bookSamplePackageID);
		dest.writeString(author);
		dest.writeString(category);
		dest.writeString(size);
		dest.writeList(previewLink);
		dest.writeList(previewLinkType);
		dest.writeInt(readCount);
		dest.writeFloat(starRate);
		dest.writeString(currencyCode);
		dest.writeString(price);
		dest.writeString(ageGroup);
		dest.writeString(thumbnailUrl);
		dest.writeString(relatedBookUrl);
		dest.writeString(published);
	}

	
}
