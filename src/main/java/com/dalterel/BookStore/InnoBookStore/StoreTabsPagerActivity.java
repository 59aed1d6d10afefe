/*
 * Runs the store screen: a tabbed pager of store and category pages and a bookshelf pane, switched
 * by two buttons in a custom action-bar view. onCreate prepares storage folders and picks columns,
 * orientation and the device filter from screen size. It then opens the bookshelf fragment for the
 * saved view style and calls storeWithoutNeedToUpdate, which builds the nav and either shows a
 * single offline tab or fetches the OPDS feed and turns its entries into tabs. The activity and
 * TabsAdapter share static lists indexed by tab position, and these must be filled before the
 * adapter is set on the pager. Billing callbacks reload owned items and redraw the store adapters,
 * and a version check runs five seconds after creation.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.dalterel.Api.Api;
import com.dalterel.BookStore.Class.BookShelfInfo;
import com.dalterel.BookStore.GCM.CommonUtilities;
import com.dalterel.BookStore.Helper.InnoStoreFunction;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.BookStore.OPDS.OPDSFeed;
import com.dalterel.BookStore.OPDS.OPDSResponseHandler;
import com.dalterel.BookStore.OPDS.OPDSSetting;
import com.dalterel.InnoCustomView.InnoBannerViewPager;
import com.dalterel.InnoSetting.GeneralSetting;
import com.dalterel.InnoSetting.ViewSetting;
import com.elletec.www.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

/**
 * Most state sits in static fields that TabsAdapter reads directly; onCreate recreates the lists
 * and storeWithoutNeedToUpdate clears most of them.
 */
public class StoreTabsPagerActivity extends AbstractBillingFragmentActivity{
	
