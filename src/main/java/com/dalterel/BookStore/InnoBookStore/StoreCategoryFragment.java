/*
 * Loads an OPDS feed from a link into a grid of categories and opens the next screen for a tapped
 * entry. refresh() starts an asynchronous parse. Its handler stores the feed in a field, sorts it,
 * notifies the adapter, which reads that field and shows nothing until it is set, and then
 * attaches the click listener. The refreshing flag is set for the length of each load, and
 * onPrepareOptionsMenu uses it to hide the refresh item and show the progress spinner. On resume,
 * determineRefresh compares the minute timestamp saved by the last refresh with the auto-refresh
 * setting to decide whether to reload or restart the tabs pager. A receiver registered from
 * onStart to onStop reacts to connectivity broadcasts.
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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalterel.Api.Api;
import com.dalterel.BookStore.Helper.CategoryListComparator;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.BookStore.OPDS.OPDSFeed;
import com.dalterel.BookStore.OPDS.OPDSResponseHandler;
import com.dalterel.InnoService.ConnectivityBroadcastReceiver;
import com.dalterel.InnoSetting.GeneralSetting;
import com.elletec.www.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class StoreCategoryFragment extends SherlockFragment{
	
	GridView gridView;
	DisplayImageOptions options;
	OPDSFeed feed;	
	ImageLoader imageLoader;
	MenuItem refreshItem;
	Activity activity;
	String link;
	
	/**
	 * This flag is true from the start of refresh() until the handler's onSuccess clears it. While
	 * it is true, the refresh item cannot start a second load.
	 */
	boolean refreshing = false;
	
	/**
	 * When this is "top_category", the adapter prefixes each title with its rank.
	 */
	String dataType;
	
	// Auto Refresh Time
	int autoRefreshTime;
	
	// TimeStamp
	String lastOnPauseTime;	
		
    public static StoreCategoryFragment newInstance(String opdslink) {
        return null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.categoryfragment, container, false);
                
        return v;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		imageLoader = ImageLoader.getInstance();
				
		activity = getActivity();
		
		// refresh runs here rather than in onCreateView because it needs getView() and the host
		// activity, and both exist by now. dataType is read only afterwards, but the adapter reads
		// it only while drawing rows, after this method returns.
		refresh(activity);
		
		dataType = this.getArguments().getString("OPDSType");
		
	}
	
	public void refresh(final Activity activity){
		
		// TimeStamp
		refreshing = true;
		
		// The timestamp is taken when the load starts, not when it finishes. determineRefresh
		// measures elapsed time from it.
		setLastOnPauseTime();
		
		((SherlockFragmentActivity)activity).invalidateOptionsMenu();
		
		gridView = (GridView) getView().findViewById(R.id.categoryList);

		// Image options are rebuilt on every refresh and cache images both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.build();
		
			// An OPDSLink extra on the host's intent takes precedence over the fragment arguments.
			// The arguments are used only when the intent carries no such extra.
			if(getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().getString("OPDSLink") != null){
				link = getActivity().getIntent().getExtras().getString("OPDSLink");
			} else {
				link = this.getArguments().getString("OPDSLink");
			}
			
			if(link != null){
				
				// The column count comes from the static screen size held by
				// StoreTabsPagerActivity, not from this device query. XLARGE or forced landscape
				// gives 3 columns; everything else gives 2.
				if( (StoreTabsPagerActivity.screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
						|| GeneralSetting.forceLandscape ){
					gridView.setNumColumns(3);
				} else {
					gridView.setNumColumns(2);
				}
				
				// The adapter is attached before any data arrives. getCount returns 0 while feed
				// is null.
				final CategoryFragmentAdapter adapter = new CategoryFragmentAdapter();
				
					gridView.setAdapter(adapter);
	
				OPDSResponseHandler handler = new OPDSResponseHandler(){
					@Override
					public void onSuccess(final OPDSFeed feed) {
						
						// The fragment field is replaced here, and the adapter reads rows from it.
						StoreCategoryFragment.this.feed = feed;
						
						//Sorting the Feed List
						Collections.sort(feed.list, new CategoryListComparator());
						
						// The grid is notified of every feed, an empty one too; with an empty feed
						// the spinner is left to onPrepareOptionsMenu.
						adapter.notifyDataSetChanged();
						// The spinner is cleared here only when the host is a
						// StoreCategoryActivity. Other hosts rely on onPrepareOptionsMenu after
						// refreshing is cleared below.
						if(feed.list.size() > 0){					
							if(getSherlockActivity() != null && getSherlockActivity() instanceof StoreCategoryActivity){
								getSherlockActivity()
										.setSupportProgressBarIndeterminateVisibility(false);
							}
						}
						
						// The listener is set again on each load, so it always indexes the latest
						// feed.
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The static connection flag is checked at tap time, not when the
								// listener was attached.
								if(ConnectivityBroadcastReceiver.connected){
									
									// open new activity if needed
									if(feed.list.get(position).type.equals("category")){
										// A "category" entry opens another StoreCategoryActivity,
										// which nests this screen. A "segment" entry opens
										// StoreActivity. Entries of any other type do nothing.
										Intent i = new Intent(getSherlockActivity(), 
						            			StoreCategoryActivity.class);					            	
										// Api.deviceFilter is appended here, as by every screen that
										// opens this one; the next screen's refresh uses the link as is.
										i.putExtra("OPDSLink", feed.list.get(position).link.href + Api.deviceFilter);
										if(getSherlockActivity() != null){
											getSherlockActivity().startActivity(i);
										}	
									} else if(feed.list.get(position).type.equals("segment")) {
										Intent i = new Intent(getSherlockActivity(), 
						            			StoreActivity.class);					            	
										i.putExtra("OPDSLink", feed.list.get(position).link.href + Api.deviceFilter);
										if(getSherlockActivity() != null){
											getSherlockActivity().startActivity(i);
										}
									}

								} else {
									Toast.makeText(getActivity(), "No network connection.", Toast.LENGTH_LONG).show();
								}
							}
						});
						
						 // Clearing the flag and then invalidating the menu lets
						 // onPrepareOptionsMenu show the refresh item again and hide the spinner.
						 refreshing = false;
						 ((SherlockFragmentActivity)activity).invalidateOptionsMenu();
										
					}
				};
				
				// The parse is asynchronous, so refresh returns before the handler runs.
				OPDSFeed.asyncParse(link, handler);
				
			}
				
	}
	
	/**
	 * getItem and getItemId return fixed values. getView inflates a fresh row on every call and
	 * reads straight from feed.
	 */
	public class CategoryFragmentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if(feed != null) {
				return feed.list.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout li = 
					(LinearLayout) View.inflate(getActivity(), R.layout.categoryfragment_view, null);
			
			ImageView img = (ImageView) li.findViewById(R.id.imageView);
			String imgUrl = feed.list.get(position).image;

			// When an entry has no image URL, the image view is removed from the layout instead of
			// showing a blank image.
			if (imgUrl != null) {					
				imageLoader.displayImage(imgUrl, img, options);
			} else { 
				img.setVisibility(View.GONE);
			}

			// Set title for each category	
			((TextView) li.findViewById(R.id.cat_title))
					.setText(feed.list.get(position).title);
			
			// The rank is the position plus one. For example, position 2 titled "History" shows as
			// "3. History".
			if("top_category".equals(dataType)){
				int ranking = position + 1;
				((TextView) li.findViewById(R.id.cat_title)).setText(ranking + ". " + feed.list.get(position).title);
			}
			
			return li;
		}
		
	};
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The refresh item is added only when StoreTabsPagerActivity.store is set.
		if(StoreTabsPagerActivity.store){
			refreshItem = menu.add(getString(R.string.refresh)) 
					.setIcon(R.drawable.ic_refresh)
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
	
					@Override
					public boolean onMenuItemClick(MenuItem arg0) {
						
						// Taps made while a load is running are ignored.
						if(!refreshing){
							refresh(activity);
						}
						
						return false;
					}
				});
			refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

	}	
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {		
		
			// While loading, the refresh item is hidden and the spinner is shown. Otherwise the
			// item is shown again and the spinner is hidden.
			if(refreshing && StoreTabsPagerActivity.store){
				if(refreshItem !=  null){
					refreshItem.setVisible(false);
				}
			getSherlockActivity()
					.setSupportProgressBarIndeterminateVisibility(true);
			} else {
				
				if(refreshItem != null && StoreTabsPagerActivity.store){
					refreshItem.setVisible(true);
				}
				
				if(getSherlockActivity() != null){
				getSherlockActivity()
						.setSupportProgressBarIndeterminateVisibility(false);
				}
			}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setHasOptionsMenu(true);
		 
		// Auto refresh time
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
		// 1000 marks "not set", whether it is the default or a stored value. For example, a stored
		// value of 1000 or a missing key both fall back to GeneralSetting.autoRefreshTime, while a
		// stored 30 is used as is.
		autoRefreshTime = sharedPref.getInt("auto_refresh_time", 1000);
		 
		 if(autoRefreshTime == 1000){
			 autoRefreshTime = GeneralSetting.autoRefreshTime;
		 }
	}

	
	public void recreateTabsPager(){
		// Starts StoreTabsPagerActivity, then finishes the host. Passing 0, 0 to
		// overridePendingTransition suppresses the switch animation.
		Intent i = new Intent(getSherlockActivity(), StoreTabsPagerActivity.class);
		
		if(getActivity() != null){
			getActivity().startActivity(i);
		}
	      getSherlockActivity().finish();
	      getSherlockActivity().overridePendingTransition(0, 0);
	}
	
	public void determineRefresh(){
		
		boolean networkState = OPDSFunction.isNetworkAvailable(getActivity());
		String lastTimeStamp = getLastOnPauseTime();
		
		// A null timestamp means no refresh has run yet. For example, with autoRefreshTime 20 and
		// a stamp 25 minutes old, the feed reloads if online; offline at 5 minutes or more, the
		// tabs pager is restarted; otherwise nothing happens.
		if(lastTimeStamp != null){
			long timeDiffInMin = getTimeDiffInMinute(lastTimeStamp);
			
			if(timeDiffInMin >= autoRefreshTime && networkState){
				refresh(activity);
			} else if(timeDiffInMin >= 5 && !networkState){	
				recreateTabsPager();
			}
		}
	}
	
	// TimeStamp Functions
	public void setLastOnPauseTime(){
		// The stamp has minute precision only, so elapsed time is counted in whole minutes.
		lastOnPauseTime = getCurrentDateTime();
	}
	
	public String getLastOnPauseTime(){
		return lastOnPauseTime;
	}
	
	public String getCurrentDateTime(){		
		Date d = new Date();
		// The formatter uses the default time zone, which matches the Calendar used when the stamp
		// is parsed back.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String timeStamp = sdf.format(d);
		return timeStamp;
	}
	
	@SuppressLint("SimpleDateFormat")
	public long getTimeDiffInMinute(String timeString){

			// Each field is parsed by splitting on the space, "-" and ":", so the string must
			// follow the "yyyy-MM-dd HH:mm" layout or parsing throws.
			int year = Integer.parseInt(timeString.split(" ")[0].split("-")[0]);
			int month = Integer.parseInt(timeString.split(" ")[0].split("-")[1]);
			int date = Integer.parseInt(timeString.split(" ")[0].split("-")[2]);
			
			int hour = Integer.parseInt(timeString.split(" ")[1].split(":")[0]);
			int min = Integer.parseInt(timeString.split(" ")[1].split(":")[1]);
			
			// Seconds and milliseconds are left at the current values. For example, stamp 10:15
			// read at 10:47:30 becomes 10:15:30, so the difference is exactly 32 minutes.
			Calendar lastTimeStamp = Calendar.getInstance();	
			lastTimeStamp.set(Calendar.DATE, date);
			// Calendar months are zero-based, so the parsed month is shifted down by one.
			lastTimeStamp.set(Calendar.MONTH, month-1);
			lastTimeStamp.set(Calendar.YEAR, year);
			
			lastTimeStamp.set(Calendar.HOUR_OF_DAY, hour);
			lastTimeStamp.set(Calendar.MINUTE, min);
			
			Calendar timeNow =  Calendar.getInstance();
			
			long lastMillis = lastTimeStamp.getTimeInMillis();
			long nowMillis = timeNow.getTimeInMillis();

			long diff = nowMillis - lastMillis;
			
			// Integer division by 60,000 ms truncates any partial minute.
			long minutes = diff / (60 * 1000);
			
			return minutes;
	}
	
	// Listen for connectivity changes
	public void registerReceiver() {

		// create the filter
		String[] filterAction = { "FROM_DISCONNECT_TO_CONNECT",
				"FROM_CONNECT_TO_DISCONNECT" };

		// The filter matches only these two custom actions, not system connectivity broadcasts.
		IntentFilter filter = new IntentFilter();

		for (String action : filterAction) {
			filter.addAction(action);
		}

		// register the receiver
		getActivity().registerReceiver(connectivityReceiver, filter);
	}

	/**
	 * On reconnect, the tabs pager is recreated only if the loaded feed is empty and the host is a
	 * StoreTabsPagerActivity. On disconnect, a toast is shown.
	 */
	BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					"FROM_DISCONNECT_TO_CONNECT")) {

				// Refresh Data if in the StoreTabsPagerActivity
				if (feed != null && feed.list != null && feed.list.size() == 0) {

					if (getActivity() instanceof StoreTabsPagerActivity) {
						recreateTabsPager();
					}
				}

				
			} else if (intent.getAction().equals(
					"FROM_CONNECT_TO_DISCONNECT")) {

				Toast.makeText(getActivity(), getString(R.string.noNetworkConnection), Toast.LENGTH_LONG)
						.show();
			}

		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop keeps the receiver paired with the visible
		// period of the fragment.
		registerReceiver();
	}

	@Override
	public void onStop() {
		super.onStop();

		getActivity().unregisterReceiver(connectivityReceiver);
	}


	@Override
	public void onResume() {
		super.onResume();		
		// The auto-refresh check runs on every resume, including the first one after
		// onActivityCreated has already started a load.
		determineRefresh();		
	}

	
}
