/*
 * Shows a category list and, for some entries, a store-front grid of books beneath it.
 * `onActivityCreated` picks the list URL from saved state, then the "url" argument, then the
 * navigation root. It runs `DownloadJSON_Nav`, and runs `SettingListView` when a "detailsUrl"
 * argument is present. `DownloadJSON_Nav` removes an entry titled "thisCategory" from `entryData`,
 * starts the grid with its link and binds `NavigationListAdapter`. In "resend" mode it hands off
 * to `LoadListTitleOnly` instead. Tapping a row builds the arguments for a new
 * `NavigationFragment` and swaps it in through the fragment manager's back stack. `entryData` is
 * the shared list that the tasks edit and the adapter reads.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalterel.Api.Api;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.BookStore.OPDS.OPDSBookObject;
import com.dalterel.InnoSetting.ViewSetting;
import com.elletec.www.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NavigationFragment extends SherlockFragment{

	NavigationListAdapter adapter;
	ArrayList<HashMap<String, Object>> entryData=new ArrayList<HashMap<String, Object>>();
	ListView listview;
	/**
	 * Static, so every instance shares it, and the latest `SettingListView` to finish replaces it.
	 */
	static StoreFrontListAdapter storeadapter;
	SettingListView settingListView;
	/**
	 * Set once a "thisCategory" entry has been found and removed. Row taps read it to decide on
	 * "resend".
	 */
	public boolean thisCategory=false;
	public boolean running=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.navigationlist, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listview = (ListView) getView().findViewById(R.id.detailslist);
		if(savedInstanceState!=null&&savedInstanceState.get("url")!=null){
			DownloadJSON_Nav downloadHTML=new DownloadJSON_Nav();
			downloadHTML.execute(savedInstanceState.get("url").toString());
		}
		else if(getArguments() != null&&getArguments().get("url")!=null) {
			DownloadJSON_Nav downloadHTML=new DownloadJSON_Nav();
			downloadHTML.execute(getArguments().get("url").toString());
		}
		else{
			DownloadJSON_Nav downloadHTML=new DownloadJSON_Nav();
			downloadHTML.execute(Api.navigationAPI+OPDSFunction.Tunelanguage(getActivity()));
		}
		if(getArguments() != null&&getArguments().get("detailsUrl")!=null){
			settingListView=new SettingListView();
			// Limit is `numberOfRowsInStore` times `numOfColumnInCategory`. For example, 2 rows
			// and 3 columns give "&limit=6".
			settingListView.execute(getArguments().get("detailsUrl").toString()+"&limit="+String.valueOf(ViewSetting.numberOfRowsInStore*ViewSetting.numOfColumnInCategory));
			running=true;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	
	/**
	 * The background step only records the link. `onPostExecute` builds the grid adapter over an
	 * empty book list, with a width of 70% of the display width. For example, a 1080-pixel-wide
	 * display gives 756.
	 */
	public class SettingListView extends AsyncTask<String, Integer, Long> {
		ArrayList<OPDSBookObject> bookObject=new ArrayList<OPDSBookObject>();
		ArrayList<String> bookLink=new ArrayList<String>();
		protected Long doInBackground(String... args0) {

			bookLink.add(args0[0]);
			return null;
		}

		protected void onPostExecute(Long result) {

			// Skipped once the fragment is detached, since the width comes from the `Activity`'s
			// window service.
			if(getActivity()!=null){
				storeadapter=new StoreFrontListAdapter(NavigationFragment.this, bookLink.get(0), bookObject, (int)(((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()*0.7f), ViewSetting.numOfColumnInCategory, ViewSetting.numOfColumnInCategory,ViewSetting.numberOfRowsInCategory,false,false,null);
				Log.e("listview","listview set");
				// Binds to `detailslist`, the grid, not to `navigationlist`, which holds the
				// category rows.
				listview.setAdapter(storeadapter);
				StoreFrontListAdapter.updateAdapter(storeadapter);
				
			}
		}
	}
	/**
	 * Ignores its URL argument and rebinds a new adapter over the current `entryData`.
	 */
	public class LoadListTitleOnly extends AsyncTask<String, Integer, Long> {


		protected Long doInBackground(String... args0) {

			return null;
		}

		protected void onPostExecute(Long result) {
			adapter=new NavigationListAdapter();

			for(int i=0;i< entryData.size();i++){
				// Every entry needs a "title" value, or `equals` is called on null and throws.
				if(entryData.get(i).get("title").equals("thisCategory")){
					thisCategory=true;
					// Only the first match is removed. The `break` also keeps the loop from
					// reading shifted indexes.
					entryData.remove(i);
					break;
				}
			}
			// The view is gone when the fragment was detached before the task finished.
			if(getView()==null){

				return;
			}
			ListView listview = (ListView) getView().findViewById(R.id.navigationlist);
			listview.setAdapter(adapter);
		}
	}
	public class DownloadJSON_Nav extends AsyncTask<String, Integer, Long> {
		String segmentlink;

		public DownloadJSON_Nav(){
			super();
		}
		protected Long doInBackground(String... arg0) {

			return null;
		}

		protected void onPostExecute(Long result) {
			// `getBoolean` returns false when "resend" is absent, so arguments without it take
			// this branch. The root list, which has no arguments, takes the last branch and never
			// scans for "thisCategory".
			if(getArguments() != null&&!getArguments().getBoolean("resend")){
				adapter = new NavigationListAdapter();
				for(int i=0;i< entryData.size();i++){
					if(entryData.get(i).get("title").equals("thisCategory")){
						settingListView=new SettingListView();
						settingListView.execute(entryData.get(i).get("link").toString());
						thisCategory=true;
						entryData.remove(i);
						break;
					}
				}
				if(NavigationFragment.this.getView()==null){

					return;
				}
				ListView listview = (ListView) getView().findViewById(R.id.navigationlist);
				listview.setAdapter(adapter);
			}
			else if(getArguments() != null&&getArguments().getBoolean("resend")){
				for(int i=0;i< entryData.size();i++){
					if(entryData.get(i).get("title").equals("thisCategory")){
						settingListView=new SettingListView();
						settingListView.execute(entryData.get(i).get("link").toString());
						thisCategory=true;
						entryData.remove(i);
						break;
					}
				}
				// With no "thisCategory" entry, or at most one entry left, the list reloads from
				// the parent URL in "listOnly". That URL is stored as "url" so later taps and
				// `LoadListTitleOnly` use it.
				if(!(thisCategory)||entryData.size()<=1){
					LoadListTitleOnly loadListHTML= new LoadListTitleOnly();
					loadListHTML.execute(getArguments().get("listOnly").toString());
					getArguments().putString("url",getArguments().getString("listOnly"));
				}
				else{
					LoadListTitleOnly loadListHTML= new LoadListTitleOnly();
					loadListHTML.execute(getArguments().get("url").toString());	
					
				}
			}
			else{
				adapter = new NavigationListAdapter();
				if(NavigationFragment.this.getView()==null){

					return;
				}
				ListView listview = (ListView) getView().findViewById(R.id.navigationlist);
				listview.setAdapter(adapter);
			}
		}
	}
	public class NavigationListAdapter extends BaseAdapter  {

		@Override
		public int getCount() {

			return entryData.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and does not reuse `convertView`.
			View lytContainer = View.inflate(getActivity(),R.layout.textview_fragment, null);
			((TextView)lytContainer.findViewById(R.id.nagivationTextView)).setText(entryData.get(position).get("title").toString());
			((TextView)lytContainer.findViewById(R.id.nagivationTextView)).setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {


					Bundle bundle = new Bundle();

					// Only the last "="-separated token counts. For example, a value ending in
					// "kind=acquisition" gives "acquisition".
					String[] typetoken=entryData.get(position).get("link_type").toString().split("=");
					if(typetoken[typetoken.length-1].equals("acquisition")){
						Log.e("","loadB");
						// A grid task still running is cancelled before this fragment is replaced.
						if(settingListView!=null){
							settingListView.cancel(true);
						}
						bundle.putBoolean("resend", false);
						// the root list, made without arguments, was loaded from the navigation root
						bundle.putString("url", getArguments() != null&&getArguments().get("url")!=null ? getArguments().get("url").toString() : Api.navigationAPI+OPDSFunction.Tunelanguage(getActivity()));
						bundle.putString("detailsUrl", entryData.get(position).get("link").toString());
						Fragment newFragment = Fragment.instantiate(getActivity(), NavigationFragment.class.getName(), bundle);

						FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
						// Gives this fragment's root view the id that the `replace` call below
						// targets.
						NavigationFragment.this.getView().setId(998101);
						getSherlockActivity().getSupportFragmentManager().popBackStack();
						ft.replace(998101, newFragment);
						ft.addToBackStack(null);
						ft.commit();
					}
					else{
						Log.e("","loadA");
						bundle.putString("url", entryData.get(position).get("link").toString());
						// "dalterel_sub_cat_count" must parse as an int, or `parseInt` throws. For
						// example, a count of "1" inside a "thisCategory" list with a back-stack
						// entry sets "resend", with the current URL as "listOnly".
						if(thisCategory&&getSherlockActivity().getSupportFragmentManager().getBackStackEntryCount()>=1&&Integer.parseInt(entryData.get(position).get("dalterel_sub_cat_count").toString())<=1){
							Log.e("resend","resend");
							bundle.putBoolean("resend", true);
							bundle.putString("listOnly", getArguments().get("url").toString());
						}
						else{
							bundle.putBoolean("resend", false);
						}

						Fragment newFragment = Fragment.instantiate(getActivity(), NavigationFragment.class.getName(), bundle);

						FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
						NavigationFragment.this.getView().setId(998101);
						Log.e("Dalterel", entryData.get(position).get("dalterel_sub_cat_count").toString());
						// Same test as above. The top back-stack entry is popped so the resend
						// list does not add another level.
						if(thisCategory&&getSherlockActivity().getSupportFragmentManager().getBackStackEntryCount()>=1&&Integer.parseInt(entryData.get(position).get("dalterel_sub_cat_count").toString())<=1){
							getSherlockActivity().getSupportFragmentManager().popBackStack();	
						}
						ft.replace(998101, newFragment);
						ft.addToBackStack(null);
						ft.commit();

					}
				}

			});

			return lytContainer;
		}
	}
}
