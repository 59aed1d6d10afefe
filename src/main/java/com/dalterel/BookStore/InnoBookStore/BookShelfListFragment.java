/*
 * Shows the bookshelf as a list: books still downloading come first, dimmed and with a spinner,
 * followed by downloaded books with publisher, description and reading progress. Book and download
 * data live in the static BookShelfFragment.mAllBookshelfObjects, which onActivityCreated fills
 * from the BookShelfInfo cache and DownloadService.downloadLinkListed when it is null, then hands
 * to BookShelfListAdapter. The action-bar search filters that adapter and keeps the query in
 * BookShelfFragment.queryString, so the query survives fragment replacement. Download status
 * results arrive in onReceiveResult, which rebuilds the list by swapping in a fresh instance of
 * this fragment.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.dalterel.BookStore.Class.AllBookshelfObjects;
import com.dalterel.BookStore.Class.BookShelfInfo;
import com.dalterel.BookStore.Helper.InnoHelper;
import com.dalterel.InnoCustomView.InnoShelfSearchView;
import com.dalterel.InnoService.DownloadService;
import com.dalterel.InnoService.DownloadStatusReceiver;
import com.dalterel.InnoSetting.GeneralSetting;
import com.elletec.www.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class BookShelfListFragment extends SherlockFragment implements DownloadStatusReceiver.Receiver
{
	private final String tag = "InnoBookShelfListFragment";
	/**
	 * Preference value written by setLastVisitBookshelfView; the menu and onReceiveResult only act
	 * when the stored value equals it.
	 */
	public static final String isList = "list";
	/**
	 * Posts the delayed empty-cover checks that must wait for asynchronous filtering to finish.
	 */
	Handler mHandler = new Handler();
	ProgressDialog pd;
	ListView bookshelfListView;
	InnoShelfSearchView searchView;	
	BookShelfListAdapter mBookShelfListAdapter;
	/**
	 * Assigned in onActivityCreated, so it is null before then; the search listener and both
	 * replace methods depend on it.
	 */
	SherlockFragmentActivity activity;
	String packageName;
	
	/**
	 * Takes no arguments; all state comes from static fields and preferences.
	 */
	public static BookShelfListFragment newInstance()
	{
		BookShelfListFragment mInnoBookShelfListFragment = new BookShelfListFragment();
		
		return mInnoBookShelfListFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		pd = new ProgressDialog(getSherlockActivity());
		
		setHasOptionsMenu(true);	
		// The receiver goes into a static slot on DownloadStatusReceiver, so each new instance
		// overwrites the previous one and only the newest fragment gets onReceiveResult calls.
		DownloadStatusReceiver mReceiver = new DownloadStatusReceiver(new Handler());			
		mReceiver.setReceiver(this);
		DownloadStatusReceiver.innoBookShelfListFragmentReceiver = mReceiver;
		
		// Records "list" as the last bookshelf view at creation, so later checks of
		// getLastVisitBookshelfView see this fragment's mode.
		setLastVisitBookshelfView();
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.bookshelf_list, container , false);
		
		return view;
	}
	
	public String getLastVisitBookshelfView()
	{
		
		// Returns "grid" when the preference was never written.
		return PreferenceManager.getDefaultSharedPreferences(getSherlockActivity()).getString("last_bookshelf_view", "grid");
	}
	
	public void setLastVisitBookshelfView()
	{
		PreferenceManager.getDefaultSharedPreferences(getSherlockActivity()).edit().putString("last_bookshelf_view", isList).commit();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		
		// The menu is built only when the bookshelf tab flag is set and the list view is the last
		// one visited; otherwise this fragment adds no items.
		if(StoreTabsPagerActivity.bookShelf && getLastVisitBookshelfView().equals(isList))
		{
			searchView = new InnoShelfSearchView(getSherlockActivity().getSupportActionBar().getThemedContext());
			searchView.setQueryHint(getString(R.string.searchForBook));
			
			// Restores a query kept from an earlier instance; expanding the view shows the text,
			// and clearing focus keeps it from taking input focus.
			if(BookShelfFragment.queryString != null)
			{
				searchView.setQuery(BookShelfFragment.queryString, false);
				searchView.setIconified(false);
				searchView.clearFocus();
			}
			
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() 
			{				
				@Override
				public boolean onQueryTextSubmit(String queryString) 
				{					
					boolean returnValue = false;
					
					// An empty or null submission is ignored and returns false, leaving the
					// current filter in place.
					if(queryString == null || queryString.equals(""))
					{						
					}
					else
					{					
						/**
						 *  Hide soft keyboard
						 */						
						InputMethodManager imm = (InputMethodManager)activity.getSystemService(
							      Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
						
						BookShelfFragment.queryString = queryString;
												
						// Filter.filter runs asynchronously, which is why the empty-search cover
						// is checked after a 500 ms delay rather than right away.
						mBookShelfListAdapter.getFilter().filter(queryString);
						
						mHandler.postDelayed(new Runnable()
						{
							
							@Override
							public void run() 
							{
								BookShelfFragment.showHideEmptySearchCover(getView(), mBookShelfListAdapter.mAllBookshelfObjectsClone);
							}
						}, 500);
						
						returnValue = true;
					}
					
					return returnValue;
				}
				
				@Override
				public boolean onQueryTextChange(String newText) 
				{					
					
					// Clearing the query restores the full list: queryString is reset, the book
					// list is reloaded from the cache, the current download list is reattached,
					// and the adapter refreshes before the cover is rechecked.
					if(newText == null || newText.equals(""))
					{
						BookShelfFragment.queryString = null;					
						
						BookShelfInfo.clearBookShelfInfoFromCache(activity);
						BookShelfFragment.mAllBookshelfObjects.setBookObjectArrayList(BookShelfInfo.getBookShelfInfoFromCache(getSherlockActivity()));
						BookShelfFragment.mAllBookshelfObjects.setDownloadObjectArrayList(DownloadService.downloadLinkListed);
						mBookShelfListAdapter.updateView();
						
						BookShelfFragment.showHideEmptySearchCover(getView(), mBookShelfListAdapter.mAllBookshelfObjectsClone);
					}			
					
					// Returns true for every text change; only the empty case does any work.
					return true;
				}
			});
		
			menu.add(getString(R.string.search))
									.setIcon(R.drawable.search_selector)
									.setActionView(searchView)
									.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
			// The grid toggle only appears when the setting allows it; tapping it replaces this
			// fragment with BookShelfFragment without a back-stack entry.
			if(GeneralSetting.bookshelfViewToggleEnabled)
			{			
				MenuItem gridMenuItem = menu.add(getString(R.string.list))
							.setIcon(R.drawable.bookshelf_grid_selector)
							.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() 
							{			
								@Override
								public boolean onMenuItemClick(MenuItem item) 
								{
									replaceBookShelfFragment();						
									return true;
								}
							});
				gridMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			
			
			// Refresh rebuilds this fragment through replaceBookShelfListFragment, which nulls the
			// shared data so the new instance reloads it.
			MenuItem refreshMenuItem = menu.add(getString(R.string.refresh))
					.setIcon(R.drawable.ic_refresh)
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() 
					{			
						@Override
						public boolean onMenuItemClick(MenuItem item) 
						{						
							replaceBookShelfListFragment();
							
							return true;
						}
					});
			
			/**
			 * Phone size
			 */
			if(InnoHelper.getScreenSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			{	
				refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
			else
			{
				refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}	
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) 
	{
		super.onPrepareOptionsMenu(menu);
		
		/**
		 *  Keep the search string in the space
		 */	
		if(BookShelfFragment.queryString != null)
		{
			if(searchView != null)
			{
				searchView.forceLayout();
			}			
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{		
		super.onActivityCreated(savedInstanceState);
		
		activity = getSherlockActivity();
		packageName = activity.getPackageName();
		
		// Null on first use or after replaceBookShelfListFragment; the cache is cleared before it
		// is read back, so the list reflects the current stored books.
		if(BookShelfFragment.mAllBookshelfObjects == null)
		{			
			BookShelfInfo.clearBookShelfInfoFromCache(activity);
			BookShelfFragment.mAllBookshelfObjects = AllBookshelfObjects.newInstance(null, DownloadService.downloadLinkListed);
			BookShelfFragment.mAllBookshelfObjects.setBookObjectArrayList(BookShelfInfo.getBookShelfInfoFromCache(getSherlockActivity()));	
			BookShelfFragment.mAllBookshelfObjects.setDownloadObjectArrayList(DownloadService.downloadLinkListed);
		}
		
		
		// getView is non-null here because onCreateView always returns the inflated layout.
		bookshelfListView = (ListView)(getView()).findViewById(R.id.bookShelfListView);
		
		// The adapter has to exist before the stored query is reapplied below.
		listViewSetAdapter();		
		
		if(BookShelfFragment.queryString != null)
		{
			// A stored non-empty query is applied again, so a refreshed or recreated list stays
			// filtered.
			if(!BookShelfFragment.queryString.equals(""))
			{
				mBookShelfListAdapter.getFilter().filter(BookShelfFragment.queryString);
			}
		}

		/**
		 *  Let the onCreateOptionsMenu function refresh
		 */
		activity.invalidateOptionsMenu();
		
		// Delayed for the same reason as in onQueryTextSubmit: the cover checks have to run after
		// the asynchronous filter has updated the adapter's clone.
		mHandler.postDelayed(new Runnable()
		{
			
			@Override
			public void run() 
			{
				BookShelfFragment.showHideEmptySearchCover(getView(), mBookShelfListAdapter.mAllBookshelfObjectsClone);
				BookShelfFragment.showHideEmptyBookshelf(getView());
			}
		}, 500);
	}
	
	public void listViewSetAdapter()
	{
		
		if(BookShelfFragment.mAllBookshelfObjects == null)
		{
			BookShelfFragment.mAllBookshelfObjects = AllBookshelfObjects.newInstance(BookShelfFragment.mAllBookshelfObjects.getBookObjectArrayList(), BookShelfFragment.mAllBookshelfObjects.getDownloadObjectArrayList());
		}
		
		
		// The adapter receives the shared AllBookshelfObjects instance, not a copy made here, so
		// later changes to the static field's lists can reach it.
		mBookShelfListAdapter = new BookShelfListAdapter(activity, bookshelfListView, BookShelfFragment.mAllBookshelfObjects, getView());
		
		if(bookshelfListView != null)
		{
			
			bookshelfListView.setAdapter(mBookShelfListAdapter);
			
			bookshelfListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}
	
	/**
	 * The result code and data are not inspected; any download status update triggers the same
	 * refresh.
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) 
	{
		
		try
		{
			// Replacing needs an attached activity and a created view, and it is done only while
			// the list is the last-visited view.
			if(getSherlockActivity() != null && getView() != null)
			{
				if(getLastVisitBookshelfView().equals(isList))
				{
					replaceBookShelfListFragment();
				}
			}	
			
			View fragmentView = getView();
			
			// The covers are updated on this instance even after a replacement has been committed,
			// as long as its view still exists.
			if(fragmentView != null)
			{
			BookShelfFragment.showHideEmptyBookshelf(getView());
			BookShelfFragment.showHideEmptySearchCover(getView(), mBookShelfListAdapter.mAllBookshelfObjectsClone);
			}		
		}
		catch(Exception e)
		{
			
		}	
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// The adapter is null if onActivityCreated has not run yet.
		if(mBookShelfListAdapter != null)
		{
			mBookShelfListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
	}
	
	public class BookShelfListAdapter extends AbstractBookShelfListAdapter 
	{		
		/**
		 * 50 stars on xlarge screens make each star 2 percent of progress.
		 */
		private final int PROGRESS_RATING_MAX_XLARGE = 50;
		/**
		 * 10 stars on other screens make each star 10 percent of progress.
		 */
		private final int PROGRESS_RATING_MAX_NORMAL = 10;
		
		public BookShelfListAdapter (																						  
				Activity activity,
				AbsListView listview, 
				AllBookshelfObjects mAllBookshelfObjects,
				View contentView) 
		{
			super(activity, listview, mAllBookshelfObjects, contentView);			
		}

		/**
		 * Rows are ordered with all downloading books first: positions below the download count
		 * show download entries, and the rest show books. Both read from
		 * mAllBookshelfObjectsClone.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{	
			
			ViewHolder holder;
			
			if(convertView == null)
			{
				convertView = activity.getLayoutInflater().inflate(R.layout.bookshelf_list_item, null);
				
				holder = new ViewHolder();				
				
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.author = (TextView)convertView.findViewById(R.id.author);
				holder.description = (TextView)convertView.findViewById(R.id.description);
				holder.progressTextView = (TextView)convertView.findViewById(R.id.progressTextView);
				holder.bookCover = (ImageView)convertView.findViewById(R.id.frontCoverImageView);
				holder.imageProgressBar = (ProgressBar)convertView.findViewById(R.id.imageProgressBar);
				holder.readingProgressBar = (ProgressBar)convertView.findViewById(R.id.readingProgressBar);
				holder.progressRatingBar = (RatingBar)convertView.findViewById(R.id.progressRatingBar);
				holder.readTextView = (TextView)convertView.findViewById(R.id.readTextView);
				
				convertView.setTag(holder);
			}
			else
			{
				// A recycled row may have been a dimmed download row, so opacity and the progress
				// widgets are reset before the row is filled again.
				holder = (ViewHolder)convertView.getTag();
				holder.bookCover.setAlpha(255);
				holder.readingProgressBar.setVisibility(View.GONE);
				holder.progressTextView.setVisibility(View.GONE);
				// Reset the rating bar to hidden
				holder.progressRatingBar.setVisibility(View.GONE);
			}
			
			// getRelativePosition turns the list position into the index used for whichever of the
			// two lists the row belongs to.
			int relativePosition = getRelativePosition(position);
			
			ArrayList<BookShelfInfo> bookObjects = mAllBookshelfObjectsClone.getBookObjectArrayList();
			ArrayList<BookShelfInfo> downloadingObjects = mAllBookshelfObjectsClone.getDownloadObjectArrayList();				
			
			if(position < downloadingObjects.size())
			{
				final ViewHolder holder1 = holder;
				
				// The download entry's cover URI goes to the image loader; the drop shadow is
				// added only after loading succeeds.
				imageLoader.displayImage(downloadingObjects.get(relativePosition).getFrontCoverImage().toString(),
							 holder.bookCover, options ,new ImageLoadingListener() {
						 
					@Override
					public void onLoadingStarted(String uri, View target) 
					{								
			
					}

					@Override
					public void onLoadingCancelled(String uri, View target) 
					{							
						
					}

					@Override
					public void onLoadingComplete(String uri, View target, Bitmap arg0) 
					{							
						holder1.bookCover.setBackgroundResource(R.drawable.drop_shadow_all_sides_nine);
					}

					@Override
					public void onLoadingFailed(String uri, View target, FailReason arg0) 
					{							
						
					}						
				});
				
				// Alpha 102 of 255 shows the cover at 40 percent opacity, which marks it as still
				// downloading, and the spinner is shown.
				holder.bookCover.setAlpha(102);				
				holder.imageProgressBar.setVisibility(View.VISIBLE);
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(downloadingObjects.get(relativePosition).getTitle().toString());
				holder.author.setVisibility(View.GONE);
				holder.description.setVisibility(View.GONE);
				holder.progressTextView.setVisibility(View.GONE);
				holder.readingProgressBar.setVisibility(View.GONE);
				holder.progressRatingBar.setVisibility(View.GONE);
				holder.readTextView.setVisibility(View.GONE);
				
			}
			else
			{				
				BookShelfInfo mBookShelfInfo = bookObjects.get(relativePosition);		
				
				holder.imageProgressBar.setVisibility(View.GONE);
				holder.title.setVisibility(View.VISIBLE);
				holder.author.setVisibility(View.VISIBLE);
				holder.description.setVisibility(View.VISIBLE);
				holder.progressTextView.setVisibility(View.VISIBLE);
				holder.readingProgressBar.setVisibility(View.VISIBLE);
				// Reset the rating bar to visible
				holder.progressRatingBar.setVisibility(View.VISIBLE);
				holder.readTextView.setVisibility(View.VISIBLE);
				
				imageLoader.displayImage("file://" + mBookShelfInfo.getFrontCoverImage(),
						holder.bookCover, options);
						
				holder.title.setText(mBookShelfInfo.getTitle());				
				
				// The publisher goes in the author field; the field is hidden when the publisher
				// is null or empty.
				if(mBookShelfInfo.getPublisher() == null || mBookShelfInfo.getPublisher().equals(""))
				{
					holder.author.setVisibility(View.GONE);
				}
				else
				{
					holder.author.setText(mBookShelfInfo.getPublisher());
				}					

				
				holder.description.setText(mBookShelfInfo.getDescription());				
				
				// The progress is used as a percentage; zero counts as never read.
				int readingProgress = getReadingProgress(mBookShelfInfo.getBookPackageId());
				
				if(readingProgress != 0)
				{
					holder.progressTextView.setVisibility(View.VISIBLE);
					holder.progressTextView.setText(String.valueOf(readingProgress) + "%");
					holder.readTextView.setText(activity.getString(R.string.alreadyRead));
					holder.readingProgressBar.setVisibility(View.GONE);
					
					/**
					 *  Set the rating to represent the progress
					 */
					float progressRating = 0f;
					
					// Stars are the percentage divided by the percent per star: 37 percent gives
					// 37/2 = 18.5 of 50 stars on xlarge and 37/10 = 3.7 of 10 elsewhere. 100/50
					// and 100/10 divide evenly, so integer division loses nothing.
					if(InnoHelper.getScreenSize() == Configuration.SCREENLAYOUT_SIZE_XLARGE)
					{
						holder.progressRatingBar.setNumStars(PROGRESS_RATING_MAX_XLARGE);
						progressRating = (float)readingProgress/(100/PROGRESS_RATING_MAX_XLARGE);
					}
					else
					{
						holder.progressRatingBar.setNumStars(PROGRESS_RATING_MAX_NORMAL);
						progressRating = (float)readingProgress/(100/PROGRESS_RATING_MAX_NORMAL);					
					}						
					
					holder.progressRatingBar.setRating(progressRating);
					
					holder.progressRatingBar.setVisibility(View.VISIBLE);
				}
				else
				{
					// Unread animation books hide all progress text; other unread books keep the
					// read label and show the never-read text.
					if(mBookShelfInfo.getBookType().equals("typeAnimation"))
					{
						holder.progressTextView.setVisibility(View.GONE);
						holder.readingProgressBar.setVisibility(View.GONE);	
						holder.readTextView.setVisibility(View.GONE);
						holder.progressRatingBar.setVisibility(View.GONE);
					}
					else
					{
						holder.progressTextView.setVisibility(View.GONE);
						holder.readingProgressBar.setVisibility(View.GONE);	
						holder.progressRatingBar.setVisibility(View.GONE);
						holder.readTextView.setText(activity.getString(R.string.neverRead));
					}						
				}
			}			
			
			return convertView;
		}		
		
		/**
		 * Holds the row's child views in the row tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		class ViewHolder 
		{
			ImageView bookCover;	
			TextView bookType;			
			TextView title;
			TextView author;	
			ProgressBar imageProgressBar;
			TextView description;
			TextView progressTextView;
			TextView readTextView;
			ProgressBar readingProgressBar;
			RatingBar progressRatingBar;
		}	
		
	}
	
	/**
	 * Switches to the grid fragment in the same container without a back-stack entry; the shared
	 * data is left as it is, and the host must be a StoreTabsPagerActivity.
	 */
	public void replaceBookShelfFragment()
	{
		Fragment bookShelfGridFragment = BookShelfFragment.newInstance();
		
		((StoreTabsPagerActivity) activity).getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.bookShelfFragmentLayout, bookShelfGridFragment)
		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)		
		.commit();
	}
	
	public void replaceBookShelfListFragment()
	{
		Log.e("replaceBookShelfListFragment", "replaceBookShelfListFragment");
		
		// Nulling the shared data makes the new instance's onActivityCreated reload books and
		// downloads from the cache.
		BookShelfFragment.mAllBookshelfObjects = null;
		
		// The new list fragment replaces this one and is added to the back stack, so each refresh
		// adds one back-stack entry.
		Fragment bookShelfListFragment = BookShelfListFragment.newInstance();
		
		((StoreTabsPagerActivity) activity).getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.bookShelfFragmentLayout, bookShelfListFragment)
		.addToBackStack(null)
		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
		.commit();
	}
}
