/*
 * Shows a store front built from OPDS feeds: a header with a looping banner pager and an
 * auto-scrolling list, followed by one section per category, each backed by a
 * StoreFrontListAdapter joined into a single MergeAdapter. onActivityCreated captures the activity
 * and view and calls parsingData, which fetches the top feed asynchronously and hands a successful
 * result to setBannerViewAndSetData. That method builds the header and one adapter per category on
 * the UI thread, then calls parsingBookObjectData to fetch each category's books in parallel. The
 * refreshing flag and the refreshValue counter are shared across these steps to detect when every
 * category response has arrived, and the options menu reads refreshing to show either the refresh
 * item or a progress spinner. The lifecycle callbacks register and remove the connectivity and
 * download receivers and may start an automatic refresh based on the minutes since the last load.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.SearchView;
import com.commonsware.cwac.merge.MergeAdapter;
import com.dalterel.Api.Api;
import com.dalterel.BookStore.Helper.InnoHelper;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.BookStore.Helper.SimpleCrypto;
import com.dalterel.BookStore.OPDS.OPDSBookObject;
import com.dalterel.BookStore.OPDS.OPDSFeed;
import com.dalterel.BookStore.OPDS.OPDSResponseHandler;
import com.dalterel.BookStore.OPDS.OPDSSetting;
import com.dalterel.InnoCustomView.InnoBannerFadingViewPager;
import com.dalterel.InnoCustomView.InnoBannerFixedSpeedScroller;
import com.dalterel.InnoService.ConnectivityBroadcastReceiver;
import com.dalterel.InnoService.DownloadService;
import com.dalterel.InnoService.DownloadStatusReceiver;
import com.dalterel.InnoSetting.GeneralSetting;
import com.dalterel.InnoSetting.ViewSetting;
import com.dalterel.arcmenu.ArcMenu;
import com.integralblue.httpresponsecache.HttpResponseCache;
import com.elletec.www.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implementing DownloadStatusReceiver.Receiver lets download status updates reach onReceiveResult,
 * which in turn makes uiHandler redraw every category adapter.
 */
public class StoreFrontFragment extends SherlockFragment implements DownloadStatusReceiver.Receiver{
	
	
	public ViewPager head = null;

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, so both banner
	 * loops run their steps on that thread.
	 */
	Handler loopHandler = new Handler();
	/**
	 * Banner loop: every 5 s advances the banner pager by one page and, 2.5 s later, nudges the
	 * vertical list via loopRunnable2. It reposts itself, so only removeCallbacks stops it; onDestroy
	 * removes both.
	 */
	Runnable loopRunnable = new Runnable() {
		@Override
		public void run() {
			// Scheduled before the page change, so the list nudge lands halfway between two banner
			// advances, 2.5 s into each 5 s cycle.
			loopHandler2.postDelayed(loopRunnable2, (long) (2500));
			// getChildCount counts the pager's child views; with one child or none there is
			// nothing to advance to, and the page number is left unchanged.
			if(pager != null && pager.getChildCount() > 1) {
				pager.setCurrentItem(pager.getCurrentItem()+1, true);
			}
			loopHandler.postDelayed(loopRunnable, (long) (5000));
		}
	};
	
	Handler loopHandler2 = new Handler();
	/**
	 * Nudges the header list by a fixed distance over 2.5 s; setSelection on the first visible
	 * position first snaps that row to the top, so each nudge starts from a row edge.
	 */
	Runnable loopRunnable2 = new Runnable() {
		@Override
		public void run() {
			// Lists with two items or fewer are never moved, the same threshold
			// setBannerViewAndSetData uses before repositioning the list.
			if(lv != null && lv.getCount() > 2) {
				lv.setSelection(lv.getFirstVisiblePosition());
				// Example: on an xlarge screen at density 2.0 the list moves 340 px. Other screens
				// that fail checkScreenSize(…, 6) move 145 dp (290 px at that density), and
				// screens that pass it do not move.
				if(StoreTabsPagerActivity.screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					lv.smoothScrollBy((int) (170*StoreTabsPagerActivity.density), 2500);
				}else if(!OPDSFunction.checkScreenSize(getActivity(), 6)) {
					lv.smoothScrollBy((int) (145*StoreTabsPagerActivity.density), 2500);
				}
			}
		}
	};
	
    /**
     * Size of the first arc menu, shared by every instance; arcMenuSetting's layout listener fills
     * these fields and mirrors them in preferences under Width and Height.
     */
    public static int width, height;
    public static boolean bookDetailStarted = false;
    /**
     * Cleared by linkListReconstruct once DownloadService no longer lists any download link; that
     * method never sets it from false to true.
     */
    public static boolean firstStart = false;
    public static boolean menu1Enable = true;
    public static boolean menu2Enable = true;
    public static boolean scrolling = false;
    
    /**
     * Assigned in onActivityCreated; languageSelection, linkListReconstruct, the response handlers
     * and updateBookPackageId read it, so they depend on that call having run.
     */
    public Activity activity;
    public ArcMenu menu1, menu2;
    public Menu myMenu;
    /**
     * Pixel values derived from dp in arcMenuSetting; the second pair uses a larger vertical
     * offset than the first.
     */
    public float paddingX, paddingY, paddingX2, paddingY2;
    public View myView;
    /**
     * Built by setBannerViewAndSetData; its titleBoard image is hidden when there are several
     * categories or when a category fetch fails.
     */
    View headerView;
    public SherlockFragment myfragment;
    public DialogFragment newFragment;
    /**
     * Taken from the OPDSType argument in parsingData and passed to every StoreFrontListAdapter.
     */
    String dataType = null;
    
    /**
     * While this stays false, menu1's layout listener re-reads or re-stores the size on every
     * layout pass.
     */
    boolean tempViewUpdate = false;
    
    /**
     * Icons for menu1 items 0 to 3, in the same order as the storeLanguage values 0 to 3 that
     * languageSelection and arcMenuSetting map to language suffixes and hint icons.
     */
    private final int[] ITEM_DRAWABLES = {
    		R.drawable.lang_cn,
    		R.drawable.lang_es, 
    		R.drawable.lang_us,
    		R.drawable.lang_all
    };
    /**
     * Icons for menu2 items 0 to 4, in the order of the storeAge values 0 to 4; value 4 is the
     * preference default and maps to the last icon.
     */
    private final int[] ITEM_DRAWABLES2 = {
    		R.drawable.age1,
    		R.drawable.age3, 
    		R.drawable.age6,
    		R.drawable.age9,
    		R.drawable.age1to12
    };
	
