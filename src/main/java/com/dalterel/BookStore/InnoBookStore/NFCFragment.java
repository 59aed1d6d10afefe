/*
 * Opens a book's detail dialog from a package id passed in the "Uri" argument. On activity
 * creation it first sets static column counts, book scale, requested orientation and
 * `Api.deviceFilter` from the screen size. It then builds the lookup URI, which needs that filter,
 * and shows an empty `BookDetailDialogFragment`. A background thread parses the OPDS feed. When
 * the feed holds a book, the first book goes into the dialog's static `mOPDSBookObject` and
 * message 997 goes to the dialog's handler. No network, no feed or no books end in
 * `dismissFragment`.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalterel.Api.Api;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.BookStore.OPDS.OPDSBookObject;
import com.dalterel.BookStore.OPDS.OPDSFeed;
import com.dalterel.InnoSetting.GeneralSetting;
import com.dalterel.InnoSetting.ViewSetting;
import com.elletec.www.R;

import java.util.ArrayList;

public class NFCFragment extends SherlockFragment{
	@Override
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.nfc_fragment, container, false);
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// True only for the xlarge size class, whatever the device's current orientation.
		boolean isLandscape=false;
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE){
			isLandscape=true;
		}
		
		// Once `forceLandscape` is set, every later creation takes this branch and always requests
		// landscape.
		if(GeneralSetting.forceLandscape){
			if(isLandscape){
				ViewSetting.numOfColumnInStore=3;
				ViewSetting.numOfColumnInSearch=3;
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				Api.deviceFilter = String.format(Api.deviceFilterAPI,"android_tablet");
			}
			else{
				boolean is6inch=OPDSFunction.checkScreenSize(getActivity(),6);
				if(!is6inch){
					ViewSetting.numOfColumnInStore=2;
					ViewSetting.numOfColumnInSearch=2;
				}
				else{
					ViewSetting.numOfColumnInStore=3;
					ViewSetting.numOfColumnInSearch=3;
				}
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				ViewSetting.bookScale=1.5f;
				Api.deviceFilter = String.format(Api.deviceFilterAPI,"android_phone");
			}
		}
		else{
			// Example: on a non-xlarge screen where `checkScreenSize(…,6)` is true, this branch
			// gives 3 columns, landscape and the tablet filter. It also sets `forceLandscape`, so
			// later creations go through the branch above.
			if(isLandscape||OPDSFunction.checkScreenSize(getActivity(),6)){
				ViewSetting.numOfColumnInStore=3;
				ViewSetting.numOfColumnInSearch=3;
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				Api.deviceFilter = String.format(Api.deviceFilterAPI,"android_tablet");
				if(OPDSFunction.checkScreenSize(getActivity(),6)){
					GeneralSetting.forceLandscape=true;
				}
			}
			else{
				ViewSetting.numOfColumnInStore=1;
				ViewSetting.numOfColumnInSearch=1;
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				ViewSetting.bookScale=1.5f;
				Api.deviceFilter = String.format(Api.deviceFilterAPI,"android_phone");
			}
		}
		
		// Overrides whichever filter the size checks chose above.
		if(GeneralSetting.devicetype==GeneralSetting.DeviceType.Kurio){
			Api.deviceFilter = String.format(Api.deviceFilterAPI,"kurio");
		}
		// Without arguments `uri` stays null.
		String uri = null;
		if (getArguments() != null) {

					// The lookup URI is the concatenation of the API prefix, the argument and the
					// device filter, so the filter must already be set above.
					uri = Api.findingLinkByBookPackageId+getArguments().getString("Uri")+Api.deviceFilter;
				}
		// Copied into a final local so the anonymous `Runnable` can read it.
		final String lastUri=uri;
		
		// Shown with no book before the fetch. The worker fills or closes it later.
		final DialogFragment newFragment = BookDetailDialogFragment.newInstance(null);
		newFragment.show(getSherlockActivity().getSupportFragmentManager(), "dialog");
		// Network and XML parsing run off the UI thread. The dialog is only told about results
		// through its handler.
		new Thread(new Runnable() {

			public void run()
			{   
				ArrayList<OPDSBookObject> bookPackageBrowserObject=new ArrayList<OPDSBookObject>();
				if(OPDSFunction.isNetworkAvailable(getActivity())){

					OPDSFeed opdsFeed = OPDSFunction.parseXml(lastUri);
					if(opdsFeed!=null){	
						bookPackageBrowserObject=opdsFeed.bookObjects;
						if(bookPackageBrowserObject!=null&&bookPackageBrowserObject.size()>0){
							// Only the first book of the feed is used. The static field is written
							// before the message is sent, so the handler can read it.
							BookDetailDialogFragment.mOPDSBookObject=bookPackageBrowserObject.get(0);
							Message msg=new Message();
							msg.what=997;
							((BookDetailDialogFragment)newFragment).uiHandler.sendMessage(msg);
						}
						else if(bookPackageBrowserObject==null||bookPackageBrowserObject.size()<1){
							dismissFragment(newFragment);
						}
					}
					else{
						dismissFragment(newFragment);
					}
				}
				else{
					if(!OPDSFunction.isNetworkAvailable(getActivity())){
						dismissFragment(newFragment);
					}
				}
			}
		}).start();

		
	}
	
	/**
	 * Sends 998 to the dialog's handler, then dismisses it and shows the server error toast on the
	 * UI thread, unless the screen is gone; callable from the worker thread.
	 */
	public void dismissFragment(final DialogFragment newFragment){
		Message msg=new Message();
		msg.what=998;
		((BookDetailDialogFragment)newFragment).uiHandler.sendMessage(msg);
		// the user may have left the screen while the fetch ran; then nothing is left to dismiss
		final Activity activity=getActivity();
		if(activity==null){
			return;
		}
		activity.runOnUiThread(new Runnable(){
			

			@Override
			public void run() {
				// closed through its dialog, so the fragment also goes after the state was saved;
				// left alone once the user closed it or the screen is gone
				if(newFragment.isAdded()){
					newFragment.getDialog().dismiss();
				}
				// The toast is shown even when the dialog was no longer added.
				Toast.makeText(activity,activity.getString(R.string.serverError), Toast.LENGTH_SHORT).show();

			}
		});
	
	}



}