	/**
	 * Set to this in onCreate before getLastVisitBookshelfView and the preload thread use it for
	 * preferences, context and the package name.
	 */
	public static Activity activity;
	public ViewPager mViewPager;
	TabsAdapter mTabsAdapter;
	TitlePageIndicator mIndicator;
	/**
	 * Nulled at the start of each storeWithoutNeedToUpdate and set to the parsed response on
	 * success; TabsAdapter.getItem reads it, so the offline and failure layouts give tabs no OPDS
	 * link.
	 */
	public static OPDSFeed feed;
	public static int	rotation;
	public static float density;
	public static View TabView;
	/**
	 * Tab titles in tab order for getPageTitle; one entry is added with every addTab call so
	 * indexes stay aligned with the adapter.
	 */
	static ArrayList<String> belugablooTitle;
	/**
	 * Feed indexes of entries shown as StoreFrontFragment tabs; an index's position in this list
	 * becomes that fragment's FragmentNumber. E.g. feed types [category, store, top] give [1, 2],
	 * so feed entry 2 gets FragmentNumber 1.
	 */
	static ArrayList<Integer> storeFrontFragmentNum;
	// the feed entry of each tab; entries of other types get no tab
	static ArrayList<Integer> tabFeedNum;
	/**
	 * Store front fragments created by getItem; onPurchaseStateChanged walks them to redraw their
	 * adapters.
	 */
	public static ArrayList<StoreFrontFragment> storeFragmentObjects;
	/**
	 * Every fragment getItem creates, appended in creation order; the page listeners look
	 * fragments up here by pager position.
	 */
	public static ArrayList<Object> allFragmentObjects;
	/**
	 * Which pane is showing; the nav buttons set these as a group, and while bookShelf is true the
	 * progress spinner is left untouched.
	 */
	public static boolean aboutUs = false;
	public static boolean bookShelf = false;
	BookShelfFragment bookShelfFragment;
	BookShelfListFragment bookShelfListFragment;
	/**
	 * Screen layout size bucket, compared with SCREENLAYOUT_SIZE_XLARGE when choosing columns.
	 */
	public static int screenSize = 0;
	/**
	 * Shown on the UI thread by the preload thread before its copy loop and dismissed after it.
	 */
	ProgressDialog pd;
	public static int imageDownloaderVariable = 1;
	/**
	 * Incremented once for each newly seen item reported as PURCHASED.
	 */
	int counter = 0;
	/**
	 * True once the store may open without a password; while false, the store button shows the
	 * password dialog instead.
	 */
	public static boolean password = false;
	public static boolean store = true;
	private static int THEME = R.style.MyCustomTheme;
	/**
	 * updateRunnable is posted with a 5000 ms delay at the end of onCreate and removed in
	 * onDestroy so it cannot run after the activity is destroyed.
	 */
	Handler updateHandler = new Handler();
    Runnable updateRunnable = new Runnable(){
		@Override
		public void run() {
			checkVersion();
		}
    };
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores the request and result codes; any returning activity triggers a view refresh.
        OPDSFunction.updateView();
    }
    
	/**
	 * Reads this package's versionCode, fetches the published setting asynchronously and shows the
	 * update dialog only if the setting's number is higher. E.g. versionCode 12 with number "13"
	 * shows it; "12.0" parses to 12.0 and does not.
	 */
	public void checkVersion(){
        try {
        	// If this lookup throws NameNotFoundException, the exception is only printed and no
        	// version request is made.
        	final int versionCode = StoreTabsPagerActivity.this.getPackageManager().getPackageInfo(StoreTabsPagerActivity.this.getPackageName(), 0).versionCode;
        	OPDSSetting.asyncParse(new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					// A null parse result means no dialog.
					final OPDSSetting setting = OPDSSetting.parse(response);
					if (setting != null) {
						String href = setting.href;
						// The int versionCode is widened to float for the comparison.
						if(versionCode < Float.parseFloat(setting.number)){
							AlertDialog versionDialog = getAlertDialog(getString(R.string.updateStoreTitle), getString(R.string.updateStoreMsg), href);
							versionDialog.show();
						}
					}
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds but does not show a two-button dialog; the caller decides when to show it.
	 */
	public AlertDialog getAlertDialog(String title, String message, final String href){
		AlertDialog.Builder builder = new AlertDialog.Builder(StoreTabsPagerActivity.this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For this device type the update is downloaded in place; other devices hand href
				// to another app.
				if(GeneralSetting.devicetype == GeneralSetting.DeviceType.Kurio){
					// An empty or null href shows a toast instead of starting a download.
					if (href != null && href.length()>0) {
						// Kurio specific code
						DownloadManager dm = (DownloadManager) StoreTabsPagerActivity.this.getSystemService(DOWNLOAD_SERVICE);
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(href));
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						// Saved at the root of public external storage under a fixed name and
						// tagged with the Android package MIME type so it opens as an installable
						// app.
						request.setDestinationInExternalPublicDir("", "BelugaBloo.apk");
						request.setMimeType("application/vnd.android.package-archive");
						
						SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(StoreTabsPagerActivity.this);
						// The id returned by enqueue is stored under the updateKey preference;
						// commit writes synchronously.
						p.edit().putLong("updateKey", dm.enqueue(request)).commit();
					}else{
						Toast.makeText(StoreTabsPagerActivity.this, "Files not found.", Toast.LENGTH_SHORT).show();
					}
				} else {
	                // With no href, it falls back to the market details URI built from this
	                // package name.
	                if (href != null && href.length()>0) {
	                	Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
	                	marketLaunch.setData(Uri.parse(href));
	                	startActivity(marketLaunch);
	                } else {
	                	Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
	                	marketLaunch.setData(Uri.parse("market://details?id="+getPackageName()));
	                	startActivity(marketLaunch);
	                }
				}
			}
		});
		// Cancel only closes the dialog.
		builder.setNegativeButton(getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});
		AlertDialog alertDialogObject = builder.create();
		return alertDialogObject;
	}

	/**
	 * Single-button dialog whose confirm finishes the activity; it has no negative button.
	 */
	public AlertDialog getKurioAlertDialog(String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(StoreTabsPagerActivity.this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		AlertDialog alertDialogObject = builder.create();
		return alertDialogObject;
	}
	
	/**
	 * Defaults to true, so a first run opens the store front.
	 */
	public boolean getLastVisit(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getBoolean("is_last_visit_store_front", true);
	}
	
	/**
	 * Reads preferences through the static activity, so it must run after onCreate sets it;
	 * defaults to grid.
	 */
	public String getLastVisitBookshelfView(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		return prefs.getString("last_bookshelf_view", "grid");
	}
	
	@Override
	public void onBackPressed() {
		// The flag is raised before finishing, and super is not called, so the activity closes
		// instead of popping any back stack.
		BookDetailDialogFragment.isBackPressed = true;
		finish();
	}
	
	@Override
	public void onBillingChecked(boolean supported) {
	}

	/**
	 * Acts only for item ids missing from the cached owned list. It reloads owned items, records a
	 * purchase and redraws every store adapter and the search adapter. E.g. with ownedItems [a,
	 * b], itemId c triggers the refresh and itemId a does nothing.
	 */
	@Override
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
		boolean isItemExist = false;
		if(OPDSFunction.ownedItems != null){
			for(int i=0;i<OPDSFunction.ownedItems.size();i++){
				if(OPDSFunction.ownedItems.get(i).equals(itemId)){
					isItemExist = true;
				}
			}
		}
		if(!isItemExist){
			// Reloaded before the redraw below so the adapters see the new owned list; this only
			// changes anything for the Google payment method.
			updateOwnedItems();
			// Only the PURCHASED state updates the counter and buyitem; other states still reach
			// the redraw below.
			if (state.equals(Transaction.PurchaseState.PURCHASED)) {
				counter ++;
				OPDSFunction.buyitem = itemId;
			}
			
			for(int i=0;i<storeFragmentObjects.size();i++){
				StoreFrontFragment temp = (StoreFrontFragment)storeFragmentObjects.get(i);
				// Fragments whose adapters list is still null are skipped.
				if(temp.adapters != null)
				for(int j=0;j<temp.adapters.size();j++){
					temp.adapters.get(j).notifyDataSetChanged();
				}
			}
			if(SearchFragment.storeadapter != null){
				SearchFragment.storeadapter.notifyDataSetChanged();
			}
		}
    }

	@Override
	public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Cleared each time the activity returns to the front.
		StoreFrontListAdapter.isBuying = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtilities.openGCM(this);
		
		OPDSFunction.packageName = getPackageName();
		// Creates the app folder, its package subfolder and a .nomedia marker that keeps media
		// scanners out; the feed callbacks repeat the same three calls.
		InnoStoreFunction.createStoreFile("/Dalterel/");
		InnoStoreFunction.createStoreFile("/Dalterel/"+OPDSFunction.packageName);
		InnoStoreFunction.createStoreItem("/Dalterel/"+OPDSFunction.packageName+"/.nomedia");
		
		// Fresh lists for this instance; TabsAdapter reads them statically, so they must exist
		// before storeWithoutNeedToUpdate clears them.
		belugablooTitle = new ArrayList<String>();
		storeFrontFragmentNum = new ArrayList<Integer>();
		tabFeedNum = new ArrayList<Integer>();
		storeFragmentObjects = new ArrayList<StoreFrontFragment>();
		allFragmentObjects = new ArrayList<Object>();
		
		try{
			// Window features must be requested before setContentView; a failure is only logged.
			requestWindowFeature((long) Window.FEATURE_PROGRESS);
			requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		}catch(Exception e){
			Log.e("", "", e);	
		}
		
		// The mask keeps only the size bits of screenLayout: small, normal, large or xlarge.
		screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Must come before getLastVisitBookshelfView, which reads preferences through this field.
		activity = this;
		density = metrics.density;
		setContentView(R.layout.storefront_tabs_pager);
		String lastVisitBookshelfView = getLastVisitBookshelfView();
		BookShelfFragment.mAllBookshelfObjects = null;
		
		// Exactly one bookshelf fragment is created for grid or list; any other stored value
		// leaves both null and the bookshelf layout empty.
		if(lastVisitBookshelfView.equals("grid")){
			bookShelfFragment = BookShelfFragment.newInstance();
			FragmentTransaction ft = ((StoreTabsPagerActivity) activity).getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.bookShelfFragmentLayout, bookShelfFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		}else if(lastVisitBookshelfView.equals("list")){
			bookShelfListFragment = BookShelfListFragment.newInstance();
			FragmentTransaction ft = ((StoreTabsPagerActivity) activity).getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.bookShelfFragmentLayout, bookShelfListFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		}
		
	    findViewById(R.id.viewPager).setVisibility(View.VISIBLE);
	    mViewPager = (ViewPager) findViewById(R.id.pager);
	    getSupportActionBar().setTitle(null);

		// Store pane by default; storeWithoutNeedToUpdate may switch to the bookshelf.
		store = true;
		bookShelf = false;
		aboutUs = false;
		
		// Set the number of column in store and search
    	if(GeneralSetting.forceLandscape){
    		// Forced landscape: xlarge screens get 3 columns, book scale 4/3 and the tablet
    		// filter. Other screens get 3 columns if checkScreenSize passes for 6.0, else 2, plus
    		// scale 1.5 and the phone filter.
    		if(screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE){
    			ViewSetting.numOfColumnInStore = 3;
    			ViewSetting.numOfColumnInSearch = 3;
    			ViewSetting.bookScale = 4f/3f;
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    			Api.deviceFilter = String.format(Api.deviceFilterAPI, "android_tablet");
    		}else{
    			if(OPDSFunction.checkScreenSize(this, 6.0)){
    				ViewSetting.numOfColumnInStore = 3;
        			ViewSetting.numOfColumnInSearch = 3;
    			}else{
    				ViewSetting.numOfColumnInStore = 2;
        			ViewSetting.numOfColumnInSearch = 2;
    			}
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    			ViewSetting.bookScale = 1.5f;
    			Api.deviceFilter = String.format(Api.deviceFilterAPI, "android_phone");
    		}
    	}else{
    		// Without forced landscape, an xlarge screen or one passing the 6.0 check becomes a
    		// landscape tablet with 3 columns, and bookScale keeps its previous value. Passing the
    		// 6.0 check also turns forceLandscape on. Any other screen gets portrait with 1
    		// column.
    		if(screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE || OPDSFunction.checkScreenSize(this, 6.0)){
    			ViewSetting.numOfColumnInStore = 3;
    			ViewSetting.numOfColumnInSearch = 3;
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    			Api.deviceFilter = String.format(Api.deviceFilterAPI, "android_tablet");
        		if(OPDSFunction.checkScreenSize(this, 6.0)){
    				GeneralSetting.forceLandscape = true;
    			}
    		}else{
    			ViewSetting.numOfColumnInStore = 1;
    			ViewSetting.numOfColumnInSearch = 1;
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    			ViewSetting.bookScale = 1.5f;
    			Api.deviceFilter = String.format(Api.deviceFilterAPI, "android_phone");
    		}
    	}
    	
    	// The device filter is overwritten in order: first the screen-based value, then this
    	// device type, then debugDeviceType, so a set debug type always wins.
    	if(GeneralSetting.devicetype == GeneralSetting.DeviceType.Kurio){
    		Api.deviceFilter = String.format(Api.deviceFilterAPI, "kurio");
    	}
    	if(GeneralSetting.debugDeviceType != null){
    		Api.deviceFilter = String.format(Api.deviceFilterAPI, GeneralSetting.debugDeviceType);
    	}
    	
    	// Builds the nav and starts loading the store now; the version check waits 5 seconds.
    	storeWithoutNeedToUpdate();
    	updateHandler.postDelayed(updateRunnable, 5000);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		updateHandler.removeCallbacks(updateRunnable);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Saves the action bar's selected navigation index under the key index.
	    outState.putInt("index", getSupportActionBar().getSelectedNavigationIndex());
	}
	
	public void setLastVisit(boolean isStoreFront){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes synchronously; getLastVisit reads this value the next time the nav is
		// built.
		prefs.edit().putBoolean("is_last_visit_store_front", isStoreFront).commit();
	}
	
	public void showKurioPasswordDialogFragment(Activity activity, FragmentManager fragmentManager){
		// Does nothing without a fragment manager; the dialog is shown with the tag dialog.
		if(fragmentManager != null){
			DialogFragment dialog = PassPasswordDialogFragment.newInstance(activity, false, false, null);
			dialog.show(fragmentManager, "dialog");
		}
	}
	
	/**
	 * Resets the feed and tab lists and builds the nav buttons, then picks the starting pane. It
	 * then shows a single offline tab or requests the OPDS feed and builds tabs from it. Finally
	 * it applies the passcode lock, the close-book preference and preloading of bundled books, in
	 * that order.
	 */
	public void storeWithoutNeedToUpdate(){
		feed = null;
		belugablooTitle.clear();
		allFragmentObjects.clear();
		storeFrontFragmentNum.clear();
		tabFeedNum.clear();
		// Rebuilds the options menu because the visible pane and its actions may change below.
		invalidateOptionsMenu();

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent; the buttons are wired and clicked before it is attached as
		// the action bar's custom view.
		final View customNav = inflater.inflate(R.layout.custom_view, null);
		final ImageView storeSelected = (ImageView)customNav.findViewById(R.id.storeSelected);
		storeSelected.setVisibility(View.VISIBLE);
		((LinearLayout)findViewById(R.id.loadingScreen)).setVisibility(View.GONE);
		
		((RelativeLayout)customNav.findViewById(R.id.bookShelfBtn)).setOnClickListener(new View.OnClickListener() {
			@Override@SuppressLint("NewApi")
			public void onClick(View v) {
				// Switches to the bookshelf: saves it as last visit, shows its selection mark,
				// hides the pager, redraws whichever bookshelf adapter exists and hides the
				// spinner.
				store = false;
				bookShelf = true;
				aboutUs = false;
				setLastVisit(false);
				((ImageView)customNav.findViewById(R.id.bookShelfBtnSelected)).setVisibility(View.VISIBLE);
				((ImageView)customNav.findViewById(R.id.storeSelected)).setVisibility(View.INVISIBLE);
				if(((LinearLayout)findViewById(R.id.viewPager)) != null){
					((LinearLayout)findViewById(R.id.viewPager)).setVisibility(View.GONE);
				}
				((LinearLayout)findViewById(R.id.bookShelfFragmentLayout)).setVisibility(View.VISIBLE);
				if(bookShelfFragment != null){
					if(bookShelfFragment.imageAdapter != null){
						bookShelfFragment.imageAdapter.notifyDataSetChanged();
					}
				}else{
					if(bookShelfListFragment != null){
						if(bookShelfListFragment.mBookShelfListAdapter != null){
							bookShelfListFragment.mBookShelfListAdapter.notifyDataSetChanged();
						}
					}
				}
				setSupportProgressBarIndeterminateVisibility(false);
				
				invalidateOptionsMenu();
			}
		});
        
        
        // Without a passcode lock the store needs no password.
        if(GeneralSetting.parentControlPasscodeLock == false){
        	// true == password validated
        	password = true;
        }
        
        // For this device type the bookshelf opens first; the last-visit check below may click a
        // button again.
        if(GeneralSetting.devicetype == GeneralSetting.DeviceType.Kurio){
        	((RelativeLayout)customNav.findViewById(R.id.bookShelfBtn)).performClick();
        }
        
        
        ((RelativeLayout)customNav.findViewById(R.id.storeFrontBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The store is saved as last visit even when the password dialog appears instead
				// of the store.
				setLastVisit(true);
		        if(!password){
		        	showKurioPasswordDialogFragment(StoreTabsPagerActivity.this, getSupportFragmentManager());
		        }else{
		        	store = true;
		        	bookShelf = false;
		        	aboutUs = false;
		        	((ImageView)customNav.findViewById(R.id.bookShelfBtnSelected)).setVisibility(View.INVISIBLE);
					((ImageView)customNav.findViewById(R.id.storeSelected)).setVisibility(View.VISIBLE);
		        	invalidateOptionsMenu();
		        	if(((LinearLayout)findViewById(R.id.viewPager)) != null){
		        		((LinearLayout)findViewById(R.id.viewPager)).setVisibility(View.VISIBLE);
		        	}
		        	((LinearLayout)findViewById(R.id.bookShelfFragmentLayout)).setVisibility(View.GONE);
		        	invalidateOptionsMenu();
		        }
			}
		});
        
        // Opens the bookshelf only if the last visit was the bookshelf and BookShelfInfo has
        // entries; otherwise the store. E.g. a last visit to an empty shelf opens the store, and
        // with password false that click shows the password dialog.
        boolean isLastVisitStoreFront = getLastVisit();
        if(!isLastVisitStoreFront && BookShelfInfo.mBookShelfInfo != null && BookShelfInfo.mBookShelfInfo.size() != 0){
        	store = false;
        	bookShelf = true;
        	((RelativeLayout)customNav.findViewById(R.id.bookShelfBtn)).performClick();	
        }else{
        	store = true;
        	bookShelf = false;
        	((RelativeLayout)customNav.findViewById(R.id.storeFrontBtn)).performClick();
        }
        
        getSupportActionBar().setCustomView(customNav);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
		
		// Offline: a single store tab without a feed link, owned items from stored transactions
		// and a network failure toast; tabFeedNum stays empty, so getItem passes no OPDSLink.
		if(!OPDSFunction.isNetworkAvailable(this)){
			updateOwnedItems();
			
			mTabsAdapter = new TabsAdapter(this, getSupportActionBar(), mViewPager);
			mTabsAdapter.addTab(StoreFrontFragment.class);
			belugablooTitle.add(getString(R.string.store));
			// The pager needs its adapter before setViewPager binds the indicator to it.
			mViewPager.setAdapter(mTabsAdapter);
			mViewPager.setCurrentItem(0);
			
			// Make indicator
			mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
			// Footer sizes scale with display density; e.g. density 2.0 gives a 2 px line and a 4
			// px indicator.
			final float density = getResources().getDisplayMetrics().density;
			mIndicator.setBackgroundResource(R.drawable.tabbar_bg);
			mIndicator.setFooterLineHeight(1 * density);
			mIndicator.setFooterIndicatorHeight(2 * density);
			mIndicator.setTextColor(0xAA000000);
			mIndicator.setSelectedColor(0xFF000000);
			mIndicator.setFooterColor(getResources().getColor(R.color.tabs_pager_footer_color));
			mIndicator.setSelectedBold(true);
			mIndicator.setViewPager(mViewPager,0);
			invalidateOptionsMenu();
			Toast.makeText(this, getString(R.string.networkFailure), Toast.LENGTH_SHORT).show();
			
		}else{
			// The spinner is shown only while the store pane is visible.
			if(!bookShelf){
				setSupportProgressBarIndeterminateVisibility(true);
			}
			// Create the response handler
			OPDSResponseHandler h = new OPDSResponseHandler(){
				@Override
				public void onFailure(Throwable e, String response) {
					// Same single store tab as the offline path, but with the action-bar
					// background, a footer twice as thick and the spinner turned off.
					OPDSFunction.packageName = getPackageName();
					InnoStoreFunction.createStoreFile("/Dalterel/");
					InnoStoreFunction.createStoreFile("/Dalterel/"+OPDSFunction.packageName);
					InnoStoreFunction.createStoreItem("/Dalterel/"+OPDSFunction.packageName+"/.nomedia");
					
					updateOwnedItems();
					
					mTabsAdapter = new TabsAdapter(StoreTabsPagerActivity.this, getSupportActionBar(), mViewPager);
					mTabsAdapter.addTab(StoreFrontFragment.class);
					belugablooTitle.add(getString(R.string.store));
					mViewPager.setAdapter(mTabsAdapter);
					mViewPager.setCurrentItem(0);
					
					// Make indicator
					mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
					final float density = getResources().getDisplayMetrics().density;
					mIndicator.setBackgroundResource(R.drawable.actionbar_bg);
					mIndicator.setFooterLineHeight(2 * density);
					mIndicator.setFooterIndicatorHeight(4 * density);
					mIndicator.setTextColor(0xAA000000);
					mIndicator.setSelectedColor(0xFF000000);
					mIndicator.setFooterColor(getResources().getColor(R.color.tabs_pager_footer_color));
					mIndicator.setSelectedBold(true);
					mIndicator.setViewPager(mViewPager,0);
					if(!bookShelf){
						setSupportProgressBarIndeterminateVisibility(false);
					}
					invalidateOptionsMenu();
					Toast.makeText(StoreTabsPagerActivity.this, getString(R.string.networkFailure), Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(final OPDSFeed response) {
					// Tab lists are filled on a background thread; the adapter and indicator are
					// attached later on the UI thread through runOnUiThread.
					new Thread (new Runnable() {
						
						@Override
						public void run() {
							// Published to the static field before the adapter is attached, so
							// getItem can read each tab's link.
							feed = response;
							rotation = getResources().getConfiguration().orientation;
							OPDSFunction.packageName = getPackageName();
							InnoStoreFunction.createStoreFile("/Dalterel/");
							InnoStoreFunction.createStoreFile("/Dalterel/"+OPDSFunction.packageName);
							InnoStoreFunction.createStoreItem("/Dalterel/"+OPDSFunction.packageName+"/.nomedia");
							
							// owned marked
							updateOwnedItems();
							
							mViewPager = (ViewPager) findViewById(R.id.pager);
							mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
							
							if(feed != null){
								mTabsAdapter = new TabsAdapter(StoreTabsPagerActivity.this, getSupportActionBar(), mViewPager);
								
								// store, segment and top entries become StoreFrontFragment tabs
								// recorded in both index lists; category and top_category become
								// StoreCategoryFragment tabs recorded only in tabFeedNum. Other
								// types get no tab. E.g. types [store, x, category] give
								// tabFeedNum [0, 2] and storeFrontFragmentNum [0].
								if(feed.list.size() > 0){
									for(int i=0;i<feed.list.size();i++){
										String type = feed.list.get(i).type;
										if(type.equals("store") || type.equals("segment") || type.equals("top")){
											mTabsAdapter.addTab(StoreFrontFragment.class);
											belugablooTitle.add(feed.list.get(i).title);
											storeFrontFragmentNum.add(i);
											tabFeedNum.add(i);
										}else if(type.equals("category") || type.equals("top_category")){
											mTabsAdapter.addTab(StoreCategoryFragment.class);
											belugablooTitle.add(feed.list.get(i).title);
											tabFeedNum.add(i);
										}
									}
								}
							}else{
								// A null response gives a search tab and a store tab; tabFeedNum
								// stays empty, so neither gets a link or FragmentNumber.
								mTabsAdapter = new TabsAdapter(StoreTabsPagerActivity.this, getSupportActionBar(), mViewPager);
								mTabsAdapter.addTab(SearchFragment.class);
								mTabsAdapter.addTab(StoreFrontFragment.class);
								belugablooTitle.add(getString(R.string.search));
								belugablooTitle.add(getString(R.string.store));
							}
							// Shows the spinner while the selected store or category fragment is
							// still refreshing; the size checks skip positions whose fragment has
							// not been created yet.
							mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {		
								@Override
								public void onPageSelected(int position) {
									if(allFragmentObjects != null && allFragmentObjects.size() > 0 && allFragmentObjects.size() > position && allFragmentObjects.get(position) instanceof StoreFrontFragment){
										StoreFrontFragment frag = (StoreFrontFragment)allFragmentObjects.get(position);
										if(!bookShelf){
											if(frag.refreshing){
												setSupportProgressBarIndeterminateVisibility(true);
											}else{
												setSupportProgressBarIndeterminateVisibility(false);
											}
										}
									}else if(allFragmentObjects != null && allFragmentObjects.size() > position && allFragmentObjects.size() > 0 && allFragmentObjects.get(position) instanceof StoreCategoryFragment){
										StoreCategoryFragment frag = (StoreCategoryFragment) allFragmentObjects.get(position);
										if(!bookShelf){
											if(frag.refreshing){
												setSupportProgressBarIndeterminateVisibility(true);
											}else{
												setSupportProgressBarIndeterminateVisibility(false);
											}
										}
									}
								}
								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {}
								@Override
								public void onPageScrollStateChanged(int arg0) {}
							});
							
							StoreTabsPagerActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(!bookShelf){
										setSupportProgressBarIndeterminateVisibility(false);
									}
									final float density = getResources().getDisplayMetrics().density;
									mIndicator.setBackgroundResource(R.drawable.tabbar_bg);
									mIndicator.setFooterLineHeight(1 * density);
									mIndicator.setFooterIndicatorHeight(2 * density);
									mIndicator.setTextColor(0xAA000000);
									mIndicator.setSelectedColor(0xFF000000);
									mIndicator.setFooterColor(getResources().getColor(R.color.tabs_pager_footer_color));
									mIndicator.setSelectedBold(true);
									
									// The adapter goes on first, then the indicator is bound, and
									// only after that is the pager listener below set.
									mViewPager.setAdapter(mTabsAdapter);
									mViewPager.setCurrentItem(0);
									mIndicator.setViewPager(mViewPager,0);
									
									// set after the indicator, which installs itself on the pager; hands each event on to it
									mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
										@Override
										public void onPageSelected(int position) {
											mIndicator.onPageSelected(position);
											// Copies the selected store fragment's head onto the
											// pager, cast to InnoBannerViewPager; any other tab
											// sets it to null.
											if(allFragmentObjects.get(position) instanceof StoreFrontFragment){
												if(((StoreFrontFragment)allFragmentObjects.get(position)).head == null){
													((InnoBannerViewPager)mViewPager).head = null;
												}else{
													((InnoBannerViewPager)mViewPager).head = ((StoreFrontFragment)allFragmentObjects.get(position)).head;
												}
											}else{
												((InnoBannerViewPager)mViewPager).head = null;
											}
										}
										@Override
										public void onPageScrolled(int arg0, float arg1, int arg2) {mIndicator.onPageScrolled(arg0, arg1, arg2);}
										@Override
										public void onPageScrollStateChanged(int arg0) {mIndicator.onPageScrollStateChanged(arg0);}
									});
								}
							});
						}
					}).start();
				}
			};
			// The feed URL joins the base web link, the language part and the device filter chosen
			// in onCreate, so that filter must be set before this runs.
			OPDSFeed.asyncParse(Api.weblink + OPDSFunction.Tunelanguage(this)+ Api.deviceFilter, h);
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// A passcode lock forces the bookshelf after the choices above.
		if(GeneralSetting.parentControlPasscodeLock){
			((RelativeLayout)customNav.findViewById(R.id.bookShelfBtn)).performClick();	
		}
		boolean closeBookAndGoToStore = settings.getBoolean("closeBookAndGoToStore", false);
		// When this preference is true, the store pane is shown by setting views directly, without
		// the store button's handler. Both this flag and inAnimationBook are then reset to false.
		if(closeBookAndGoToStore){
			StoreTabsPagerActivity.store = true;
			StoreTabsPagerActivity.bookShelf = false;
			StoreTabsPagerActivity.aboutUs = false;
			((ImageView)customNav.findViewById(R.id.bookShelfBtnSelected)).setVisibility(View.INVISIBLE);
			((ImageView)customNav.findViewById(R.id.storeSelected)).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.viewPager)).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.bookShelfFragmentLayout)).setVisibility(View.GONE);
			
			SharedPreferences.Editor editor = settings.edit();
			
			editor.putBoolean("closeBookAndGoToStore", false);
			editor.putBoolean("inAnimationBook", false);
			
			editor.commit();
			this.invalidateOptionsMenu();
		}
			
		// On a background thread behind a progress dialog, copies and unzips each preload id whose
		// folder does not yet exist, so later launches skip it. An exception stops the remaining
		// ids, but the dialog is still dismissed.
		if(GeneralSetting.preloadBookPackageID.length>0){
			Thread thread = new Thread(){
				@Override
				public void run(){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd = ProgressDialog.show(activity, getString(R.string.loadingBook), getString(R.string.waitForSeveralMin));
						}
					});
					try{
						for(int i=0;i<GeneralSetting.preloadBookPackageID.length;i++){
				    		String outputLocation = Environment.getExternalStorageDirectory()+"/Dalterel/"+ activity.getPackageName() +"/"+GeneralSetting.preloadBookPackageID[i];
							File file = new File(outputLocation);
							if(!file.exists()){
								OPDSFunction.copyFile(GeneralSetting.preloadBookPackageID[i]+".zip", outputLocation+".zip", activity);
				                OPDSFunction.unzipFileAndDeleteFile(outputLocation+".zip", outputLocation+"/",GeneralSetting.preloadBookPackageID[i]);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The show runnable was posted first, so pd is already set here;
							// dismissing also refreshes views.
							if(pd.isShowing()){
					    		pd.dismiss();
					    		OPDSFunction.updateView();
					    	}
						}
					});
				}
			};
			thread.start();
		}
	}
	
	// parsing owned items
	private void updateOwnedItems(){
		// Only for the Google payment method: replaces OPDSFunction.ownedItems with the product
		// ids of PURCHASED transactions, and other methods leave the list as it was. E.g. a
		// PURCHASED and b in any other state give [a].
		if(GeneralSetting.paymentMethod == GeneralSetting.PaymentMethod.GOOGLE){
			List<Transaction> transactions = BillingController.getTransactions(StoreTabsPagerActivity.this);
			ArrayList<String> ownedItems = new ArrayList<String>();
			for (Transaction t : transactions) {
				if (t.purchaseState == Transaction.PurchaseState.PURCHASED) {
	    			ownedItems.add(t.productId);
		        }
			}
			OPDSFunction.ownedItems = ownedItems;
		}
	}
	
	/**
	 * Stores only each tab's class name and builds fragments on demand; their arguments come from
	 * the static feed and index lists, so those lists must match the tabs added.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter {
		private final Context mContext;
		private final ArrayList<String> mTabs = new ArrayList<String>();
		
		public TabsAdapter(FragmentActivity activity, ActionBar bar, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
		}
		
		public void addTab(Class<?> clss) {
			// Tabs are kept by class name, so adding the same class twice gives two tabs.
			mTabs.add(clss.getName());
		}
		
		@Override
		public int getCount() {
			return mTabs.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			int feedNum = position < tabFeedNum.size() ? tabFeedNum.get(position) : -1;
			if(feed != null && feed.list.size()>0 && feedNum > -1){
				bundle.putString("OPDSLink", feed.list.get(feedNum).link.href+Api.deviceFilter);
				bundle.putString("OPDSType", feed.list.get(feedNum).type);
			}
			for(int i=0;i<storeFrontFragmentNum.size();i++){
				// The Integer is unboxed against the int, so the comparison is by value.
				if(storeFrontFragmentNum.get(i) == feedNum){
					bundle.putInt("FragmentNumber", i);
				}
			}
			
			Fragment f = Fragment.instantiate(mContext, mTabs.get(position), bundle);
			// FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment
			// for the position, so each created fragment is appended once per creation.
			allFragmentObjects.add(f);
			for(int i=0;i<storeFrontFragmentNum.size();i++){
				// Only fragments of store front entries are cast, since storeFrontFragmentNum
				// holds only their feed indexes.
				if(storeFrontFragmentNum.get(i) == feedNum){
					storeFragmentObjects.add((StoreFrontFragment) f);
				}
			}
			return f;
		}
		
		@Override
		public CharSequence getPageTitle(int position){
			// An empty or null title list gives an empty title; otherwise the stored title is
			// localized.
			String tabTitle = "";
			if(belugablooTitle != null && belugablooTitle.size()>0){
				tabTitle = belugablooTitle.get(position);
				return tabTitleLocalization(tabTitle);
			}
			return tabTitle;
		}
		public String tabTitleLocalization(String tabTitle){
			// Exact matches map to localized strings. Otherwise any title containing Store has
			// each occurrence replaced by the localized word, and other titles are returned
			// unchanged.
			String title = tabTitle;
			if(tabTitle.equals("Category")){
				title = mContext.getString(R.string.category);
			}else if(tabTitle.equals("Subscriptions")){
				title = mContext.getString(R.string.subscription);
			}else if(tabTitle.equals("Top Selling")){
				title = mContext.getString(R.string.topSelling);
			}else if(tabTitle.equals("Top Free")){
				title = mContext.getString(R.string.topFree);
			}else if(tabTitle.equals("Top Rated")){
				title = mContext.getString(R.string.topRated);
			}else if(tabTitle.equals("Top Read")){
				title = mContext.getString(R.string.topRead);
			}else if(tabTitle.contains("Store")){
				title = tabTitle.replace("Store", mContext.getString(R.string.store));
			}
			return title;
		}
	}	
}