	// Arrays data variable //
	public OPDSFeed segmentData = new OPDSFeed();
	/**
	 * One feed URL per category. Index i matches categoryName.get(i), segmentLink.get(i) and
	 * adapters.get(i), and the list is replaced whenever the banner is rebuilt.
	 */
	public ArrayList<String> bookAcquisitionLink = new ArrayList<String>();
	public ArrayList<String> segmentLink = new ArrayList<String>();
	public ArrayList<OPDSBookObject> smallBannerObject1 = new ArrayList<OPDSBookObject>();
	public ArrayList<OPDSBookObject> smallBannerObject2 = new ArrayList<OPDSBookObject>();
	/**
	 * Holds, in order, a title row per category (only when there is more than one) followed by
	 * that category's adapter, plus any placeholder views added after the last response.
	 */
	public MergeAdapter mergeAdapter = new MergeAdapter();
	public ArrayList<String> categoryName = new ArrayList<String>();
	/**
	 * Current language and age selections, copied from preferences by arcMenuSetting and used to
	 * restore the hint icon when the close overlay collapses a menu. The initial values 2 and 4
	 * match the preference defaults used there.
	 */
	public int language = 2;
	public int age = 4;
	/**
	 * Book lists of the categories that loaded, in arrival order rather than link order; cleared
	 * each time a new top feed succeeds.
	 */
	public ArrayList<ArrayList<OPDSBookObject>> totalBookBrowserObject = new ArrayList<ArrayList<OPDSBookObject>>();
	ListView lv;
	/**
	 * Number of category responses, successful or failed, since the last top-feed success; the
	 * response that brings it to bookAcquisitionLink.size() ends the load.
	 */
	int refreshValue = 0;
	InnoBannerFadingViewPager pager;
	
	// Refresh variable //
	public boolean refreshing = true;
	DownloadStatusReceiver mReceiver;
	public boolean fromSherlockActivity = false;
	
	/**
	 * Set when the top feed contains an entry titled "Setting Tag". It decides whether the
	 * language and age suffixes are appended to feed URLs and whether the arc menus stay visible.
	 */
	public boolean hasSettingTag;
	/**
	 * Minutes between loads before determineRefresh reloads on its own.
	 */
	int autoRefreshTime;
	
