/*
 * Shows the downloaded and downloading books as a grid of covers, with a search box, an optional
 * list-view toggle and a refresh item in the action bar. Book data lives in the static
 * mAllBookshelfObjects holder: onActivityCreated loads it from the BookShelfInfo cache plus
 * DownloadService's pending downloads and hands it to ImageAdapter, whose filtered clone drives
 * the grid and the empty-search cover. The DownloadStatusReceiver registered in onCreate calls
 * onReceiveResult, which, when the last view was grid, clears the holder and swaps in a fresh
 * fragment so the next onActivityCreated reloads. delBook deletes a book folder on a worker
 * thread, then updates the list, preferences and every store-front adapter on the UI thread. The
 * static queryString outlives fragment replacement, so an active search is reapplied when the grid
 * is rebuilt.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.dalterel.Api.Api;
import com.dalterel.BookStore.Class.AllBookshelfObjects;
import com.dalterel.BookStore.Class.BookShelfInfo;
import com.dalterel.BookStore.Helper.InnoHelper;
import com.dalterel.BookStore.Helper.InnoStoreFunction;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.BookStore.OPDS.OPDSBookObject;
import com.dalterel.BookStore.OPDS.OPDSFeed;
import com.dalterel.InnoCustomView.InnoShelfGridView;
import com.dalterel.InnoCustomView.InnoShelfSearchView;
import com.dalterel.InnoService.DownloadService;
import com.dalterel.InnoService.DownloadStatusReceiver;
import com.dalterel.InnoSetting.GeneralSetting;
import com.elletec.www.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The lint suppression covers platform calls newer than the minimum SDK, such as
 * invalidateOptionsMenu in onResume.
 */
