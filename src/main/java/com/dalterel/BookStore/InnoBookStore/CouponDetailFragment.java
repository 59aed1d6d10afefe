/*
 * Shows a dialog where the user types a coupon code and redeems it against the store API.
 * submitRedeemCode builds a redeem link (with book_id when opened from a book's detail), shows a
 * cancelable progress dialog and posts it through postAsync. The reply's book ids are filtered by
 * getBookPackageId to those not already present, appended to an encrypted "BookList" preference,
 * and then looked up and downloaded one after another by downloadBookInSequence. mView and
 * mActivity are set in onActivityCreated, and the submit, link and save methods read them, so they
 * need that step to have run first.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dalterel.Api.Api;
import com.dalterel.BookStore.Helper.InnoHelper;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.BookStore.Helper.SimpleCrypto;
import com.dalterel.BookStore.OPDS.OPDSBookObject;
import com.dalterel.BookStore.OPDS.OPDSFeed;
import com.dalterel.BookStore.OPDS.OPDSResponseHandler;
import com.dalterel.InnoService.DownloadService;
import com.dalterel.InnoSetting.GeneralSetting;
import com.elletec.www.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetailFragment extends SherlockDialogFragment  {
	
	/**
	 * Shown while the redeem request is pending and dismissed in the success handler.
	 */
	ProgressDialog mProgressDialog;
	Activity mActivity;
	/**
	 * Both this and the flag below are set only by newInstance; with a null id the id stays null
	 * and the flag is false.
	 */
	String mBookPackageIdFromBookDetail;
	boolean mRedeemFromBookDetail;
	/**
	 * A null id means a general redeem; a non-null id ties the coupon to that book, which
	 * getRedeemLink then sends as book_id and which makes successful downloads refresh the view.
	 */
	public static CouponDetailFragment newInstance(String bookPackageId){
		CouponDetailFragment mCouponDetailFragment = new CouponDetailFragment();
		if (bookPackageId == null){
			mCouponDetailFragment.mRedeemFromBookDetail = false;	
		}
		else{
			mCouponDetailFragment.mBookPackageIdFromBookDetail = bookPackageId;
			mCouponDetailFragment.mRedeemFromBookDetail = true;
		}
		return mCouponDetailFragment;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with theme 0 gives a dialog without a title bar on the default dialog
        // theme.
        int mStyle = STYLE_NO_TITLE, mTheme = 0;
        setStyle(mStyle, mTheme);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	     super.onActivityCreated(savedInstanceState);
	     // Views and activity are cached here because submitRedeemCode, getRedeemLink and
	     // saveRedeemedBookPackageId read these fields rather than calling getView or getActivity.
	     mView = getView();
	     mActivity = getActivity();
	     getDialog().setCanceledOnTouchOutside(true);
	     ((Button)mView.findViewById(R.id.cancelCoupon)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancelBtnClick();
				}
	     });
	     ((Button)mView.findViewById(R.id.confirmCoupon)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					submitRedeemCode();
				}
	     });
	     ((EditText)mView.findViewById(R.id.couponEntry)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
             public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                 // The editor action counts as handled only when submitRedeemCode returns true,
                 // that is when a request was posted.
                 return submitRedeemCode();
             }
	     });
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.coupon_fragment, container, false);
		return v;
	}
	
	/**
	 * Returns true only on the branch that posts a request; the network check runs first, so
	 * offline even an empty field shows only the network toast.
	 */
	public boolean submitRedeemCode(){
		boolean mSubmitSuccess = false;
		EditText mCouponEditText = ((EditText)mView.findViewById(R.id.couponEntry));
		String mCouponCode = mCouponEditText.getText().toString().trim();
		if (!OPDSFunction.isNetworkAvailable(mActivity)){
			Toast.makeText(mActivity, getString(R.string.networkFailure), Toast.LENGTH_SHORT).show();
			return mSubmitSuccess;
		}
		// Input is trimmed first, so a field of only spaces counts as empty.
		if (mCouponCode.equals("")){
			Toast.makeText(mActivity, getString(R.string.inputSearchContent), Toast.LENGTH_SHORT).show();
		}
		else if (mCouponCode.equals("83673062")){
			// hidden code that switches on debug mode
			GeneralSetting.debugMode = true;
			Toast.makeText(mActivity, "cracked", Toast.LENGTH_SHORT).show();
		    OPDSFunction.updateView();
		    dismiss();
		}
		else{
		    String mLink = getRedeemLink(mCouponCode);
			mProgressDialog = ProgressDialog.show(mActivity, getString(R.string.loading), getString(R.string.pleaseWait));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mAsyncHttpResponseHandler != null){
						cancelled = true;
					}
				}
			});
		    postAsync(mActivity, mLink, mActivity.getString(R.string.useCouponSucess));
		    mSubmitSuccess = true;
		}
		return mSubmitSuccess;
		
	}
	
	AsyncHttpResponseHandler mAsyncHttpResponseHandler;
	boolean cancelled = false;
	public void postAsync(final Activity mActivity, String url, final String toastMessage){
		// Reset so a new request starts uncancelled.
		cancelled = false;
		mAsyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
            	// getBookPackageId returns null on unparseable JSON; swapping in an empty list
            	// lets the flow report failCode and still dismiss.
            	ArrayList<String> mBookPackageIdArrayList = getBookPackageId(response);
            	if (mBookPackageIdArrayList == null){
            		mBookPackageIdArrayList = new ArrayList<String>();
            	}
            	for (String mBookPackageId : mBookPackageIdArrayList){
            		if (!mBookPackageId.equals("")){
            			saveRedeemedBookPackageId(mBookPackageId);
            		}
            	}
            	// The list is non-empty only for code "001" with at least one book not already
            	// present, so a valid code whose books all exist shows failCode.
            	if (mBookPackageIdArrayList.size() > 0){
            		Toast.makeText(mActivity, getString(R.string.validRedeemCode), Toast.LENGTH_SHORT).show();
            	}
            	else{
            		Toast.makeText(mActivity, getString(R.string.failCode), Toast.LENGTH_SHORT).show();
            	}
		    	// Starts at index 0; an empty list makes downloadBookInSequence do nothing.
		    	downloadBookInSequence(mBookPackageIdArrayList, 0);
		    	dismiss();
			 	if (mProgressDialog != null){
			   		mProgressDialog.dismiss();
			    }
            }
            @Override
            public void onFailure(Throwable arg0, String arg1) {
                Toast.makeText(mActivity, getString(R.string.failCode), Toast.LENGTH_SHORT).show();
            }
        };
        OPDSFeed.asyncHttpParse(url, mAsyncHttpResponseHandler);
		
	}
	/**
	 * Expects an object with "code" and "book_ids". For {"code":"001","book_ids":["a","b"]}, with
	 * "a" already present, the result is ["b"]; any other code gives an empty list, and malformed
	 * JSON or a missing key gives null.
	 */
	public ArrayList<String> getBookPackageId(String result){
		ArrayList<String> mBookPackageIdArrayList = new ArrayList<String>();
		try {
			JSONObject mJSONObject = new JSONObject(result);
			// get returns the raw value, so the code must be the JSON string "001"; a number 1
			// would not match.
			if (mJSONObject.get("code").equals("001")){
				JSONArray mJSONArray = mJSONObject.getJSONArray("book_ids");
 				for (int i = 0; i < mJSONArray.length(); i++){
 					String mBookPackageId = (String) mJSONArray.getString(i);
 					if (!InnoHelper.checkBookPackageIdExist(mBookPackageId)){
 						mBookPackageIdArrayList.add(mBookPackageId);
 					}
 				}
			}
			return mBookPackageIdArrayList;
		} catch (JSONException e) {
			return null;
		}
		
	}
	/**
	 * Holds the latest feed's books and is overwritten by every lookup in either download method.
	 */
	ArrayList<OPDSBookObject> mBookObject = new ArrayList<OPDSBookObject>();
	/**
	 * Handles index mOrder and asks for the next only after DownloadService.downloadBook reports
	 * started, so one failure stops the rest. For three ids the calls run 0, 1, 2, and the call
	 * with 3 stops since 3 > 2.
	 */
	public void downloadBookInSequence(final ArrayList<String> mBookPackageIdArrayList, int mOrder){
		if (mOrder <= mBookPackageIdArrayList.size() - 1){
			final int order = mOrder + 1;
			OPDSResponseHandler mOPDSResponseHandler = new OPDSResponseHandler(){
				@Override
				public void onFailure(Throwable e, OPDSFeed errorResponse) {
					Toast.makeText(mActivity, mActivity.getString(R.string.downloadFail), Toast.LENGTH_SHORT).show();
					super.onFailure(e, errorResponse);
				}
				@Override
				public void onSuccess(OPDSFeed feed) {
					if (feed == null){
						Toast.makeText(mActivity, mActivity.getString(R.string.serverError), Toast.LENGTH_SHORT).show();
						
					}
					else{
						mBookObject = feed.bookObjects;
						if (mBookObject == null || mBookObject.size() == 0){
							Toast.makeText(mActivity, mActivity.getString(R.string.serverError), Toast.LENGTH_SHORT).show();
							return;
						}
						else{
							// Only the first book object of the feed is downloaded.
							boolean downloadStarted = DownloadService.downloadBook(mActivity, mBookObject.get(0));
							if (!downloadStarted){
								Toast.makeText(mActivity, mActivity.getString(R.string.downloadFail), Toast.LENGTH_SHORT).show();
								
							}
							else{
								if (mRedeemFromBookDetail){
									OPDSFunction.updateView();
								}
								downloadBookInSequence(mBookPackageIdArrayList, order);
							}
							
						}
					}
				}
			};
	    	// The serverLanguage part is removed from the lookup link here, unlike in
	    	// downloadBook.
	    	OPDSFeed.asyncParse(Api.findingLinkByBookPackageId.replace(Api.serverLanguage, "") + mBookPackageIdArrayList.get(mOrder) + Api.deviceFilter, mOPDSResponseHandler);
		}
		
	}
	/**
	 * Same lookup and download as one step of downloadBookInSequence, but using the link unchanged
	 * and starting no further download.
	 */
	public void downloadBook(String mBookPackageId){
		OPDSResponseHandler mOPDSResponseHandler = new OPDSResponseHandler(){
			@Override
			public void onFailure(Throwable e, OPDSFeed errorResponse) {
				Toast.makeText(mActivity, mActivity.getString(R.string.downloadFail), Toast.LENGTH_SHORT).show();
				super.onFailure(e, errorResponse);
			}
			@Override
			public void onSuccess(OPDSFeed feed) {
				if (feed == null){
					Toast.makeText(mActivity, mActivity.getString(R.string.serverError), Toast.LENGTH_SHORT).show();
					return;
				}
				else{
					mBookObject = feed.bookObjects;
					if (mBookObject == null || mBookObject.size() == 0){
						Toast.makeText(mActivity, mActivity.getString(R.string.serverError), Toast.LENGTH_SHORT).show();
						return;
					}
					else{
						boolean downloadStarted = DownloadService.downloadBook(mActivity, mBookObject.get(0));
						if (!downloadStarted){
							Toast.makeText(mActivity, mActivity.getString(R.string.downloadFail), Toast.LENGTH_SHORT).show();
						}
						else{
							if (mRedeemFromBookDetail){
								OPDSFunction.updateView();
							}
						}
					}
				}
			}
		};
		OPDSFeed.asyncParse(Api.findingLinkByBookPackageId + mBookPackageId + Api.deviceFilter, mOPDSResponseHandler);
	}
	/**
	 * For code "X" from book detail the result is weblink + "&api=use_coupon2&device_id=" + id +
	 * "&book_id=" + bookId + "&code=X"; otherwise book_id is left out.
	 */
	public String getRedeemLink(String mCouponCode){
		String deviceId =InnoHelper.readingDeviceId(mActivity);
		String mLink;
		if (mRedeemFromBookDetail){
			mLink = Api.weblink + "&api=use_coupon2" + "&device_id=" + deviceId + "&book_id=" + mBookPackageIdFromBookDetail + "&code=" + mCouponCode;	
		}
		else{
		    mLink = Api.weblink + "&api=use_coupon2" + "&device_id=" + deviceId + "&code=" + mCouponCode;
		}
		return mLink;
	}

	View mView;
	public void cancelBtnClick(){
		this.dismiss();
		
	}
	/**
	 * Decrypts the stored list, appends "id;" unless the text already contains the id as a
	 * substring, re-encrypts and commits. If decryption throws, as may happen when nothing is
	 * stored yet, the list starts empty.
	 */
	public void saveRedeemedBookPackageId(String mBookPackageId){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		String mEncryptedBookListOrig = prefs.getString("BookList", "");
		String mDecryptedResultString = "";
		try {
			mDecryptedResultString = SimpleCrypto.decrypt(GeneralSetting.encryptionPassword, mEncryptedBookListOrig);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!mDecryptedResultString.contains(mBookPackageId)){
			mDecryptedResultString += mBookPackageId + ";";
		}
		String mEncryptedResultString = null;
		try {
			mEncryptedResultString = SimpleCrypto.encrypt(GeneralSetting.encryptionPassword, mDecryptedResultString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// commit writes synchronously on the calling thread.
		prefs.edit().putString("BookList", mEncryptedResultString).commit();
		
		
	}

}