	/**
	 * Any message, whatever its what value, redraws every category adapter on this handler's
	 * looper; onReceiveResult is the sender.
	 */
	public Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) { 
        	if(adapters != null) {
        		for(int i=0; i < adapters.size() ; i++) {
        			adapters.get(i).notifyDataSetChanged();
        		}
        	}
        }
	};
	
	public ArrayList<StoreFrontListAdapter> adapters = new ArrayList<StoreFrontListAdapter>();
    
    /**
     * Read from the is_from_store_activity argument in onCreate and passed into
     * OPDSFunction.bookAcquisitionLink.
     */
    boolean isFromStoreActivity = false;
    
    Toast mToast;
    MenuItem aboutUsItem, refreshItem;
    SearchView searchView;
    SubMenu languageSubMenu;
    
    /**
     * Stamped in yyyy-MM-dd HH:mm form at every parsingData call. It is null until the first load
     * starts, and in that state determineRefresh does nothing.
     */
    String lastOnPauseTime;
    
    
    /**
     * Removes this fragment's receiver from the shared static list and stops both banner loops;
     * without the removals, the handlers would keep reposting runnables that reference this
     * fragment.
     */
    @Override
	public void onDestroy() {
		super.onDestroy();
		DownloadStatusReceiver.innoStoreFrontFragmentReceiver.remove(mReceiver);
		loopHandler.removeCallbacks(loopRunnable);
		loopHandler2.removeCallbacks(loopRunnable2);
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
    
    /**
     * Starts loading the top feed named by the OPDSLink argument, and clears refreshing on every
     * path that ends without a fetch. The language suffix depends on hasSettingTag as left by the
     * previous load, so the first load always requests the bare link. A success continues in
     * setBannerViewAndSetData.
     */
    public void parsingData(final ListView listview) {
    	// Gives determineRefresh its starting point, so automatic refresh is measured from the
    	// latest load attempt.
    	setLastOnPauseTime();
    	refreshing = true;
    	if(getArguments() != null) {
    		dataType = getArguments().getString("OPDSType");
    	}
	    // This only ever sets fromSherlockActivity to true; a later call with the flag absent
	    // keeps the earlier value.
	    if(getArguments().getBoolean("SherlockFragmentActivity", false)) {
	    	fromSherlockActivity = getArguments().getBoolean("SherlockFragmentActivity");
	    }
	    menu1 = (ArcMenu) getView().findViewById(R.id.arc_menu1);
		menu2 = (ArcMenu) getView().findViewById(R.id.arc_menu2);
	    // With no link there is nothing to fetch: the loading view is hidden and the menu is
	    // redrawn so the refresh item replaces the spinner.
	    if(getArguments().getString("OPDSLink") == null) {
	    	((LinearLayout)myView.findViewById(R.id.loadingLayout)).setVisibility(View.GONE);
	    	refreshing = false;
	    	getSherlockActivity().supportInvalidateOptionsMenu();
	    }else {
	    	if(fromSherlockActivity) {
		    	menu1 = (ArcMenu) getView().findViewById(R.id.arc_menu1);
		    	menu2 = (ArcMenu) getView().findViewById(R.id.arc_menu2);
	    		menu1.setVisibility(View.GONE);
		    	menu2.setVisibility(View.GONE);
			}
	
		 // If Network is available //
	    if(OPDSFunction.isNetworkAvailable(getActivity())) {
	    	OPDSResponseHandler responseHandler = new OPDSResponseHandler() {

				@Override
				public void onSuccess(OPDSFeed feed) {
					// A new top feed restarts the category bookkeeping. refreshValue must be zero
					// before parsingBookObjectData starts counting responses against the new link
					// count.
					totalBookBrowserObject.clear();
					refreshValue = 0;
					
					segmentData = feed;
					
					
					if(segmentData != null) {
						setBannerViewAndSetData(listview, segmentData);
					}
					

				}

				@Override
				public void onFailure(Throwable e, String rawData) {
					// The raw body is tried as a settings document. Only when that yields null is
					// the load ended and the arc menus hidden; a non-null result leaves refreshing
					// set.
					OPDSSetting setting = OPDSSetting.parse(rawData);

					if (setting == null) {
						refreshing = false;
						if (getSherlockActivity() != null)
							getSherlockActivity().supportInvalidateOptionsMenu();
						if (getView() != null) {
							menu1 = (ArcMenu) getView().findViewById(R.id.arc_menu1);
							menu2 = (ArcMenu) getView().findViewById(R.id.arc_menu2);
							menu1.setVisibility(View.GONE);
							menu2.setVisibility(View.GONE);
						}

					}
				}				
			};
			
			// The suffix is skipped inside StoreCategoryActivity when the fragment came from a
			// SherlockFragmentActivity, and whenever the fragment came from StoreActivity.
			if(hasSettingTag && !isFromStoreActivity) {
				if(fromSherlockActivity && getSherlockActivity() instanceof StoreCategoryActivity) {
					OPDSFeed.asyncParse(getArguments().getString("OPDSLink"), responseHandler);
				}else {
					OPDSFeed.asyncParse(getArguments().getString("OPDSLink") + Api.serverLanguage, responseHandler);
				}
			}else {
				OPDSFeed.asyncParse(getArguments().getString("OPDSLink"), responseHandler);
			}
			
	    }else {
	    	// Offline: nothing is requested, so the flag is cleared at once and the menu goes back
	    	// to showing the refresh item.
	    	refreshing = false;
	    	getSherlockActivity().supportInvalidateOptionsMenu();
	    }
	  }
    }
    
    /**
     * Called once every category response has arrived. For each loaded book list, OPDSFunction
     * decides whether its links must be rebuilt for this package; the rebuild and view update
     * happen only while the download service is not on hold.
     */
    public void linkListReconstruct() {
    	for(int k=0;k<totalBookBrowserObject.size();k++) {
			ArrayList<String> linkList = new ArrayList<String>();
			ArrayList<OPDSBookObject> bookObject = totalBookBrowserObject.get(k);
			if(OPDSFunction.linkListNeedReconstruct(bookObject, activity.getPackageName())) {
				if(!DownloadService.serviceInHold) {
					OPDSFunction.linkListReconstruction(bookObject, activity.getPackageName());
					OPDSFunction.updateView();
				}
    		}
			
			// firstStart stays true while DownloadService.downloadLinkListed holds any entry and
			// becomes false once it is empty. Nothing changes while the service is on hold.
			if(!DownloadService.serviceInHold && firstStart){
				if(DownloadService.downloadLinkListed.size()<1) {
					firstStart = false;
				} else{
					firstStart = true;
				}
			}
		
			
		}
    }
    
    /**
     * Turns stored preferences into the query suffixes appended to feed URLs: storeLanguage 0 to 3
     * picks Api.serverLanguage and storeAge 0 to 3 picks Api.ageAPI. Any other value, including
     * the age default 4, leaves the previous static value in place. Example: storeAge 1 encodes
     * "+3" as "%2B3", giving "&keytags=%2B3".
     */
    public void languageSelection() {
    	SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(activity);
    	try {
    		if(setting.getInt("storeLanguage", Api.defaultLanguage) == 0) {
				Api.serverLanguage = "&book_language=zh-cn";
			}else if(setting.getInt("storeLanguage", Api.defaultLanguage) == 1) {
				Api.serverLanguage = "&book_language=es-es";
			}else if(setting.getInt("storeLanguage", Api.defaultLanguage) == 2) {
				Api.serverLanguage = "&book_language=en-us";
			}else if(setting.getInt("storeLanguage", Api.defaultLanguage) == 3) {
				Api.serverLanguage = "&book_language=all";
			}
    		
    		if(setting.getInt("storeAge", 4) == 0) {
				Api.ageAPI = "&keytags=" + URLEncoder.encode("+1", "UTF-8");
			}else if(setting.getInt("storeAge", 4) == 1) {
				Api.ageAPI = "&keytags=" + URLEncoder.encode("+3", "UTF-8");
			}else if(setting.getInt("storeAge", 4) == 2) {
				Api.ageAPI = "&keytags=" + URLEncoder.encode("+6", "UTF-8");
			}else if(setting.getInt("storeAge", 4) == 3) {
				Api.ageAPI = "&keytags=" + URLEncoder.encode("+9", "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Builds the language menu (menu1) and the age menu (menu2), adds their items, sets each hint
     * icon from preferences and links the two menus; it does nothing when the fragment has no view
     * yet. Padding is converted from dp to px, with smaller vertical offsets when the fragment
     * came from a SherlockFragmentActivity.
     */
    @SuppressLint("NewApi") 
    public void arcMenuSetting() {
    	View v = getView();
    	if(v != null) {
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    
	    Resources r = this.getResources();
	    menu1 = (ArcMenu) v.findViewById(R.id.arc_menu1);
		menu2 = (ArcMenu) v.findViewById(R.id.arc_menu2);
		
		// Example at density 2.0: paddingY2 is 184 px here and 152 px in the other branch, while
		// both horizontal paddings are 64 px.
		if(!fromSherlockActivity) {
			paddingX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, r.getDisplayMetrics());
			paddingY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, r.getDisplayMetrics());
			paddingX2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, r.getDisplayMetrics());
			paddingY2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 92, r.getDisplayMetrics());
		}else {
			paddingX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, r.getDisplayMetrics());
			paddingY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics());
			paddingX2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, r.getDisplayMetrics());
			paddingY2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 76, r.getDisplayMetrics());
		}
		
		final View view = v.findViewById(R.id.arc_menu1);
		
		// View.setLayerType exists only from Honeycomb (API 11), so older devices skip both calls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			final View view2 = v.findViewById(R.id.arc_menu2);
			view2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		// Runs on every layout pass of menu1. Once both stored values are positive they win;
		// before that the measured size is saved, and a zero measurement fails the check again and
		// is re-measured on the next pass.
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// Keep the first stored size, otherwise store the measured one
						if(!tempViewUpdate) {
							SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
							if(settings.getInt("Width", 0) > 0 && settings.getInt("Height", 0) > 0) {
								width = settings.getInt("Width", 0);
								height = settings.getInt("Height", 0);
							}else {
								width = view.getWidth();
								height = view.getHeight();
							}
							settings.edit().putInt("Width", width).commit();
							settings.edit().putInt("Height", height).commit();
						}
					}
				});
		
		
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(activity);
	    
		// -1 is passed to every item when the FragmentNumber argument is missing or negative.
		int fragmentNum = -1;
		if(getArguments().getInt("FragmentNumber", -1) > -1) {
			fragmentNum = getArguments().getInt("FragmentNumber", -1);
		}
	    int itemCount = ITEM_DRAWABLES.length;
		for (int i = 0; i < itemCount; i++) 
		{
			ImageView item = new ImageView(getActivity());
			item.setImageResource(ITEM_DRAWABLES[i]);
			menu1.addItem(item, null, i, getActivity(), fragmentNum);
		}
	    int itemCount2 = ITEM_DRAWABLES2.length;
		for (int i = 0; i < itemCount2; i++) 
		{
			ImageView item2 = new ImageView(getActivity());
			item2.setImageResource(ITEM_DRAWABLES2[i]);
			menu2.addItem(item2, null, i, getActivity(), fragmentNum);
		}
		// The fallback 2 matches the language field's initial value. A stored value outside 0 to 3
		// leaves both the layout's hint icon and the field unchanged; the age block below follows
		// the same rule for 0 to 4.
		if(setting.getInt("storeLanguage", 2) == 0) {
			menu1.mHintView.setImageResource(R.drawable.composer_cn);
			language = 0;
		}else if(setting.getInt("storeLanguage", 2) == 1){
			menu1.mHintView.setImageResource(R.drawable.composer_es);
			language = 1;
		}else if(setting.getInt("storeLanguage", 2) == 2) {
			menu1.mHintView.setImageResource(R.drawable.composer_us);
			language = 2;
		}else if(setting.getInt("storeLanguage", 2) == 3) {
			menu1.mHintView.setImageResource(R.drawable.composer_all);
			language = 3;
		}
		if(setting.getInt("storeAge", 4) == 0) {
			menu2.mHintView.setImageResource(R.drawable.age1);
			age = 0;
		}else if(setting.getInt("storeAge", 4) == 1){
			menu2.mHintView.setImageResource(R.drawable.age3);
			age = 1;
		}else if(setting.getInt("storeAge", 4) == 2){
			menu2.mHintView.setImageResource(R.drawable.age6);
			age = 2;
		}else if(setting.getInt("storeAge", 4) == 3){
			menu2.mHintView.setImageResource(R.drawable.age9);
			age = 3;
		}else if(setting.getInt("storeAge", 4) == 4) {
			menu2.mHintView.setImageResource(R.drawable.age1to12);
			age = 4;
		}
		menu1.anotherArcmenu = menu2;
		menu2.anotherArcmenu = menu1;
		
		// Tapping the overlay collapses whichever menu is expanded. It restores that menu's hint
		// icon from language or age, and 300 ms later plays the hint switch animation and flips
		// the arc layout; the overlay is then hidden.
		v.findViewById(R.id.closeArcView).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(menu1.mArcLayout.isExpanded()) {
					if(language == 0) {
						menu1.mHintView.setImageResource(R.drawable.composer_cn);
					}else if(language == 1){
						menu1.mHintView.setImageResource(R.drawable.composer_es);
					}else if(language == 2) {
						menu1.mHintView.setImageResource(R.drawable.composer_us);
					}else if(language == 3) {
						menu1.mHintView.setImageResource(R.drawable.composer_all);
					}
					// createHintSwitchAnimation receives the expanded state as read when the
					// delayed task runs, just before switchState changes it.
					menu1.postDelayed(
							new Runnable() {
								@Override
								public void run() {
									menu1.mHintView.startAnimation(
											ArcMenu.createHintSwitchAnimation(
													menu1.mArcLayout.isExpanded()));
									menu1.mArcLayout.switchState(true);
								}
							},
							300);
					v.findViewById(R.id.closeArcView).setVisibility(View.GONE);
				}
				if(menu2.mArcLayout.isExpanded()) {
					if(age == 0) {
						menu2.mHintView.setImageResource(R.drawable.age1);
					}else if(age == 1){
						menu2.mHintView.setImageResource(R.drawable.age3);
					}else if(age == 2) {
						menu2.mHintView.setImageResource(R.drawable.age6);
					}else if(age == 3) {
						menu2.mHintView.setImageResource(R.drawable.age9);
					}else if(age == 4) {
						menu2.mHintView.setImageResource(R.drawable.age1to12);
					}
					menu2.postDelayed(
							new Runnable() {
								@Override
								public void run() {
									menu2.mHintView.startAnimation(
											ArcMenu.createHintSwitchAnimation(
													menu2.mArcLayout.isExpanded()));
									menu2.mArcLayout.switchState(true);
								}
							},
							300);
				}
				v.findViewById(R.id.closeArcView).setVisibility(View.GONE);
			}
		});
    	}
    }

    /**
     * Requests every category feed in parallel, one per entry of bookAcquisitionLink, and routes
     * each result to the adapter at the same index, so adapters must already be built to the same
     * size. With an empty link list no request is sent and this method leaves refreshing
     * unchanged.
     */
    public void parsingBookObjectData() {
	    for(int i = 0; i < bookAcquisitionLink.size(); i++)  {
		    	// A final copy of the loop index is captured by the handler, so each response
		    	// knows its own category.
		    	final int linkIndex = i;
		    	OPDSResponseHandler responseHandler = new OPDSResponseHandler() {
	
					@Override
					public void onSuccess(OPDSFeed data) {
						// A null feed or one without a book list is treated like a failure: that
						// category gets no books, and the header's title board is hidden.
						if(data != null && data.bookObjects != null && myView != null) {
							// totalBookBrowserObject fills in completion order, not link order;
							// only adapters.get(linkIndex) keeps the link index.
							totalBookBrowserObject.add(data.bookObjects);
		
							// Giving the adapter its list and notifying the merge adapter is what
							// makes this section draw its books.
							adapters.get(linkIndex).bookObject = data.bookObjects;
							mergeAdapter.notifyDataSetChanged();
						}else {
							if(headerView != null) {
				                ImageView titleBoard = (ImageView) headerView.findViewById(R.id.titleBoard);
				                titleBoard.setVisibility(View.GONE);
							}
						}
						
						// Failed responses (handed on by onFailure) are counted as well, so
						// whichever response comes last reaches the equality check.
						refreshValue++;
						if(refreshValue == bookAcquisitionLink.size()) {
							refreshing = false;
							if(getSherlockActivity() != null)
								getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
							// linkListReconstruct walks every loaded list, so it runs only after
							// the last response.
							linkListReconstruct();
							mergeAdapter.notifyDataSetChanged();
							((SherlockFragmentActivity) activity).supportInvalidateOptionsMenu();
							// In StoreActivity or StoreCategoryActivity with fewer than 3
							// categories, placeholder views pad the list to three entries.
							// Example: size 1 adds 2, each a view of its own.
							if((getSherlockActivity() instanceof StoreActivity || getSherlockActivity() instanceof StoreCategoryActivity) 
									&& bookAcquisitionLink.size() < 3) {
								if(bookAcquisitionLink.size() == 0) {
									mergeAdapter.addView(View.inflate(activity, R.layout.dummy_book_view, null));
									mergeAdapter.addView(View.inflate(activity, R.layout.dummy_book_view, null));
									mergeAdapter.addView(View.inflate(activity, R.layout.dummy_book_view, null));
								}else if(bookAcquisitionLink.size() == 1) {
									mergeAdapter.addView(View.inflate(activity, R.layout.dummy_book_view, null));
									mergeAdapter.addView(View.inflate(activity, R.layout.dummy_book_view, null));
								}else{
									mergeAdapter.addView(View.inflate(activity, R.layout.dummy_book_view, null));
								}
							}
						}
						// The last category's adapter is marked on each of its responses, whatever
						// order the responses complete in.
						if(linkIndex == bookAcquisitionLink.size()-1) {
							adapters.get(linkIndex).noLastView = true;
						}
					}

					@Override
					public void onFailure(Throwable e, String rawData) {
						// Both failure forms are handed on as a null feed, so they are counted
						// toward refreshValue like a success.
						onSuccess((OPDSFeed) null);
					}

					@Override
					public void onFailure(Throwable e, OPDSFeed errorResponse) {
						onSuccess((OPDSFeed) null);
					}
		    	};
		
		    	// Both suffixes are added only with a setting tag, without the
		    	// is_from_store_activity argument, and neither from a SherlockFragmentActivity nor
		    	// inside StoreCategoryActivity. Example: in StoreTabsPagerActivity with a tag, the
		    	// request is link + Api.serverLanguage + Api.ageAPI.
		    	if(hasSettingTag && !getArguments().getBoolean("is_from_store_activity")) {
			    	if(fromSherlockActivity || getSherlockActivity() instanceof StoreCategoryActivity) {
			    		OPDSFeed.asyncParse(bookAcquisitionLink.get(i), responseHandler);
			    	}else {
			    		OPDSFeed.asyncParse(bookAcquisitionLink.get(i) + Api.serverLanguage + Api.ageAPI, responseHandler);
			    	}
		    	}else {
		    		OPDSFeed.asyncParse(bookAcquisitionLink.get(i), responseHandler);
		    	}
	    }
    }
    
    /**
     * On first use outside debug mode, asks the server which packages this device bought and keeps
     * those found in any loaded book list. It stores them encrypted as a semicolon-joined string
     * under BookList. post blocks the calling thread; firstUse is cleared once the response parses
     * as a JSON array, and a failed request or parse leaves it set for the next call.
     */
    public void updateBookPackageId() {
		if(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("firstUse", true) && !GeneralSetting.debugMode) {
	    	String resultString = "";
	    	String deviceID = InnoHelper.readingDeviceId(activity);
	    	String result = post(Api.weblink + "&api=device_purchased&device_id=" + deviceID);
	    	try {
	    	    JSONArray purchasedArray = new JSONArray(result);
	    	    if(purchasedArray != null){
	    	    	for(int i=0;i<purchasedArray.length();i++) {
	    	    		for(int k=0;k<totalBookBrowserObject.size();k++) {
	    	    			ArrayList<OPDSBookObject> bookObject = totalBookBrowserObject.get(k);
	    	    			for(int j=0;j<bookObject.size();j++) {
	    	    				// Example: a response ["a","b"] where only "b" appears in a list
	    	    				// gives "b;"; a package present in two category lists is appended
	    	    				// twice.
	    	    				if(purchasedArray.get(i).equals(bookObject.get(j).bookPackageID)) {
	    	    					resultString = resultString + purchasedArray.get(i) + ";";
	    	    				}
	    	    			}
	    	    		}
	    	    	}

	    	    	// When nothing matched, any earlier BookList value stays as it was.
	    	    	if(!resultString.equals("")){
		    			String encryptedResult = SimpleCrypto.encrypt(GeneralSetting.encryptionPassword, resultString);
	    		    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
	    	    		settings.edit().putString("BookList", encryptedResult).commit();
	    	    	}
	    	    	
	    	    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
	    		    settings.edit().putBoolean("firstUse", false).commit();
	    	    }
	    	} catch (JSONException e) {
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
		}
    }

	/**
	 * Posts three UI-thread tasks in order: detect the setting tag and hide or build the arc
	 * menus, build the banner header and start the loop, then derive the category links and
	 * adapters before fetching the books.
	 */
	public void setBannerViewAndSetData(final ListView listview, final OPDSFeed feed) {
		// The background thread only decides which UI-thread tasks to post; the link lists and all
		// view work are set through runOnUiThread, in the order the tasks are posted.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The activity can be gone by the time this thread runs; a detached fragment posts
				// nothing.
				if(StoreFrontFragment.this != null && getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// hasSettingTag must be set before bookAcquisitionLink is computed
							// in the last task below, since that call and parsingBookObjectData
							// read it; this task is posted first, so it runs first.
							hasSettingTag = false;
							for(int i = 0; i < feed.list.size(); i++) {
								// Only the first matching entry counts. The arc menus are built
								// here only when no earlier step has looked them up.
								if(feed.list.get(i).title.equals("Setting Tag")) {
									hasSettingTag = true;
									if(!fromSherlockActivity && menu1 == null && menu2 == null) {
										arcMenuSetting();
										languageSelection();
									}
									break;
								}
							}
							if(!hasSettingTag & getView() != null) {
								menu1 = (ArcMenu) getView().findViewById(R.id.arc_menu1);
						    	menu2 = (ArcMenu) getView().findViewById(R.id.arc_menu2);
								menu1.setVisibility(View.GONE);
								menu2.setVisibility(View.GONE);
							}
						}
					});
					
					
					try {
						getActivity().runOnUiThread(new Runnable() {
							@SuppressLint("NewApi")
							@Override
							public void run() {
								// Posted while the fragment was attached; it may have left its
								// activity since, when the user leaves mid-load.
								if(getActivity() == null) return;
								// The header is created by OPDSFunction from segmentData, the
								// field onSuccess stored before this thread started.
								headerView = OPDSFunction.setScrollHeaderView(myfragment, listview, segmentData);
								lv = (ListView) headerView.findViewById(R.id.listView1);
								pager = (InnoBannerFadingViewPager) headerView.findViewById(R.id.pager2);
								// With more than one child view the pager jumps to page 4999
								// without animation, so the loop can keep adding one page at a
								// time from there.
								if(pager.getChildCount() > 1) {
									pager.setCurrentItem(5000-1, false);
								}
								
								pager.setHorizontalFadingEdgeEnabled(true);
								pager.setFadingEdgeLength((int) (20*StoreTabsPagerActivity.density));
								if(lv != null) {
									// Only lists with more than two items are repositioned, the
									// same threshold loopRunnable2 uses before it scrolls.
									if(lv.getCount() > 2) {
										lv.setSelection(1073741823);
									}
								    lv.setVerticalFadingEdgeEnabled(true);
								    lv.setFadingEdgeLength((int) (5*StoreTabsPagerActivity.density));
								    
								    // Touch scrolling of the header list stops the banner loop,
								    // and it restarts 2 s after the list is idle. Only
								    // loopRunnable is removed, so a loopRunnable2 already posted
								    // still runs once.
								    lv.setOnScrollListener(new AbsListView.OnScrollListener() {
								    	
								        @Override
								        public void onScrollStateChanged(AbsListView view, int scrollState) {
								            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
								            	loopHandler.postDelayed(loopRunnable, 2000);
								            }else {
								            	loopHandler.removeCallbacks(loopRunnable);
								            }
								        }
								        
								        @Override
								        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
								        	
								        }
								    });
								}
								
								// The same stop-and-restart rule applies to dragging the banner
								// pager itself.
								pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
									
									@Override
									public void onPageSelected(int arg0) {
										
									}
		
									@Override
									public void onPageScrolled(int arg0, float arg1, int arg2) {
										
									}
									
									@Override
									public void onPageScrollStateChanged(int arg0) {
										if(arg0 == ViewPager.SCROLL_STATE_IDLE) {
											loopHandler.postDelayed(loopRunnable, 2000);
										}else {
											loopHandler.removeCallbacks(loopRunnable);
										}
									}
								});
								
								// Replace the pager's scroller to control the banner scroll speed
			                    try {
			                       Field mScroller;
			                       // Reflection on ViewPager's private mScroller field. If the
			                       // field is missing or cannot be set, the exceptions are
			                       // swallowed and the default scroller stays.
			                       mScroller = ViewPager.class.getDeclaredField("mScroller");
			                       mScroller.setAccessible(true);
			                       Interpolator sInterpolator = new DecelerateInterpolator();
			                       InnoBannerFixedSpeedScroller scroller = new InnoBannerFixedSpeedScroller(pager.getContext(), sInterpolator);
			                       mScroller.set(pager, scroller);
			                    } catch (NoSuchFieldException e) {
			                    } catch (IllegalArgumentException e) {
			                    } catch (IllegalAccessException e) {
			                    }
		
								// Starts the loop; a loop from an earlier call is removed first, so
								// only one runs.
								loopHandler.removeCallbacks(loopRunnable);
								loopHandler.postDelayed(loopRunnable, 2000);
							}
						});
					}catch (Exception e) {
						Log.e("setBannerViewAndSetData", "err = " + e);
					}
					
					if(bookAcquisitionLink != null && categoryName != null && getActivity() != null){
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(getActivity() == null) return;
								// Recomputed on the UI thread from segmentData, using the
								// hasSettingTag value the first task has already set.
								bookAcquisitionLink = OPDSFunction.bookAcquisitionLink(segmentData
										, isFromStoreActivity, hasSettingTag);
								categoryName = OPDSFunction.getCategoryTitle(segmentData);
								segmentLink = OPDSFunction.getSegmentLink(segmentData);
								
								WindowManager mWinMgr = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
								Display display = mWinMgr.getDefaultDisplay();
								// The list is detached first and gets the new merge adapter only
								// after every section is added, so it never shows a half-built
								// adapter.
								listview.setAdapter(null);
								mergeAdapter = new MergeAdapter();
								adapters.clear();
								for(int i = 0; i < bookAcquisitionLink.size(); i++) {
									View view = View.inflate(activity, R.layout.category_topic, null);
									TextView topicText = (TextView) view.findViewById(R.id.categoryText);
									topicText.setText(categoryName.get(i));
									// Title rows exist only when there are several categories;
									// each opens StoreActivity on its segment link when connected,
									// or shows a toast otherwise. With a single category, its name
									// becomes the action bar title unless the host is
									// StoreTabsPagerActivity.
									if(bookAcquisitionLink.size() > 1) {
										final int num = i;
										mergeAdapter.addView(view);
										
										RelativeLayout clickView = (RelativeLayout) view.findViewById(R.id.clickView);
										clickView.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.category_topic_highlight));
										
										clickView.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if(ConnectivityBroadcastReceiver.connected){
													Intent intent = new Intent(getActivity(), StoreActivity.class);
													// "amp;" is removed so links whose "&" arrived as
													// "&amp;" become plain "&" before Api.deviceFilter
													// is appended.
													intent.putExtra("OPDSLink", segmentLink.get(num).replaceAll("amp;", "") + Api.deviceFilter);
													getActivity().startActivity(intent);
												}else if(!ConnectivityBroadcastReceiver.connected){
													Toast.makeText(getActivity(), getString(R.string.noNetworkConnection), Toast.LENGTH_LONG).show();
												}
											}
										});
										
									}else if(getSherlockActivity() != null && !(getSherlockActivity() instanceof StoreTabsPagerActivity)) {
										getSherlockActivity().getSupportActionBar().setTitle(categoryName.get(i));
									}
				
									if(headerView != null && bookAcquisitionLink.size() > 1) {
						                ImageView titleBoard = (ImageView) headerView.findViewById(R.id.titleBoard);
						                if(titleBoard != null) {
						                	titleBoard.setVisibility(View.GONE);
						                }
									}
									
									// Each adapter starts with an empty list that
									// parsingBookObjectData fills later; the display width and the
									// ViewSetting column and row counts set its grid.
									StoreFrontListAdapter adapter = new StoreFrontListAdapter(myfragment, bookAcquisitionLink.get(i), 
											new ArrayList<>(), display.getWidth(), ViewSetting.numOfColumnInStore, ViewSetting.numOfColumnInStore, 
											ViewSetting.numberOfRowsInStore, false, false, dataType);
									adapters.add(adapter);
									// adapters and bookAcquisitionLink share indices;
									// parsingBookObjectData relies on this through
									// adapters.get(linkIndex).
									mergeAdapter.addAdapter(adapters.get(i));
								}
								listview.setAdapter(mergeAdapter);
								
								// Called only after every adapter exists, because each response
								// looks up adapters.get(linkIndex).
								parsingBookObjectData();
								listview.setOnScrollListener(new AbsListView.OnScrollListener() {
	
									@Override
									public void onScrollStateChanged(AbsListView view,
											int scrollState) {
									
									}
	
									@Override
									public void onScroll(AbsListView view,
											int firstVisibleItem, int visibleItemCount,
											int totalItemCount) {
										// Paging: when the first visible row is within twice the
										// visible count of the end, the first adapter and then the
										// last adapter each fire their more view, if idle, with
										// more to load and the network up. Example: 100 rows with
										// 10 visible triggers from row 80.
										if(StoreFrontFragment.this.adapters.size()>0){
											if(StoreFrontFragment.this.adapters.get(0).loading == false){
												if(GeneralSetting.paging) {
													if(firstVisibleItem >= totalItemCount-visibleItemCount*2){
														if(StoreFrontFragment.this.adapters.get(0).moreView != null 
																&& StoreFrontFragment.this.adapters.get(0).hasMore){ 
															if(OPDSFunction.isNetworkAvailable(activity)){
																StoreFrontFragment.this.adapters.get(0).moreView.performClick();
															}
														}
													}
												}
											}
										}
									
										if(StoreFrontFragment.this.adapters.size()>0){
											if(StoreFrontFragment.this.adapters.get(StoreFrontFragment.this.adapters.size()-1).loading == false){
												if(GeneralSetting.paging) {
													if(firstVisibleItem >= totalItemCount-visibleItemCount*2){
														if(StoreFrontFragment.this.adapters.get(StoreFrontFragment.this.adapters.size()-1).moreView != null 
																&& StoreFrontFragment.this.adapters.get(StoreFrontFragment.this.adapters.size()-1).hasMore){ 
															if(OPDSFunction.isNetworkAvailable(activity)){
																StoreFrontFragment.this.adapters.get(StoreFrontFragment.this.adapters.size()-1).moreView.performClick();
															}
														}
													}
												}
											}
										}
									}
								});
							}
						});
					}
				}
			}
		}).start();
	}
	
	/**
	 * Handles the app's own connectivity broadcasts. On reconnect, a tabs-pager host that never
	 * built an adapter is restarted; on disconnect, a toast is shown.
	 */
	BroadcastReceiver connectivityReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intentBR) {
			if(intentBR.getAction().equals("FROM_DISCONNECT_TO_CONNECT")) {
				if(adapters.size() == 0 && getActivity() instanceof StoreTabsPagerActivity) {
					recreateTabsPager();
				}
			}else if(intentBR.getAction().equals("FROM_CONNECT_TO_DISCONNECT")) {
				Toast.makeText(getActivity(), getString(R.string.noNetworkConnection), Toast.LENGTH_LONG).show();
			}
		}
	};
    
	/**
	 * Returns true whenever getActiveNetworkInfo is non-null; whether that network is actually
	 * connected is not checked.
	 */
	public static boolean isNetworkAvailable(Activity activity) {
	    ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}
	
    /**
     * Stores activity, view and this fragment in fields before anything else, because parsingData,
     * arcMenuSetting and the response handlers read them. It then starts the load, builds the
     * menus, sets their visibility and shows the offline overlay when there is no network.
     */
    @Override
    @SuppressLint({ "NewApi", "NewApi" })
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getSherlockActivity().supportInvalidateOptionsMenu();
        activity = getSherlockActivity();
        myView = getView();
        myfragment = this;
        if(GeneralSetting.provideDebugMode && !GeneralSetting.debugMode){
			GeneralSetting.debugMode = false;
        }
        
        // 1000 serves as the not-set marker: a missing preference or a stored value of exactly
        // 1000 falls back to GeneralSetting.autoRefreshTime.
        autoRefreshTime = PreferenceManager.getDefaultSharedPreferences(activity).getInt("auto_refresh_time", 1000);
        if(autoRefreshTime == 1000) {
        	autoRefreshTime = GeneralSetting.autoRefreshTime;
        }
    	
    	ListView listview = (ListView) myView.findViewById(R.id.list);
    	parsingData(listview);
    	
		arcMenuSetting();
		languageSelection();
    	
     // ArcMenu declaration //
		
		menu1 = (ArcMenu) getView().findViewById(R.id.arc_menu1);
    	menu2 = (ArcMenu) getView().findViewById(R.id.arc_menu2);
		// This overrides any visibility set earlier: the menus are hidden in
		// SherlockFragmentActivity-argument hosts and in StoreActivity, and shown everywhere else.
		if(getArguments().getBoolean("SherlockFragmentActivity", false) || getSherlockActivity() instanceof StoreActivity) {
    		menu1.setVisibility(View.GONE);
	    	menu2.setVisibility(View.GONE);
    	}else {
    		menu1.setVisibility(View.VISIBLE);
	    	menu2.setVisibility(View.VISIBLE);
    	}
		
		// offlineLayout belongs to the activity's layout, not the fragment's, so it is looked up
		// through the activity.
		if(OPDSFunction.isNetworkAvailable(activity)){
			activity.findViewById(R.id.offlineLayout).setVisibility(View.GONE);
		}else{
			activity.findViewById(R.id.offlineLayout).setVisibility(View.VISIBLE);
    	}

	}
    
    /**
     * Registers in onStart to pair with the unregister in onStop, so each start/stop cycle adds
     * and removes the receiver exactly once.
     */
    @Override
    public void onStart() {
    	super.onStart();
    	registerReceiver();
    }
    
    public void registerReceiver() {
    	final String[] filterAction = {
    			"FROM_DISCONNECT_TO_CONNECT",
    			"FROM_CONNECT_TO_DISCONNECT"};
		
    	IntentFilter filter = new IntentFilter();
    	for(String action: filterAction){
			filter.addAction(action);
		}
    	getActivity().registerReceiver(connectivityReceiver, filter);
    }

	/**
	 * When GeneralSetting.cacheOn is set, installs a 30 MiB (31,457,280 byte) HTTP response cache
	 * in the app cache directory. The platform class is used through reflection where it exists
	 * (API 14 and up), otherwise the bundled library version.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if(GeneralSetting.cacheOn){
			long httpCacheSize = 30*1024*1024;
		    try {
	            Class.forName("android.net.http.HttpResponseCache").getMethod("install", File.class, long.class)
	                    .invoke(null, getActivity().getCacheDir(), httpCacheSize);
	        } catch (Exception httpResponseCacheNotAvailable) {
	        	try {
	        		HttpResponseCache.install(getActivity().getCacheDir(), httpCacheSize);
	        	}catch (Exception ie) {
	        		Log.e("HttpResponseCache", "Fail to install", ie);
				}
	        }
		}
		
    	// Requires fragment arguments; the flag is false when the key is absent.
    	isFromStoreActivity = getArguments().getBoolean("is_from_store_activity");
	}
	
	/**
	 * Flushes the installed HTTP cache to disk, trying the platform cache first and the library
	 * cache next and ignoring every error, then stops each category adapter.
	 */
	@SuppressLint({ "NewApi", "NewApi" })
	@Override
	public void onStop() {
		super.onStop();
    	getActivity().unregisterReceiver(connectivityReceiver);
        try {
        	// On platforms without the class, this reflective lookup throws before the direct
        	// platform reference is reached, which sends control to the library fallback.
        	Class.forName("android.net.http.HttpResponseCache").getMethod("getInstalled").invoke(null);
            android.net.http.HttpResponseCache.getInstalled().flush();
        } catch (Exception ignored) {
        	try {
                HttpResponseCache.getInstalled().flush();
            } catch (Exception e) {
            }
        }
		
		for(int i = 0; adapters != null && i < adapters.size(); i++) {
			adapters.get(i).stop();
		}
	}
    
	/**
	 * Adds items only in a StoreTabsPagerActivity host with StoreTabsPagerActivity.store set: an
	 * about item that opens settings with request code 1000, a refresh item, and a search action
	 * view.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(getActivity() instanceof StoreTabsPagerActivity && StoreTabsPagerActivity.store){
		   	aboutUsItem = menu.add(getString(R.string.about_us))
		   	.setIcon(R.drawable.about)
		    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	
		        public boolean onMenuItemClick(MenuItem item) {
		        	startActivityForResult(new Intent(activity, SettingFragmentActivity.class), 1000);
		            return false;
		        }
		    });
		   	aboutUsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		   	
		   	refreshItem = menu.add(getString(R.string.refresh)).setIcon(R.drawable.ic_refresh)
		    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	
		        public boolean onMenuItemClick(MenuItem item) {
		        	// Clicks during a running load are ignored, so two loads never share
		        	// refreshValue.
		        	if(!refreshing){
		        		refresh(activity);
		        	}
		            return false;
		        }
		    });
		   	refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		   	
		   	//create the search view
	        searchView = new SearchView(getSherlockActivity().getSupportActionBar().getThemedContext());
	        searchView.setQueryHint(getString(R.string.searchForBook));
	        searchView.setIconified(true);
	        searchView.clearFocus();
	        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
	                 
	            	// Returns true only when a non-empty query has launched SearchFragmentActivity
	            	// with request code 4000; offline, a toast is shown and false returned.
	            	if(OPDSFunction.isNetworkAvailable(activity)){
	            		
	            		boolean entered = false;
	                 
	                 if (query != null && !query.equals("")) {
	            			Intent intent = new Intent(activity, SearchFragmentActivity.class);
	            			Bundle bundle = new Bundle();
	            			bundle.putString("query_string", query);
	            			intent.putExtras(bundle);
	            			activity.startActivityForResult(intent, 4000);
	            			entered = true;
	            		}
	                 
	            		return entered;
	            	}else{
	    	    		Toast.makeText(activity, activity.getString(R.string.networkFailure), Toast.LENGTH_SHORT).show();
	                }
	            	
	            	return false;
				}
	            
	            
	             @Override
	             public boolean onQueryTextChange(String newText) {
	            	 return false;
	             }
	         });
	        
	        menu.add(getString(R.string.search)).setIcon(R.drawable.abs__ic_search)
	                .setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

	        // Hide the soft keyboard if showing //
	        if(getSherlockActivity() != null){
		        InputMethodManager inputManager = (InputMethodManager) 
		                getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
	
		        if(getSherlockActivity().getCurrentFocus() != null){
		        	inputManager.hideSoftInputFromWindow(getSherlockActivity().getCurrentFocus().getWindowToken(), 
		                InputMethodManager.HIDE_NOT_ALWAYS);
		        }
	        }
		}
	}
	/**
	 * Runs after each supportInvalidateOptionsMenu. While refreshing it hides the refresh item and
	 * shows the progress spinner, otherwise the reverse, and it collapses the search view in both
	 * cases.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu){
		if (getActivity() instanceof StoreTabsPagerActivity && StoreTabsPagerActivity.store){
			if (refreshing){//progress bar
				if (refreshItem != null)
					refreshItem.setVisible(false);
		   		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		   	}else{
		   		if (refreshItem != null)
			   		refreshItem.setVisible(true);
		   		if (getSherlockActivity() != null)
			   		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		   	}
		   	
		   // collapse the search view
		   		if (searchView != null)
		   			searchView.setIconified(true);
		}
	}
	
	/**
	 * Starts a new StoreTabsPagerActivity and finishes the current one with no transition
	 * animation, so the screen appears to reload in place.
	 */
	public void recreateTabsPager() {
	    Intent intent = new Intent(getSherlockActivity(), StoreTabsPagerActivity.class);
		if(getActivity() != null) {
			getActivity().startActivity(intent);
		}
	    getSherlockActivity().finish();
	    getSherlockActivity().overridePendingTransition(0, 0);
	}

	/**
	 * Sets refreshing and redraws the menu. Offline, it shows the offline overlay, clears the flag
	 * and shows a toast; online, it restarts a tabs pager that never built any adapter, or
	 * otherwise reloads through parsingData.
	 */
	@SuppressLint({ "NewApi", "NewApi" })
	public void refresh(final Activity activity) {
		this.refreshing = true;
		((SherlockFragmentActivity) activity).supportInvalidateOptionsMenu();
		
		if (!OPDSFunction.isNetworkAvailable(activity)) {
	    	((LinearLayout)myView.findViewById(R.id.loadingLayout)).setVisibility(View.GONE);
    		activity.findViewById(R.id.offlineLayout).setVisibility(View.VISIBLE);
			refreshing = false;
			Toast.makeText(activity, getString(R.string.networkFailure), Toast.LENGTH_SHORT).show();
			((SherlockFragmentActivity) activity).supportInvalidateOptionsMenu();
		} else{
    		activity.findViewById(R.id.offlineLayout).setVisibility(View.GONE);
			if(adapters.size() == 0 && getActivity() instanceof StoreTabsPagerActivity) {
				recreateTabsPager();
			}else {
				final ListView listview = (ListView) myView.findViewById(R.id.list);
				parsingData(listview);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.storefront, container, false);
		return v;
	}

	/**
	 * Redraws the menu, checks for an automatic refresh, swaps the download receiver, resets the
	 * counter when idle, and then redraws the merge adapter of every storefront fragment held by
	 * StoreTabsPagerActivity.
	 */
	@Override
    public void onResume() {
        super.onResume();
        
        ((SherlockFragmentActivity) activity).supportInvalidateOptionsMenu();
    	determineRefresh();
    	// A new receiver is registered on every resume; the one of the last resume is removed
    	// first, so the shared list holds one per fragment and onDestroy removes it.
    	DownloadStatusReceiver.innoStoreFrontFragmentReceiver.remove(mReceiver);
    	mReceiver = new DownloadStatusReceiver(new Handler());
		mReceiver.setReceiver(this);
		DownloadStatusReceiver.innoStoreFrontFragmentReceiver.add(mReceiver);
		// The counter is reset only when no load is running, so responses still in flight from
		// before the pause reach the completion count.
		if(!refreshing)
			refreshValue = 0;
		for(int i=0;i<StoreTabsPagerActivity.storeFragmentObjects.size();i++){
			if(StoreTabsPagerActivity.storeFragmentObjects.get(i) != null){
				if(StoreTabsPagerActivity.storeFragmentObjects.get(i).adapters != null 
						&& StoreTabsPagerActivity.storeFragmentObjects.get(i).mergeAdapter != null){
					StoreTabsPagerActivity.storeFragmentObjects.get(i).mergeAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onPause() {
	    super.onPause();
	}
	
	/**
	 * Example: with autoRefreshTime 30, a last load 45 minutes ago and a network, the fragment
	 * refreshes; offline with a load 7 minutes ago, the tabs pager is recreated. Nothing happens
	 * before the first load has stamped a time.
	 */
	public void determineRefresh() {
        boolean networkOn = OPDSFunction.isNetworkAvailable(getActivity());
        String lastTime = getLastOnPauseTime();
        long timeDiff = 0;
        if(lastTime != null) {
	        timeDiff = getTimeDiffInMinute(lastTime);
	        
	        // refresh if time difference reaches the auto refresh time and network on //
	        if(timeDiff >= autoRefreshTime && networkOn) {
	        	refresh(getActivity());
	        // recreate tab pager if time difference is at least 5 minutes and network failure //
	        }else if(timeDiff >= 5 && !networkOn) {
	        	recreateTabsPager();
	        }
        }
	}
	
	public void setLastOnPauseTime() {
		lastOnPauseTime = getCurrentDateTime();
	}
	
	public String getLastOnPauseTime() {
		return lastOnPauseTime;
	}
	
	// Return current date and time in the format of yyyy-MM-dd HH:mm //
	public String getCurrentDateTime() {
		Date date = new Date(); 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateString = sdf.format(date);
		return dateString;
	}


	// paramater dateTime should be in the format of yyyy-MM-dd HH:mm //
	public long getTimeDiffInMinute(String dateTime){
		int year = Integer.parseInt(dateTime.split(" ")[0].split("-")[0]);
		int month = Integer.parseInt(dateTime.split(" ")[0].split("-")[1]);
		int day = Integer.parseInt(dateTime.split(" ")[0].split("-")[2]);
		int hour = Integer.parseInt(dateTime.split(" ")[1].split(":")[0]);
		int minute = Integer.parseInt(dateTime.split(" ")[1].split(":")[1]);
		
		Calendar lastTimeStamp = Calendar.getInstance();
		lastTimeStamp.set(Calendar.DATE, day);
		// Calendar months count from 0, so the parsed month is shifted down by one.
		lastTimeStamp.set(Calendar.MONTH, month-1);
		lastTimeStamp.set(Calendar.YEAR, year);
		lastTimeStamp.set(Calendar.HOUR_OF_DAY, hour);
		lastTimeStamp.set(Calendar.MINUTE, minute);
		Calendar today = Calendar.getInstance();
		long minDiff = (today.getTimeInMillis() - lastTimeStamp.getTimeInMillis())/(1000*60);
		
		return minDiff;
	}
	
	
    /**
     * Shows FacebookShareFragment as a dialog tagged "dialog"; a null manager does nothing.
     */
    public static void showFaceBookDialog(String share, FragmentManager fm) {
    	if(fm != null) {
	        FacebookShareFragment.newInstance(share).show(fm, "dialog");
    	}
    }
    
    /**
     * Sends a POST with no body on the calling thread and returns the response body decoded as
     * UTF-8; any exception yields null.
     */
    public static String post(String url){
    	String result = null;
        try {
            HttpPost request = new HttpPost(url);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response;

            response = client.execute(request);
            result = EntityUtils.toString(response.getEntity(), "UTF-8");

        } catch (Exception e) {
        } 
        return result;
    }
    
	/**
	 * Forwards every download status result, whatever its code, as message 1 to uiHandler, which
	 * redraws all adapters on its own looper.
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		Message msg = new Message();
		msg.what = 1;
		uiHandler.sendMessage(msg);
	}
}