@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BookShelfFragment extends SherlockFragment implements DownloadStatusReceiver.Receiver{
	
	private final String tag = "InnoBookShelfFragment";
	ProgressDialog pd;
	public SherlockFragmentActivity activity;
	Handler mHandler = new Handler();
	/**
	 * Shared loader used by ImageAdapter for covers; onStop stops its pending tasks.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
    /**
     * The value stored under last_bookshelf_view; the getter's default and the setter both use it,
     * so this fragment only ever records grid.
     */
    public static final String isGrid = "grid";
    public ImageAdapter imageAdapter;
	/**
	 * Static so it outlives fragment instances and can be read by the static helpers; null means
	 * the next onActivityCreated rebuilds it from the cache.
	 */
	public static AllBookshelfObjects mAllBookshelfObjects;
	/**
	 * Active search text; null or empty means no filter, and it survives fragment replacement.
	 */
	public static String queryString;
	GridView bookGridView;
	InnoShelfSearchView searchView;
	public DialogFragment newFragment;
    public String packageName;
	
	/**
	 * The framework needs a public no-argument constructor to recreate the fragment.
	 */
	public BookShelfFragment(){}
	
	public static BookShelfFragment newInstance(){		
        return new BookShelfFragment();	
    } 
	

	/**
	 * Deletes the book whose package id matches: after the folder is removed off the UI thread, it
	 * drops the ribbon preference, removes the entry, rewrites the cache, reapplies any filter and
	 * refreshes the empty cover and the store-front adapters.
	 */
	public static void delBook(String packageId, final ProgressDialog pd, final Activity activity, final AbstractBookShelfListAdapter mAbstractBookShelfListAdapter, final View view){

		// The book's index is found by package id before the worker thread starts. The thread
		// later uses this index to delete the folder, and its UI runnable to clear the ribbon key
		// and remove the list entry, so the list must not change in between.
		int bookIndex = -1;
		for(int i=0; i < mAllBookshelfObjects.getBookObjectSize(); i++){
			if(mAllBookshelfObjects.getBookObjectArrayList().get(i).getBookPackageId().equals(packageId)){
				bookIndex = i;
				break;
			}
		}
		// With no matching book or no activity it returns before the progress dialog is shown.
		if(bookIndex == -1 || activity == null)	return;
		final int threadPosition = bookIndex;
		// The list is taken here, on the UI thread, because a download status update may clear the
		// static holder while the folder is deleted.
		final ArrayList<BookShelfInfo> books = mAllBookshelfObjects.getBookObjectArrayList();
		Thread deleteThread = new Thread(){
			public void run(){
					
                								// Posting the dialog lets it show on the UI thread,
                								// while the deletion below already runs on this
                								// thread.
                								activity.runOnUiThread(new Runnable(){

									public void run() {
										pd.setTitle(activity.getString(R.string.deletingBook));
										pd.setMessage(activity.getString(R.string.pleaseWait));
										pd.setCancelable(false);
										pd.show();
									}
									
								});
								
                                // Runs off the UI thread. The book list is changed afterwards in
                                // the UI runnable that follows, where the grid reads it.
                                InnoStoreFunction.deleteBookFolder("/Dalterel/" + activity.getPackageName(), threadPosition, books.size());
                                
								activity.runOnUiThread(new Runnable(){

									public void run() {
										SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(activity);
										SharedPreferences.Editor editor = setting.edit();
										// The ribbon key is read before the remove on the next
										// line, because afterwards threadPosition would name the
										// following book.
										editor.remove(books.get(threadPosition).getBookPackageId() + ".RedRibbon").commit();

										books.remove(threadPosition);
										// Rewriting the cache lets a rebuilt fragment read the
										// shortened list.
										BookShelfInfo.cacheBookShelfInfoArray(books, activity);
										// A holder cleared by a download status update is rebuilt
										// from that cache by the new shelf fragment.
										if(mAllBookshelfObjects != null)
											mAbstractBookShelfListAdapter.updateView();
										// The active query is run again so the filtered clone also
										// loses the deleted book.
										if(queryString != null && !queryString.equals(""))
											mAbstractBookShelfListAdapter.getFilter().filter(queryString);
										
										showHideEmptyBookshelf(view);
										
										// Every adapter of every store-front tab is told its data
										// changed, so those pages redraw after the shelf changes.
										for(int i=0; i<StoreTabsPagerActivity.storeFragmentObjects.size(); i++){
											StoreFrontFragment storeFrontFragment = StoreTabsPagerActivity.storeFragmentObjects.get(i);
											if(storeFrontFragment.adapters != null){
												for(int j=0; j<storeFrontFragment.adapters.size();j++){
													storeFrontFragment.adapters.get(j).notifyDataSetChanged();
												}
											}
										}
										if(pd != null && pd.isShowing())	pd.dismiss();
									}
								});
			}
		};
		deleteThread.start();
	}
	
	/**
	 * Puts the list fragment in the same container; mAllBookshelfObjects is left as is here.
	 */
	public void replaceBookShelfListFragment(){
		Fragment newFragmentObject = BookShelfListFragment.newInstance();
		((StoreTabsPagerActivity)activity).getSupportFragmentManager().beginTransaction().replace(R.id.bookShelfFragmentLayout, newFragmentObject).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}
	
	public void replaceBookShelfFragment(){

		// Clearing the holder first makes the new instance's onActivityCreated reload books from
		// the cache and downloads from DownloadService.downloadLinkListed.
		mAllBookshelfObjects = null;
		BookShelfFragment newFragmentObject = BookShelfFragment.newInstance();
		((StoreTabsPagerActivity)activity).getSupportFragmentManager().beginTransaction().replace(R.id.bookShelfFragmentLayout, newFragmentObject).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}
	
	public String getLastVisitBookshelfView() {
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
		// Falls back to grid when nothing has been stored yet.
		return setting.getString("last_bookshelf_view", isGrid);
	}
	
	/**
	 * Writes grid unconditionally; it runs in onCreate and onStop.
	 */
	public void setLastVisitBookshelfView(){
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());        		    		
    	SharedPreferences.Editor editor = setting.edit();
    	editor.putString("last_bookshelf_view", isGrid);
    	editor.commit();
	}
	

	public void gridViewSetAdapter(){
		if(mAllBookshelfObjects == null)
			mAllBookshelfObjects = AllBookshelfObjects.newInstance(mAllBookshelfObjects.getBookObjectArrayList(), mAllBookshelfObjects.getDownloadObjectArrayList());	
		// A new adapter is built on each call over the current holder, even when the grid view is
		// missing, since later callers use imageAdapter directly.
		imageAdapter = new ImageAdapter(getSherlockActivity(), bookGridView, mAllBookshelfObjects, getView());
		if(bookGridView != null){
			bookGridView.setAdapter(imageAdapter);
			// Turns off the overscroll glow only where the platform supports it.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				bookGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}
	
	
	
	 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Cached for listeners and runnables; onCreateOptionsMenu fills it if it runs first.
		activity = getSherlockActivity();
				
        // A holder left by an earlier instance is reused; only a null one is reloaded.
        if(mAllBookshelfObjects == null){ 
			mAllBookshelfObjects = AllBookshelfObjects.newInstance(null, DownloadService.downloadLinkListed);
			mAllBookshelfObjects.setBookObjectArrayList(BookShelfInfo.getBookShelfInfoFromCache(activity));
		}
		
		packageName = getSherlockActivity().getPackageName();	
		bookGridView = (GridView) getView().findViewById(R.id.GridView01);
		gridViewSetAdapter();
        
        // Reapplies the saved search so a rebuilt grid shows the same filtered result.
        if(queryString != null && !queryString.equals(""))
			imageAdapter.getFilter().filter(queryString);
        
        // Android filters publish results asynchronously, so the empty covers are checked after a
        // 500 ms delay, giving the filter time to finish.
        mHandler.postDelayed(new Runnable(){
        	@Override
        	public void run() {
        		showHideEmptySearchCover(getView(), imageAdapter.mAllBookshelfObjectsClone);
        		showHideEmptyBookshelf(getView());
        	}
        	
        }, 500);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		// Created here because the activity is attached by onCreate.
		pd = new ProgressDialog(getSherlockActivity());
        pd.setMessage("Loading...");
        
        setHasOptionsMenu(true);
        
        // Results are delivered on this fragment's handler; the static field is overwritten, so
        // only the newest shelf fragment's receiver stays registered there.
        DownloadStatusReceiver mReceiver = new DownloadStatusReceiver(new Handler());
        mReceiver.setReceiver(this);
        DownloadStatusReceiver.innoBookShelfFragmentReceiver = mReceiver;
        
        setLastVisitBookshelfView();
	}
	
	
	@Override
	@SuppressLint("NewApi")
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){

		if(activity == null) activity = getSherlockActivity();

		// Menu items are added only while the bookshelf tab is active and grid was the last view.
		if(StoreTabsPagerActivity.bookShelf && getLastVisitBookshelfView().equals(isGrid)){
			searchView = new InnoShelfSearchView(getSherlockActivity().getSupportActionBar().getThemedContext());
			searchView.setQueryHint(getString(R.string.searchForBook));

			// A saved query is put back and the view expanded so the search stays visible after
			// rebuilding.
			if(queryString != null){
				searchView.setQuery(queryString, false);
				searchView.setIconified(false);
				searchView.clearFocus();
				// clear focus from EditText widget so the keyboard is not opened
			}

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextChange(String newText) {
					// Emptying the text drops the query and reloads the holder from the cache and
					// current downloads, so the grid shows every book again; other text changes do
					// nothing until submitted.
					if(newText.equals("") || newText == null){
						//when deleting all search text, also reset bookshelf
						queryString = null;
						BookShelfInfo.clearBookShelfInfoFromCache(activity);
						mAllBookshelfObjects.setBookObjectArrayList(BookShelfInfo.getBookShelfInfoFromCache(activity));
						mAllBookshelfObjects.setDownloadObjectArrayList(DownloadService.downloadLinkListed);
						imageAdapter.updateView();

						showHideEmptySearchCover(getView(), imageAdapter.mAllBookshelfObjectsClone);
					}
					return true;
				}

				@Override
				public boolean onQueryTextSubmit(String queryString) {
					boolean returnValue = false;
					// An empty submit returns false, leaving it to the SearchView's default
					// handling.
					if(queryString != null && !queryString.equals("")){
						InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
						BookShelfFragment.queryString = queryString;
						imageAdapter.getFilter().filter(queryString);

						// Same 500 ms wait as in onActivityCreated, so the empty-search cover
						// reflects the filter's result.
						mHandler.postDelayed(new Runnable(){
							@Override
							public void run() {
								showHideEmptySearchCover(getView(), imageAdapter.mAllBookshelfObjectsClone);
							}

						}, 500);
						returnValue = true;
					}
					return returnValue;
				}
			});

			menu.add(getString(R.string.search))
		    .setIcon(R.drawable.search_selector)
		    .setActionView(searchView)
		    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

			// The list toggle appears only when the general setting enables it.
			if(GeneralSetting.bookshelfViewToggleEnabled){
				MenuItem listMenuItem = menu.add(getString(R.string.list))
						.setIcon(R.drawable.bookshelf_list_selector)
						.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								replaceBookShelfListFragment();
								return true;
							}
						});
				listMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			MenuItem refreshMenuItem = menu.add(getString(R.string.refresh))
					.setIcon(R.drawable.ic_refresh)
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							Toast.makeText(activity, activity.getString(R.string.refresh), Toast.LENGTH_SHORT).show();
							updateBookObjects(activity);
							return true;
						}
					});
			// On normal-size screens the refresh item moves to the overflow menu; larger screens
			// always show it.
			if(InnoHelper.getScreenSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL){
				refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}else{
				refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
	 				
	}
		
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bookshelflayout, container, false);
		return v;
	}


	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	    super.onPrepareOptionsMenu(menu);
	    // Forces a relayout of a search view holding a restored query.
	    if(queryString != null && searchView != null){
			searchView.forceLayout();
		}
	}
	
	@Override 
	public void onReceiveResult(int resultCode, Bundle resultData){
		try{
		
		if(getSherlockActivity() != null && getView() != null){
			if(getLastVisitBookshelfView().equals(isGrid)){
				replaceBookShelfFragment();
				
			}
		}
		
		// Runs against this fragment's current view; the replacement transaction above is
		// committed asynchronously.
		if(getView()!= null){
			showHideEmptyBookshelf(getView());
			showHideEmptySearchCover(getView(), imageAdapter.mAllBookshelfObjectsClone);
		}
		
		}catch(Exception e){
			
		}
		
	}


	@Override
	public void onResume() {
		super.onResume();
		
		// Redrawing makes the cells reread ribbon flags from preferences.
		if(imageAdapter != null)
			imageAdapter.notifyDataSetChanged();
		
		
		
		
		final SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(activity);
	     
	    // check if close book automatically open book detail dialog
	    if(setting.getBoolean("closeBookAndOpenBookDetail", false)){ 
	    	    	
	    	newFragment = null;
	    	// Opened with a null book; the detail is sent to it later by the background thread
	    	// below.
	    	newFragment = BookDetailDialogFragment.newInstance(null);
			newFragment.show(getSherlockActivity().getSupportFragmentManager(), "dialog"); 
			
	    	// reset notice
			SharedPreferences.Editor editor = setting.edit();
	    	editor.putBoolean("closeBookAndOpenBookDetail", false);
	    	editor.commit();
	    	
	    	// When passcode locking is enabled, a password dialog wraps the detail dialog if the
	    	// lock preference is set, and the screen switches to the store tab.
	    	if(GeneralSetting.parentControlPasscodeLock && getSherlockActivity().getSupportFragmentManager() != null){
	    		
	    		if(setting.getBoolean("kurioPasswordLock", false)){
	    			DialogFragment tempNewFragment = PassPasswordDialogFragment.newInstance(getSherlockActivity(), false, false, newFragment);
	    			tempNewFragment.show(getSherlockActivity().getSupportFragmentManager(), "dialog");
	    		}
		    	
		    	// These three static flags select the store tab; invalidateOptionsMenu then
		    	// rebuilds the menu, and onCreateOptionsMenu adds nothing because bookShelf is
		    	// false.
		    	StoreTabsPagerActivity.store = true;
	        	StoreTabsPagerActivity.bookShelf = false;
	        	StoreTabsPagerActivity.aboutUs = false;
	        	View customNav = getSherlockActivity().getSupportActionBar().getCustomView();
	    		((ImageView) customNav.findViewById(R.id.bookShelfBtnSelected)).setVisibility(View.INVISIBLE);
	    		((ImageView) customNav.findViewById(R.id.storeSelected)).setVisibility(View.VISIBLE);
	    		if((LinearLayout) getSherlockActivity().findViewById(R.id.viewPager) != null)
	    			((LinearLayout) getSherlockActivity().findViewById(R.id.viewPager)).setVisibility(View.VISIBLE);
	    		((LinearLayout) getSherlockActivity().findViewById(R.id.bookShelfFragmentLayout)).setVisibility(View.GONE);
	    		getSherlockActivity().invalidateOptionsMenu();
	    	}
				    	   	

	    	// The feed is fetched off the UI thread.
	    	new Thread(new Runnable(){

				@Override
				public void run() {
					ArrayList<OPDSBookObject> bookPackageBrowserObject = new ArrayList<OPDSBookObject>();
					// With no saved id or no network nothing is fetched; only the no-network case
					// dismisses the dialog and shows a toast, so an empty id with network leaves
					// the dialog open and empty.
					if(setting.getString("closeBookPackageID", "").equals("") || !OPDSFunction.isNetworkAvailable(activity))
	    			{
						if(!OPDSFunction.isNetworkAvailable(activity)){
							activity.runOnUiThread(new Runnable(){

								@Override
								public void run() {
									newFragment.dismiss();
									Toast.makeText(activity, getString(R.string.networkFailure), Toast.LENGTH_SHORT).show();
								}
								
							});
						}
						
	    			} 
	    			else{
	    				// The request URL is the saved package id placed between the Api lookup
	    				// prefix and the device filter.
	    				OPDSFeed feed = OPDSFunction.parseXml(Api.findingLinkByBookPackageId + setting.getString("closeBookPackageID", "") + Api.deviceFilter);
	    				if(feed != null){
	    					bookPackageBrowserObject = feed.bookObjects;
	    					if(bookPackageBrowserObject != null && bookPackageBrowserObject.size() > 0){
								// The first entry is stored in the dialog class's static field
								// before message 999 is sent, so the dialog's handler reads a
								// filled field.
								BookDetailDialogFragment.mOPDSBookObject = bookPackageBrowserObject.get(0);
								Message message = new Message();
								message.what = 999;
								((BookDetailDialogFragment) newFragment).uiHandler.sendMessage(message);
							}
	    				}	    				
					}
					
				}
	    		
	    	}).start();

		}
	}
	
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	
	
	@Override
	public void onStop(){
		
		// Pending image loads stop while the fragment is hidden, and the grid view is recorded
		// again.
		imageLoader.stop();		
		super.onStop();     
		setLastVisitBookshelfView();           
	}
	
	public void showDialog(OPDSBookObject bookObject){
		// Opens the detail dialog for the given book under the "dialog" tag.
		if(getSherlockActivity().getSupportFragmentManager() != null){
			DialogFragment newFragment = BookDetailDialogFragment.newInstance(bookObject);
			newFragment.show(getSherlockActivity().getSupportFragmentManager(), "dialog"); 
		}		
    }
	
	/**
	 * Shows the empty-bookshelf cover and hides the grid, or the list when the view has no grid,
	 * if the holder has zero objects; a null holder counts as non-empty.
	 */
	public static void showHideEmptyBookshelf(View mView){
		if(mView != null ){
			
			RelativeLayout emptyBookshelfCover = (RelativeLayout) mView.findViewById(R.id.emptyBookshelfCover);
			InnoShelfGridView myGridView = (InnoShelfGridView) mView.findViewById(R.id.GridView01);
			ListView bookShelfListView = (ListView) mView.findViewById(R.id.bookShelfListView);
			if(mView != null && emptyBookshelfCover != null){
				if(mAllBookshelfObjects != null && mAllBookshelfObjects.getAllObjectsSize() == 0){
					
					emptyBookshelfCover.setVisibility(View.VISIBLE);	
					if(myGridView != null)						
						myGridView.setVisibility(View.GONE);
					else if(bookShelfListView != null)
						bookShelfListView.setVisibility(View.GONE);
				}
				else{
					emptyBookshelfCover.setVisibility(View.GONE);	
					if(myGridView != null)
						myGridView.setVisibility(View.VISIBLE);
					else if(bookShelfListView != null)
						bookShelfListView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Same as showHideEmptyBookshelf but uses the empty-search cover and the filtered clone, so a
	 * search with no hits shows it; a null clone shows the grid.
	 */
	public static void showHideEmptySearchCover(View mView, AllBookshelfObjects clone){
		if(mView != null ){
			
			RelativeLayout emptyBookshelfCover = (RelativeLayout) mView.findViewById(R.id.emptySearchCover);
			InnoShelfGridView myGridView = (InnoShelfGridView) mView.findViewById(R.id.GridView01);
			ListView bookShelfListView = (ListView) mView.findViewById(R.id.bookShelfListView);
			if(emptyBookshelfCover != null){
				if(clone != null && clone.getAllObjectsSize() == 0){
					
					emptyBookshelfCover.setVisibility(View.VISIBLE);	
					if(myGridView != null)						
						myGridView.setVisibility(View.GONE);
					else if(bookShelfListView != null)
						bookShelfListView.setVisibility(View.GONE);
				}
				else{
					emptyBookshelfCover.setVisibility(View.GONE);	
					if(myGridView != null)
						myGridView.setVisibility(View.VISIBLE);
					else if(bookShelfListView != null)
						bookShelfListView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Without a mounted SD card only a toast is shown; otherwise the holder is reloaded, created
	 * empty first if null, and the grid and both covers refreshed.
	 */
	public void updateBookObjects(Context mContext){
		if(InnoStoreFunction.checkSDCard()){
			BookShelfInfo.clearBookShelfInfoFromCache(activity);
			if(mAllBookshelfObjects == null) mAllBookshelfObjects = new AllBookshelfObjects(null, null);
			mAllBookshelfObjects.setBookObjectArrayList(BookShelfInfo.getBookShelfInfoFromCache(mContext));
			mAllBookshelfObjects.setDownloadObjectArrayList(DownloadService.downloadLinkListed);
			imageAdapter.updateView();
			
			showHideEmptyBookshelf(getView());
			showHideEmptySearchCover(getView(), imageAdapter.mAllBookshelfObjectsClone);
		}else{
			Toast.makeText(activity, getString(R.string.sdCardMountError), Toast.LENGTH_SHORT).show();
		}
	}	
		
	/**
	 * Grid adapter whose cells come from the filtered clone: download entries first, then books.
	 */
	public class ImageAdapter extends AbstractBookShelfListAdapter{
		
		SharedPreferences setting;
		
		public ImageAdapter(Activity activity, AbsListView listview,
				AllBookshelfObjects mAllBookshelfObjects, View view) {
			
			super(activity, listview, mAllBookshelfObjects, view);
			setting = PreferenceManager.getDefaultSharedPreferences(activity);
		}
		 
		/**
		 * Caches a cell's child views in its tag so recycled cells skip findViewById.
		 */
		class ViewHolder{
			
			public ProgressBar progressBar;
			public ImageView bookCover;
			public View newBookRibbon;
			public View sampleBookRibbon;

		}

		@Override
         public View getView(int position, View convertView, ViewGroup parent){

			ViewHolder holder;
			
			if(convertView == null){
				convertView = BookShelfFragment.this.getSherlockActivity().getLayoutInflater().inflate(R.layout.grid_bookshelf, null);
				holder = new ViewHolder();
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				holder.bookCover = (ImageView) convertView.findViewById(R.id.bookCover);
				holder.sampleBookRibbon = convertView.findViewById(R.id.blueBibbonLayout);
				holder.newBookRibbon = convertView.findViewById(R.id.redBibbonLayout);
				convertView.setTag(holder);
			}else{
				// A recycled cell may have shown another book, so ribbons, progress bar and
				// transparency are reset before drawing.
				holder = (ViewHolder) convertView.getTag();
				holder.sampleBookRibbon.setVisibility(View.GONE);
				holder.newBookRibbon.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.bookCover.setAlpha(255);
			}

			// Used as the index into whichever list the branch below selects.
			int relativePosition = getRelativePosition(position);
			
			//book objects
			 ArrayList<BookShelfInfo> bookObjects = mAllBookshelfObjectsClone.getBookObjectArrayList();
			 //download objects
			 ArrayList<BookShelfInfo> downloadingObjects = mAllBookshelfObjectsClone.getDownloadObjectArrayList();
						 
			// With two downloads, positions 0 and 1 draw downloads and position 2 onward draws
			// books; a download shows the progress bar and its remote cover at alpha 102 of 255.
			if(position < downloadingObjects.size()){
				holder.progressBar.setVisibility(View.VISIBLE);
				imageLoader.displayImage(downloadingObjects.get(relativePosition).getFrontCoverImage().toString(), holder.bookCover, options);
				holder.bookCover.setAlpha(102);
			}
			else{
			
				// Local covers load through a file URI; a null or blank path falls back to the
				// placeholder image.
				if(bookObjects.get(relativePosition).getFrontCoverImage()!= null && bookObjects.get(relativePosition).getFrontCoverImage().trim().length() != 0)
					imageLoader.displayImage("file://" + bookObjects.get(relativePosition).getFrontCoverImage(), holder.bookCover, options);
				else
					holder.bookCover.setImageResource(R.drawable.book_sample2);

				String bookPackageId = bookObjects.get(relativePosition).getBookPackageId();
				// Ids containing ".sample", ignoring case, get the sample ribbon and have their
				// new-book flag stored as false.
				if(bookPackageId.toLowerCase(Locale.ENGLISH).contains(".sample")){
					setting.edit().putBoolean(bookPackageId + ".RedRibbon", false).commit();
					holder.sampleBookRibbon.setVisibility(View.VISIBLE);
				}else{
					// The flag defaults to true, so a book shows the new ribbon until its flag is
					// set to false.
					boolean showNewBookRibbon = setting.getBoolean(bookPackageId + ".RedRibbon", true);
					if(showNewBookRibbon == true){
						holder.newBookRibbon.setVisibility(View.VISIBLE);
					}
				}
			
			}
			
			return convertView;
		}

	}
}
