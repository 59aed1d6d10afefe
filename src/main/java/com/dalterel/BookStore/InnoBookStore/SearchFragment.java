/*
 * Runs a book search against the store's catalog feed and shows the results as rows of books in a
 * list. On first display, onActivityCreated checks the network and the query, builds a search URL
 * from the Base64 of the UTF-8 query, and starts SettingListView, which parses the feed off the
 * main thread and then, in onPostExecute, installs a new adapter and hides the loading layout. The
 * adapter, list, root view and fragment are kept in static fields so the task and other classes
 * reach the current screen. Download status results arrive through onReceiveResult and refresh the
 * adapter via uiHandler. Submitting a new query from the action-bar SearchView pushes a fresh
 * SearchFragment onto the back stack.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.dalterel.Api.Api;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.BookStore.OPDS.OPDSBookObject;
import com.dalterel.BookStore.OPDS.OPDSFeed;
import com.dalterel.InnoService.DownloadStatusReceiver;
import com.dalterel.InnoSetting.ViewSetting;
import com.elletec.www.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import net.robotmedia.billing.utils.Base64;

@SuppressLint("NewApi") public class SearchFragment extends SherlockFragment implements DownloadStatusReceiver.Receiver {

	SettingListView settingListView;
	/**
	 * Static, so SettingListView.onPostExecute and uiHandler reach the adapter of the latest
	 * search screen; each new fragment view or finished load overwrites it.
	 */
	public static StoreFrontListAdapter storeadapter;
	ArrayList<HashMap<String, Object>> entryData = new ArrayList<HashMap<String, Object>>();
	public static ListView listview = null;
	public static View myview;
	Activity activity;
	public static Fragment fragment;
	public boolean thisCategory = false;
	public String queryString;
	public boolean running = false;
	/**
	 * Books from the last search; the background task replaces it, and every adapter built in this
	 * fragment is given it, so a view rebuilt after returning from the back stack shows the same
	 * books without a new fetch.
	 */
	ArrayList<OPDSBookObject> bookObject = new ArrayList<OPDSBookObject>();
	LinearLayout linearLayout;
	public int listViewScrollState = 0;
	/**
	 * Cleared when a new query is submitted from this screen, so when the user comes back here
	 * onActivityCreated skips the network load and reuses bookObject.
	 */
	boolean firstVisit = true;
	
	/**
	 * queryString is kept in the arguments as well, so onCreate has it again when the system
	 * recreates the fragment itself.
	 */
	public static Fragment newInstance(String queryString) {
		SearchFragment f = new SearchFragment();
		f.queryString = queryString; 
		Bundle args = new Bundle();
		args.putString("queryString", queryString);
		f.setArguments(args);
		return f;
	}
	
	public SettingListView getSettingListView() {
		return new SettingListView();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		queryString = getArguments().getString("queryString");
		// The receiver's Handler is created here on the main thread, and storing it in the static
		// slot lets code reading DownloadStatusReceiver.searchFragmentReceiver reach this newest
		// fragment.
		DownloadStatusReceiver mReceiver = new DownloadStatusReceiver(new Handler());
		mReceiver.setReceiver(this);
		DownloadStatusReceiver.searchFragmentReceiver = mReceiver;
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Null if the fragment stops before any adapter exists, for example when there was no
		// network or the query was empty.
		if (storeadapter != null) {
			storeadapter.stop();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mview = inflater.inflate(R.layout.searchlist, container, false);
		return mview;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		activity = getSherlockActivity();
		boolean connect = OPDSFunction.isNetworkAvailable(getActivity());
		// With no network or an empty query only a toast is shown; no header, adapter or load is
		// set up.
		if (!connect) {
			Toast.makeText(getActivity(), getString(R.string.networkFailure), Toast.LENGTH_SHORT).show();
		} else if (queryString.equals("")) {
			Toast.makeText(getSherlockActivity(), getString(R.string.inputSearchContent), Toast.LENGTH_SHORT).show();
		} else {
			if (firstVisit) {
				getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
				LinearLayout loadingLayout = (LinearLayout) getView().findViewById(R.id.loadingLayoutSearch);
				loadingLayout.setVisibility(View.VISIBLE);


				byte[] utf;
				try {
					utf = queryString.getBytes("UTF8");
				} catch (UnsupportedEncodingException e) {
					utf = null;
					e.printStackTrace();
				}

				// The query is sent Base64 encoded with '=' and '+' swapped for URL-safe characters
				String searchLink = Api.searchAPI + Base64.encode(utf).replace("=", "_").replace("+", "-") + "&limit=" + String.valueOf(ViewSetting.numOfColumnInSearch * ViewSetting.numberOfRowsInSearch + Api.deviceFilter);
				// The list stays hidden behind the loading layout until onPostExecute makes it
				// visible.
				getView().findViewById(R.id.searchdetailslist).setVisibility(View.GONE);
				SettingListView settingListView = new SettingListView();
				// onPostExecute runs on the main thread after this method returns, so the static
				// listview, myview and fragment assigned below are already set when the task uses
				// them.
				settingListView.execute(searchLink);

			}
			
			ArrayList<String> bookLink = new ArrayList<String>();
	
			myview = getView();
	
			
			listview = (ListView) getView().findViewById(R.id.searchdetailslist);
	
			linearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.search_headershelf, null);
			
			linearLayout.setClickable(false);
			linearLayout.setEnabled(false);
			
			fragment = this;
			
			// The header is added only once per ListView; the adapter built here shows the current
			// bookObject until onPostExecute replaces it.
			if (listview.getHeaderViewsCount() <= 0) {
				
				listview.addHeaderView(linearLayout);
				listview.setHeaderDividersEnabled(false);
				
				String firstLink = null;
				if (bookLink.size() > 0) {
					firstLink = bookLink.get(0);
				}
			
				storeadapter = new StoreFrontListAdapter(this, firstLink, bookObject, ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getWidth(), ViewSetting.numOfColumnInSearch, ViewSetting.numOfColumnInSearch, ViewSetting.numberOfRowsInSearch, true, false, null);
				listview.setAdapter(storeadapter);
				// Position 0 is the header, so this selects the first book row.
				listview.setSelection(1);

			}
		}
		
	}

	
	/**
	 * Moves refresh requests onto the main looper, since the fragments shown here are created from
	 * activity and menu callbacks on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (storeadapter != null) {
				storeadapter.notifyDataSetChanged();
			}
		}
	};
	
	
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		Message message = new Message();
		message.what = 1;
		uiHandler.sendMessage(message);
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The search box is only added when StoreTabsPagerActivity.store is true.
		if(StoreTabsPagerActivity.store){
			searchView = new SearchView(getSherlockActivity().getSupportActionBar().getThemedContext());
			searchView.setQueryHint(getString(R.string.searchForBook));
			searchView.setIconified(false);
			searchView.setQuery(queryString, false);
			// Shows the current query in the expanded box without raising the keyboard.
			searchView.clearFocus();
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextChange(String newText) {
					return false;
				}
				
				@Override
				public boolean onQueryTextSubmit(String query) {

					boolean connect = OPDSFunction.isNetworkAvailable(activity);
					if 	(!connect)
						Toast.makeText(activity, activity.getString(R.string.networkFailure), Toast.LENGTH_SHORT).show();
					else {
						// An empty query starts no search.
						if(query == null || query.equals("")) {
							return false;
						} else {
							InputMethodManager imm = (InputMethodManager)getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
							// Marks this fragment so that returning to it from the back stack does
							// not reload the feed.
							firstVisit = false;
							Fragment searchFragment = SearchFragment.newInstance(query);
							// Added to the back stack so Back returns to the previous results.
							getSherlockActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, searchFragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
							return true;
						}
					}
					return false;
				}
			});	
			menu.add(getString(R.string.search))
				.setIcon(R.drawable.abs__ic_search)
				.setActionView(searchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}
	
	public SearchView searchView;
	/**
	 * Fetches and parses one feed URL in doInBackground, then installs the results on the main
	 * thread in onPostExecute.
	 */
	public class SettingListView extends AsyncTask<String, Integer, Long> {
		ArrayList<String> bookLink = new ArrayList<String>();
		
		
		@Override
        protected Long doInBackground(String... urls) {
			
			OPDSFeed opdsFeed = OPDSFunction.parseXml(urls[0]);
			if (opdsFeed != null) {
				// On success bookLink gets the URL, which onPostExecute uses as the signal to
				// build the adapter; on failure bookObject becomes an empty list and bookLink
				// stays empty, so the loading layout stays visible.
				bookObject = opdsFeed.bookObjects;
				bookLink.add(urls[0]);
			} else {
				bookObject = null;
				bookObject = new ArrayList<OPDSBookObject>();
			}
			return null;
		}
		
		
		protected void onPostExecute(Long result) {
			// Skips all UI work if the fragment has left its activity while the feed was loading.
			if (fragment.getActivity() !=null) {
				if (bookLink != null ) {
					if (bookLink.size() > 0) {

						storeadapter = new StoreFrontListAdapter(fragment, bookLink.get(0), bookObject, ((WindowManager) fragment.getActivity().getSystemService(Context.WINDOW_SERVICE))
								.getDefaultDisplay().getWidth(), ViewSetting.numOfColumnInSearch, ViewSetting.numOfColumnInSearch, ViewSetting.numberOfRowsInSearch, true, false, null);
						listview.setAdapter(storeadapter);
						listview.setSelection(1);
						StoreFrontListAdapter.updateAdapter(storeadapter);
				
						myview.findViewById(R.id.searchdetailslist).setVisibility(View.VISIBLE);
						LinearLayout loadingLayout = (LinearLayout) myview.findViewById(R.id.loadingLayoutSearch);
						loadingLayout.setVisibility(View.GONE);
						
						fragment.getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
					}
				} 
			}
				
		}
	}
	
	
	
	
	
}
