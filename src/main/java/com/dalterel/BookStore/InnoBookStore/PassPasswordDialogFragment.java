/*
 * Shows a passcode dialog that gates an action behind a passcode stored encrypted under
 * "kurioPassword" in default shared preferences. It shows one of three panels: create when no
 * passcode is stored, check, or change. Which one depends on the stored value and the mode flags
 * passed to newInstance. The static fields carry those flags, the host, the calling fragment and a
 * dialog to close on failure into onCreateView and onDestroy, so newInstance must run before show.
 * On success it writes the lock state to preferences, SettingFragment's view and
 * StoreTabsPagerActivity's static tab flags; otherwise onDestroy can undo the gated step.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragment;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.BookStore.Helper.SimpleCrypto;
import com.dalterel.InnoSetting.GeneralSetting;
import com.elletec.www.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PassPasswordDialogFragment extends SherlockDialogFragment {
	/**
	 * These fields are static, so every newInstance call overwrites them and only the most
	 * recently built dialog's settings are in effect.
	 */
	static Activity activity;
	/**
	 * correct becomes true only when a passcode is accepted or created; onDestroy reads it to
	 * decide whether to revert to the bookshelf.
	 */
	static boolean changePassword,lockPassword,correct = false;
	static FragmentManager fragmentManager;
	static DialogFragment newFragment;
	/**
	 * fragment is the caller that the check panel's success branch acts on; null means the success
	 * path switches to the store tab.
	 */
	static SherlockFragment fragment = null;
	/**
	 * Holds the plain stored passcode, or "" when none is stored.
	 */
	String decryptedResult;

	/**
	 * Clears fragment so a fragment left by an earlier call cannot choose the success branch of
	 * this dialog.
	 */
	public static PassPasswordDialogFragment newInstance(Activity pactivity,boolean pchangePassword,boolean plockPassword, DialogFragment pnewFragment) {
		fragment = null;
        activity = pactivity;
        changePassword = pchangePassword;
    	lockPassword = plockPassword;
    	newFragment = pnewFragment;
    	correct = false;
		return new PassPasswordDialogFragment();
	}
	/**
	 * The host activity is taken from pfragment here and taken again in onCreateView.
	 */
	public static PassPasswordDialogFragment newInstance(SherlockFragment pfragment,boolean pchangePassword,boolean plockPassword, DialogFragment pnewFragment) {
		activity = pfragment.getActivity();
        changePassword = pchangePassword;
    	lockPassword = plockPassword;
    	newFragment = pnewFragment;
    	correct = false;
    	fragment = pfragment;
		return new PassPasswordDialogFragment();
	}
	/**
	 * A public no-argument constructor lets the system recreate the fragment.
	 */
	public PassPasswordDialogFragment(){
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.password_dialog_fragment, container, false);
		// Kept static so showKurioPasswordDialogFragment can open a fresh dialog after a reset.
		fragmentManager = getFragmentManager();
		// The static is empty when the system recreates this dialog, so the host is taken again.
		activity = getActivity();
		getDialog().setCanceledOnTouchOutside(true);
		final SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(activity);
		decryptedResult = setting.getString("kurioPassword","");
		// Only a non-empty stored value is decrypted; "" means no passcode exists.
		if(decryptedResult.compareTo("")!=0)
			try {
				decryptedResult = SimpleCrypto.decrypt(GeneralSetting.encryptionPassword, decryptedResult);
			} catch (Exception e1) {
				e1.printStackTrace();
				// On a decryption failure the bare layout is returned with no panel shown and no
				// listeners, including cancel.
				return v;
			}

		// On Kurio devices the passcode comes from OPDSFunction instead of preferences, and the
		// create panel below is never offered.
		if(GeneralSetting.devicetype==GeneralSetting.DeviceType.Kurio)
			decryptedResult = OPDSFunction.getKurioPassword(getActivity());
		if (decryptedResult.compareTo("")==0&&!(GeneralSetting.devicetype==GeneralSetting.DeviceType.Kurio)) {
			((LinearLayout)v.findViewById(R.id.createPassword)).setVisibility(LinearLayout.VISIBLE);
			((EditText)v.findViewById(R.id.newPassword2)).setOnEditorActionListener(new OnEditorActionListener(){
				// Pressing the editor action on the confirmation field clicks confirm; returning
				// false leaves the default key handling in place.
				public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
					((Button)v.findViewById(R.id.confirmSetting)).performClick();
					return false;
				}
			});
			((Button)v.findViewById(R.id.confirmSetting)).setOnClickListener(new OnClickListener(){
				@SuppressLint("NewApi")
				public void onClick(View arg0) {
					// Checks run in order (first field empty, second empty, mismatch) and only the
					// first failure is shown.
					if(((EditText)v.findViewById(R.id.newPassword1)).getEditableText().toString().equals("")){ 
						Toast.makeText(activity,getString(R.string.pleaseInputThePassword),
								Toast.LENGTH_SHORT).show();
					}else if(((EditText)v.findViewById(R.id.newPassword2)).getEditableText().toString().equals("")){ 
						Toast.makeText(activity,getString(R.string.confirmPassword),
								Toast.LENGTH_SHORT).show();
					}else if(((EditText)v.findViewById(R.id.newPassword1)).getText().toString().compareTo(((EditText)v.findViewById(R.id.newPassword2)).getText().toString())!=0){
						Toast.makeText(activity,getString(R.string.passcodeMismatch),
									Toast.LENGTH_LONG).show();
					}else{
						try {
							// commit writes synchronously, so the new passcode is stored before
							// the views are updated.
							setting.edit().putString("kurioPassword", SimpleCrypto.encrypt(GeneralSetting.encryptionPassword, ((EditText)v.findViewById(R.id.newPassword1)).getText().toString())).commit();
							Toast.makeText(activity,getString(R.string.passcodeSet),
									Toast.LENGTH_SHORT).show();
							if(SettingFragment.view!=null)
								((LinearLayout)SettingFragment.view.findViewById(R.id.changePassword)).setVisibility(LinearLayout.VISIBLE);
							// With neither mode flag set, the dialog guarded entry to the store:
							// turn the lock on, mark the store tab selected, show the pager and
							// hide the bookshelf.
							if(!changePassword&&!lockPassword){
								if(SettingFragment.view!=null){
									((TextView)SettingFragment.view.findViewById(R.id.passcodeStatus)).setText("On");
									StoreTabsPagerActivity.password = false;
									setting.edit().putBoolean("kurioPasswordLock", true).commit();
								}
								View customNav = getSherlockActivity().getSupportActionBar().getCustomView();
								StoreTabsPagerActivity.store = true;
								StoreTabsPagerActivity.bookShelf = false;
								StoreTabsPagerActivity.aboutUs = false;
					    		((ImageView)customNav.findViewById(R.id.bookShelfBtnSelected)).setVisibility(ImageView.INVISIBLE);
					    		((ImageView)customNav.findViewById(R.id.storeSelected)).setVisibility(ImageView.VISIBLE);
				    			getSherlockActivity().getSupportActionBar().setCustomView(customNav);
				    			((LinearLayout)getActivity().findViewById(R.id.viewPager)).setVisibility(LinearLayout.VISIBLE);
				    			((LinearLayout)getActivity().findViewById(R.id.bookShelfFragmentLayout)).setVisibility(LinearLayout.GONE);
				    			activity.invalidateOptionsMenu();
				    			// correct must be set before dismiss, because onDestroy reads it
				    			// to decide whether to revert the tab.
				    			correct = true;
				    			dismiss();
							}else{
								// In lock mode the stored lock flag is toggled. For example, a
								// stored true becomes false, with the status shown as "Off" and
								// password set to true.
								StoreTabsPagerActivity.password = true;
								if(lockPassword&&(SettingFragment.view!=null)){
									if(setting.getBoolean("kurioPasswordLock", false)){
										((TextView)SettingFragment.view.findViewById(R.id.passcodeStatus)).setText("Off");
										StoreTabsPagerActivity.password = true;
										setting.edit().putBoolean("kurioPasswordLock", false).commit();
									}else{
										((TextView)SettingFragment.view.findViewById(R.id.passcodeStatus)).setText("On");
										StoreTabsPagerActivity.password = false;
										setting.edit().putBoolean("kurioPasswordLock", true).commit();
									}
								}
								dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}else if(!changePassword||lockPassword){
			((LinearLayout)v.findViewById(R.id.checkPassword)).setVisibility(LinearLayout.VISIBLE);
			((EditText)v.findViewById(R.id.checkPasswordtext)).setOnEditorActionListener(new OnEditorActionListener(){
				public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
					((Button)v.findViewById(R.id.confirmSetting)).performClick();
					return false;
				}
			});
			((Button)v.findViewById(R.id.confirmSetting)).setOnClickListener(new OnClickListener(){
				@SuppressLint("NewApi")
				public void onClick(View arg0) {
					if(((EditText)v.findViewById(R.id.checkPasswordtext)).getEditableText().toString().equals("")){ 
						Toast.makeText(activity,getString(R.string.pleaseInputThePassword),
								Toast.LENGTH_SHORT).show();
					}else if((((EditText)v.findViewById(R.id.checkPasswordtext)).getEditableText().toString().toUpperCase().equals(GeneralSetting.resetPassword))&&!changePassword&&!(GeneralSetting.devicetype==GeneralSetting.DeviceType.Kurio)){
						try {
							setting.edit().putString("kurioPassword", SimpleCrypto.encrypt(GeneralSetting.encryptionPassword, "")).commit();
							setting.edit().putBoolean("kurioPasswordLock", false).commit();
							if(SettingFragment.view!=null){
								((LinearLayout)SettingFragment.view.findViewById(R.id.changePassword)).setVisibility(LinearLayout.GONE);
								((TextView)SettingFragment.view.findViewById(R.id.passcodeStatus)).setText("Off");
							}
							// The new dialog is built with both flags false and a null
							// newFragment. That resets the statics, so this dialog's onDestroy
							// finds no gated dialog to close.
							showKurioPasswordDialogFragment(getActivity());
							dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						// The comparison is exact and case-sensitive, unlike the uppercased reset
						// check above.
						if(!((EditText)v.findViewById(R.id.checkPasswordtext)).getEditableText().toString().equals(decryptedResult)){
							Toast.makeText(activity,getString(R.string.passcodeIncorrect),
									Toast.LENGTH_SHORT).show();
						}else{
							try {
								// Writes the same passcode back, newly encrypted.
								setting.edit().putString("kurioPassword", SimpleCrypto.encrypt(GeneralSetting.encryptionPassword, ((EditText)v.findViewById(R.id.checkPasswordtext)).getText().toString())).commit();
								// Lock mode only toggles the stored lock flag, with the same
								// On/Off mapping as the create panel, and only while the settings
								// view exists.
								if(lockPassword){
									if(SettingFragment.view!=null){
										if(setting.getBoolean("kurioPasswordLock", false)){
											((TextView)SettingFragment.view.findViewById(R.id.passcodeStatus)).setText(getString(R.string.off));
											StoreTabsPagerActivity.password = true;
											Toast.makeText(activity,getString(R.string.passcodeLockOff),
													Toast.LENGTH_SHORT).show();
											setting.edit().putBoolean("kurioPasswordLock", false).commit();
										}else{
											((TextView)SettingFragment.view.findViewById(R.id.passcodeStatus)).setText(getString(R.string.on));
											StoreTabsPagerActivity.password = false;
											Toast.makeText(activity,getString(R.string.passcodeLockOn),
													Toast.LENGTH_SHORT).show();
											setting.edit().putBoolean("kurioPasswordLock", true).commit();
										}
									}
								}else{
									// What the passcode unlocks depends on the caller: sharing
									// from SettingFragment, an email from AboutUsFragment, or
									// otherwise the store tab.
									if((fragment!=null)&&(fragment instanceof SettingFragment)){
										Toast.makeText(activity,getString(R.string.passwordCorrect),
												Toast.LENGTH_SHORT).show();
										((SettingFragment)fragment).shareBtn();
										correct = true;
										dismiss();
									}else if((fragment!=null)&&(fragment instanceof AboutUsFragment)){
										Toast.makeText(activity,getString(R.string.passwordCorrect),
												Toast.LENGTH_SHORT).show();
										((AboutUsFragment)fragment).sendEmail(new String[]{getString(R.string.belugablooInfoEmail)});
										correct = true;
										dismiss();
									}else{
										Toast.makeText(activity,getString(R.string.passwordCorrect),
												Toast.LENGTH_SHORT).show();
										StoreTabsPagerActivity.store = true;
										StoreTabsPagerActivity.bookShelf = false;
										StoreTabsPagerActivity.aboutUs = false;
										View customNav = getSherlockActivity().getSupportActionBar().getCustomView();
										StoreTabsPagerActivity.store = true;
										StoreTabsPagerActivity.bookShelf = false;
										StoreTabsPagerActivity.aboutUs = false;
							    		((ImageView)customNav.findViewById(R.id.bookShelfBtnSelected)).setVisibility(ImageView.INVISIBLE);
							    		((ImageView)customNav.findViewById(R.id.storeSelected)).setVisibility(ImageView.VISIBLE);
						    			getSherlockActivity().getSupportActionBar().setCustomView(customNav);
						    			((LinearLayout)getActivity().findViewById(R.id.viewPager)).setVisibility(LinearLayout.VISIBLE);
						    			((LinearLayout)getActivity().findViewById(R.id.bookShelfFragmentLayout)).setVisibility(LinearLayout.GONE);
									}
								}
								// Runs for every accepted passcode, including lock mode, so
								// correct is true before onDestroy runs.
								activity.invalidateOptionsMenu();
								correct = true;
								dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		}else if(changePassword){
			((LinearLayout)v.findViewById(R.id.changePassword)).setVisibility(LinearLayout.VISIBLE);
			((EditText)v.findViewById(R.id.changedPassword2)).setOnEditorActionListener(new OnEditorActionListener(){
				public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
					((Button)v.findViewById(R.id.confirmSetting)).performClick();
					return false;
				}
			});
			((Button)v.findViewById(R.id.confirmSetting)).setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {
					// Checks run in order: old passcode empty, old passcode wrong, new passcode
					// empty, confirmation empty, mismatch.
					if(((EditText)v.findViewById(R.id.oldPassword)).getEditableText().toString().equals("")){ 
						Toast.makeText(activity,getString(R.string.pleaseInputTheOldPassword),
								Toast.LENGTH_SHORT).show();
					}else if(!(((EditText)v.findViewById(R.id.oldPassword)).getEditableText().toString().equals(decryptedResult))){
						Toast.makeText(activity,getString(R.string.oldPasscodeIsWrong),
								Toast.LENGTH_SHORT).show();
					}else if(((EditText)v.findViewById(R.id.changedPassword1)).getEditableText().toString().equals("")){ 
						Toast.makeText(activity,getString(R.string.pleaseEnterNewPasscode),
								Toast.LENGTH_SHORT).show();
					}else if(((EditText)v.findViewById(R.id.changedPassword2)).getEditableText().toString().equals("")){ 
						Toast.makeText(activity,getString(R.string.pleaseConfirmNewPasscode),
								Toast.LENGTH_SHORT).show();
					}else if(((EditText)v.findViewById(R.id.changedPassword1)).getText().toString().compareTo(((EditText)v.findViewById(R.id.changedPassword2)).getText().toString())!=0){
						Toast.makeText(activity,getString(R.string.passcodeMismatch),
									Toast.LENGTH_LONG).show();
					}else{
						try {
							// Saves the confirmation field, which at this point equals the first
							// new field.
							setting.edit().putString("kurioPassword", SimpleCrypto.encrypt(GeneralSetting.encryptionPassword, ((EditText)v.findViewById(R.id.changedPassword2)).getText().toString())).commit();
							Toast.makeText(activity,getString(R.string.newPasscodeSet),
									Toast.LENGTH_SHORT).show();
							dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		((Button)v.findViewById(R.id.cancelSetting)).setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				dismiss();
			}
		});
		return v;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Applies only when parental passcode locking is on, a gated dialog was passed in and no
		// passcode was accepted. It closes that dialog and returns the UI to the bookshelf tab.
		if(GeneralSetting.parentControlPasscodeLock&&(newFragment!=null)&&!correct){
			newFragment.dismiss();
			StoreTabsPagerActivity.store = false;
			StoreTabsPagerActivity.bookShelf = true;
			StoreTabsPagerActivity.aboutUs = false;
    		View customNav = getSherlockActivity().getSupportActionBar().getCustomView();
    		((ImageView)customNav.findViewById(R.id.bookShelfBtnSelected)).setVisibility(ImageView.VISIBLE);
    		((ImageView)customNav.findViewById(R.id.storeSelected)).setVisibility(ImageView.INVISIBLE);
    		// viewPager is null-checked before it is hidden; bookShelfFragmentLayout is assumed
    		// present.
    		if((LinearLayout)getActivity().findViewById(R.id.viewPager)!=null)
    			((LinearLayout)getActivity().findViewById(R.id.viewPager)).setVisibility(LinearLayout.GONE);
    		((LinearLayout)getActivity().findViewById(R.id.bookShelfFragmentLayout)).setVisibility(LinearLayout.VISIBLE);
    		getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style must be set in onCreate, before the dialog is created, for the title bar to be
		// left out.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	/**
	 * Sends a blocking POST with no body and returns the response body decoded as UTF-8. Any
	 * exception, including network access on the main thread of newer Android versions, yields
	 * null.
	 */
	public String post(String url){
		String returnString = null;
		try {
			HttpPost httppost = new HttpPost(url);
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httppost);
			returnString = EntityUtils.toString(response.getEntity(),"UTF-8");
		} catch (Exception e) {}
		return  returnString;
	}
	public void showKurioPasswordDialogFragment(Activity activity) {
		// fragmentManager is null until some dialog has built its view; in that case nothing is
		// shown.
		if(fragmentManager != null){
			DialogFragment newFragment = PassPasswordDialogFragment.newInstance(activity, false,false,null);
			newFragment.show(fragmentManager, "dialog");
		}
	}
}
