/*
 * Builds the settings screen: app version and icon, passcode-lock rows, rate, share, FAQ, coupon,
 * auto-refresh interval and notification toggle. onActivityCreated reads the default
 * SharedPreferences, sets which rows are visible, wires every row's click listener, then fills in
 * the two status labels. The two choice dialogs write the chosen value back to preferences and
 * then redraw the matching label. Several flags are read or written as statics on other classes,
 * most of all StoreTabsPagerActivity.password, which decides whether sharing first asks for the
 * passcode.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.BookStore.Helper.SimpleCrypto;
import com.dalterel.InnoSetting.GeneralSetting;
import com.dalterel.InnoSetting.GeneralSetting.DeviceType;
import com.elletec.www.R;

import java.util.List;

public class SettingFragment extends SherlockFragment {
	/**
	 * Static, so it holds the root view of the most recently created instance; the status setters
	 * read it and need onActivityCreated to have run first.
	 */
	public static View view;

	Activity mActivity;
	public static boolean passwordCode = true;

	public static SettingFragment newInstance() {
		SettingFragment f = new SettingFragment();

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Clears the flag the host activity checks on Up, so Up here finishes the activity instead
		// of re-adding this fragment.
		SettingFragmentActivity.isAboutUsFragment = false;
		
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		getSherlockActivity().getSupportActionBar().setTitle(getString(R.string.about_us));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.setting_fragment, container, false);
	}
	
	public void shareBtn(){
		// Only DeviceType.Kurio gets a text share with the store name and company URL; every other
		// device type uses the helper's own default share.
		if (GeneralSetting.devicetype == DeviceType.Kurio){
			OPDSFunction.share(getActivity(), getString(R.string.belugablooKidsStore), getString(R.string.pleaseVisit) + getResources().getString(R.string.companyUrl));
		} else {
			OPDSFunction.shareBelugabloo(getActivity(), null, null, null);
		}
	}
	
	public void setAutoRefreshTimeBtnClick() {
		// Minutes, index-aligned with the labels in option, so a list position maps straight to a
		// stored value.
		final int[] refreshTimeOption = new int[] {15,30,60,120};
		CharSequence[] option = new CharSequence[] {getString(R.string.min15),getString(R.string.min30),getString(R.string.min60),getString(R.string.min120)};
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		int refreshTime = sp.getInt("auto_refresh_time",15);

		// Preselects the stored value's position, e.g. 60 gives index 2; a stored value not in the
		// list leaves index 0 checked.
		int checkedItem = 0;
		for (int i=0 ; i < refreshTimeOption.length; i++) {
			if (refreshTime==refreshTimeOption[i]) {
				checkedItem = i;
			}
		}
		
		new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.selectAutoRefreshTime))
		.setSingleChoiceItems(option,checkedItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				switch(which){
					case 0:setAutoRefreshTime(refreshTimeOption[0]); break;
					case 1:setAutoRefreshTime(refreshTimeOption[1]); break;
					case 2:setAutoRefreshTime(refreshTimeOption[2]); break;
					case 3:setAutoRefreshTime(refreshTimeOption[3]); break;
				}
				// The preference was committed synchronously just before, so the label is redrawn
				// from the new value.
				setRefreshTimeStatus();
				dialog.dismiss();
			}
		})
		.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
		})
		.show();
	}
	
	public void setNotificationBtnClick() {
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// A missing key counts as on, so a fresh install shows "on" checked at index 0.
		boolean isNotificationOn = sp.getBoolean("notificationOn", true);
		CharSequence[] option = new CharSequence[] {getString(R.string.on),getString(R.string.off)};
		int checkedItem = 0;
		if (!isNotificationOn) {
			checkedItem = 1;
		}
		
		new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.toggleNotification))
		.setSingleChoiceItems(option,checkedItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				switch(which){
					case 0:setNotification(true); break;
					case 1:setNotification(false); break;
				}
				setNotificationStatus();
				dialog.dismiss();
			}
		})
		.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
		})
		.show();
	}
	
	public void setNotification(boolean isNotificationOn) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		sp.edit().putBoolean("notificationOn", isNotificationOn).commit();
		
	}
	
	public void setAutoRefreshTime(int time) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		sp.edit().putInt("auto_refresh_time", time).commit();		
		// Also updates the in-memory copy, so code reading GeneralSetting sees the new interval
		// without rereading preferences.
		GeneralSetting.autoRefreshTime=time;
		Toast.makeText(getActivity(), getString(R.string.autoRefreshTimeNow) + " " + time, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		view = getView();
		mActivity = getActivity();

		final SharedPreferences setting = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// An empty string means no password was ever stored, and decryption is skipped.
		String checkEncryptPassword = setting.getString("kurioPassword", "");
		
		// check if password is empty
		if (checkEncryptPassword.compareTo("") != 0) {
			// not empty, password is set by user
			try {
				checkEncryptPassword = SimpleCrypto.decrypt(
						GeneralSetting.encryptionPassword, checkEncryptPassword);

			} catch (Exception e) {
				e.printStackTrace();
				// A failed decryption returns here, before any row is shown or wired and before
				// the status labels are filled.
				return;
			}
		}

		TextView textView;
		LinearLayout linearLayout;
		
		textView = (TextView) view.findViewById(R.id.versionText);
		PackageInfo pInfo;
		try {
			pInfo = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0);
			textView.setText(getString(R.string.version) + " " + pInfo.versionName);
			
			// Inside the try, so the rounded icon is also skipped when the package lookup fails.
			OPDSFunction.setRoundedCornerBitmap(getActivity(),(ImageView)view.findViewById(R.id.aboutus_icon),R.drawable.app_icon );
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		linearLayout = (LinearLayout) view.findViewById(R.id.passcodeLock);
		linearLayout.setVisibility(View.VISIBLE);

		// The lock defaults to on; true for password means sharing goes ahead without a passcode
		// prompt, false means a prompt is shown first.
		if (!setting.getBoolean("kurioPasswordLock", true)) {
			((TextView) view.findViewById(R.id.passcodeStatus)).setText("Off");
			setting.edit().putBoolean("kurioPasswordLock", false).commit();
			StoreTabsPagerActivity.password = true;

		} else {

			((TextView) view.findViewById(R.id.passcodeStatus)).setText("On");
			setting.edit().putBoolean("kurioPasswordLock", true).commit();
			StoreTabsPagerActivity.password = false;

		}

		// The steps from here run in order and each may overwrite password; with no stored
		// password it becomes false at this point.
		if (checkEncryptPassword.compareTo("") != 0) {
			linearLayout = (LinearLayout) view.findViewById(R.id.changePassword);
			linearLayout.setVisibility(View.VISIBLE);
		} else {
			StoreTabsPagerActivity.password = false;

		}
		// With parental passcode lock disabled globally, sharing never asks for a passcode.
		if (!GeneralSetting.parentControlPasscodeLock){
			StoreTabsPagerActivity.password = true;
		}
		
		// Lock enabled but no password found (read from the helper for DeviceType.Kurio, else the
		// decrypted value) forces the label to Off, stores false, and lets sharing through.
		if (GeneralSetting.parentControlPasscodeLock && (GeneralSetting.devicetype == DeviceType.Kurio ? OPDSFunction.getKurioPassword(getActivity()) : checkEncryptPassword).equals("")){
			((TextView) view.findViewById(R.id.passcodeStatus)).setText("Off");
			setting.edit().putBoolean("kurioPasswordLock", false).commit();
			StoreTabsPagerActivity.password = true;
		}

		((LinearLayout) view.findViewById(R.id.passcodeLock))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The lock toggle opens the passcode dialog only when a password exists;
						// otherwise a toast says one must be set first.
						if (!OPDSFunction.getKurioPassword(getActivity()).equals("")) {
							showKurioPasswordDialogFragment(getActivity(),
									getActivity().getSupportFragmentManager(), false,
									true);
						} else {
							Toast.makeText(
									getActivity(),
									getString(R.string.needPasswordForKurioParental),
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		((LinearLayout) view.findViewById(R.id.changePassword))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the passcode dialog in change mode rather than lock mode.
						showKurioPasswordDialogFragment(getActivity(),
								getActivity().getSupportFragmentManager(), true,
								false);

					}
				});

		Intent rateIntent = new Intent(Intent.ACTION_VIEW);
		rateIntent.setData(Uri.parse("market://details?id="
				+ getActivity().getPackageName()));

		List<ResolveInfo> infos = getActivity().getPackageManager()
				.queryIntentActivities(rateIntent, 0);
		
		// The rate row is hidden when no installed app handles the market link, and always for
		// DeviceType.Kurio.
		if (infos.size() == 0 || GeneralSetting.devicetype == DeviceType.Kurio) {
			linearLayout = (LinearLayout) view.findViewById(R.id.rateAndroidMarket);
			linearLayout.setVisibility(View.GONE);
		}

		((ImageView) view.findViewById(R.id.aboutus_icon))
		.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GeneralSetting.enableAboutUsFragment){
					final Fragment newFragment = Fragment.instantiate(getActivity(), AboutUsFragment.class.getName(),new Bundle());
					FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
					
					// set Id for the fragment
					getView().setId(998102);
					
					// The root view was just given this id, so the about-us fragment is placed
					// inside this fragment's own view; the back stack entry lets Back undo it.
					ft.replace(998102, newFragment);
					// Add this transaction to the back stack
					ft.addToBackStack(null);
					// Commit the transaction
					ft.commit();
				}
			}
		});


		((LinearLayout) view.findViewById(R.id.rateAndroidMarket))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent rateIntent = new Intent(Intent.ACTION_VIEW);
						rateIntent.setData(Uri.parse("market://details?id="
								+ getActivity().getPackageName()));
						startActivity(rateIntent);
					}
				});
		
		if (!OPDSFunction.hideShareIcon(getActivity())){
			((LinearLayout) view.findViewById(R.id.shareButton)).setVisibility(View.VISIBLE);

			((LinearLayout) view.findViewById(R.id.shareButton))
			.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View view) {
					// Same gate as the share menu item: a passcode dialog when password is false,
					// a direct share otherwise.
					if (!StoreTabsPagerActivity.password) {
						FragmentManager fragmentManager = getFragmentManager();
						if (fragmentManager != null)
							PassPasswordDialogFragment.newInstance(SettingFragment.this, false, false,null).show(fragmentManager,"dialog");
					}else{
						shareBtn();
					}
				}
			});
		}
		
		((LinearLayout) view.findViewById(R.id.FAQ))
		.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showFAQDialog();
			}
		});
		
		((TextView) view.findViewById(R.id.redeemPromotionCode)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showCouponDialog();
			}
		});	

		// The passcode lock row stays only for DeviceType.Kurio; the change-password row is hidden
		// on every device, whatever was set earlier.
		if (GeneralSetting.devicetype != DeviceType.Kurio)
			((LinearLayout) view.findViewById(R.id.passcodeLock)).setVisibility(View.GONE);
		
		((LinearLayout) view.findViewById(R.id.changePassword)).setVisibility(View.GONE);
		
		view.findViewById(R.id.setAutoRefreshTimeView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAutoRefreshTimeBtnClick();
			}
		});
		
		view.findViewById(R.id.setNotificationView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setNotificationBtnClick();
			}
		});
		
		// Both setters read the static view and mActivity, which were assigned at the top of this
		// method.
		setRefreshTimeStatus();
		setNotificationStatus();
		
		// Rebuilds the options menu so onCreateOptionsMenu runs again with the current flags.
		getSherlockActivity().invalidateOptionsMenu();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		
		// The share item uses the same hide check as the share row, so both appear or neither.
		if (!OPDSFunction.hideShareIcon(getActivity())){
			menu.add(getString(R.string.Share)).setIcon(R.drawable.ic_share_origin)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					
					if (!StoreTabsPagerActivity.password) {
						FragmentManager fragmentManager = getFragmentManager();
						if (fragmentManager != null)
							PassPasswordDialogFragment.newInstance(SettingFragment.this, false, false,null).show(fragmentManager,"dialog");
					}else{
						shareBtn();
					}
					
					// Returning false leaves the click unconsumed, so the host's own item handling
					// may still run.
					return false;
				}
			})
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		
		if (GeneralSetting.enableAboutUsFragment){
			menu.add(getString(R.string.about_us)).setIcon(R.drawable.about).setOnMenuItemClickListener(
					new MenuItem.OnMenuItemClickListener() {       
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							final Fragment newFragment = Fragment.instantiate(getActivity(), AboutUsFragment.class.getName(),new Bundle());
							FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
							
							// set Id for the fragment
							getView().setId(998101);
							
							// Uses a different id from the icon click, but works the same way:
							// root view as container, added to the back stack.
							ft.replace(998101, newFragment);
							// Add this transaction to the back stack
							ft.addToBackStack(null);
							// Commit the transaction
							ft.commit();
							
							return false;
						}
					}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
	}
	
	void showCouponDialog() {
    	// Create and show the dialog.
        DialogFragment newFragment = CouponDetailFragment.newInstance(null);
        newFragment.show(getSherlockActivity().getSupportFragmentManager(), "dialog");
    }
	
	void showFAQDialog() {
        // Create and show the dialog.
        DialogFragment newFragment = FAQWebViewFragment.newInstance();
        newFragment.show(getSherlockActivity().getSupportFragmentManager(), "dialog");
    }
	
	/**
	 * Does nothing when fragmentManager is null; otherwise shows the passcode dialog under the tag
	 * "dialog", passing both mode flags through.
	 */
	public void showKurioPasswordDialogFragment(Activity activity,
			FragmentManager fragmentManager, boolean changePassword,
			boolean lockPassword) {
		
		if (fragmentManager != null) {
			PassPasswordDialogFragment.newInstance(activity, changePassword,
					lockPassword, null).show(fragmentManager, "dialog");
		}
	}
	
	public void setNotificationStatus() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Reads the static view, so it needs onActivityCreated to have run, and it shows the last
		// created instance's label.
		TextView notificationStatusTextView = (TextView) view.findViewById(R.id.notificationStatusTextView);
		boolean isNotificationOn = sp.getBoolean("notificationOn", true);
		if (isNotificationOn) {
			notificationStatusTextView.setText(mActivity.getString(R.string.on));
		} else {
			notificationStatusTextView.setText(mActivity.getString(R.string.off));
		}
	}
	

	public void setRefreshTimeStatus() {
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		TextView refreshTimeStatusTextView = (TextView) view.findViewById(R.id.refreshTimeStatusTextView);
		int refreshTime = sp.getInt("auto_refresh_time",15);
		
		// Only the four offered intervals have labels; any other stored value leaves the current
		// text as it is.
		if (refreshTime==15) {
			refreshTimeStatusTextView.setText(mActivity.getString(R.string.min15));
		} else if (refreshTime==30) {
			refreshTimeStatusTextView.setText(mActivity.getString(R.string.min30));
		} else if (refreshTime==60) {
			refreshTimeStatusTextView.setText(mActivity.getString(R.string.min60));
		} else if (refreshTime==120) {
			refreshTimeStatusTextView.setText(mActivity.getString(R.string.min120));
		}
		
		
	}

}
