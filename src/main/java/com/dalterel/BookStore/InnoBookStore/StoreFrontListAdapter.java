/*
 * Backs a store-front list in which each row holds several book cells, with an optional search row
 * at the top and an optional "more" row at the bottom for paging. getCount and getItemViewType
 * turn the shared bookObject list into rows, and getView fills each cell through getBookItem,
 * which sets text, badges and ratings and loads the cover asynchronously. Tapping the "more" row
 * fetches the next page with SettingBookView, whose onPostExecute appends it through addBookObject
 * and refreshes the list. The paging flags hasMore, endParsing and noNewBooks are written by
 * addBookObject and re-derived on every getCount call, so the row count depends on that order.
 * Tapping a cell goes through showDialog, which opens a detail screen or the market page depending
 * on the book's status.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalterel.Api.Api;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.BookStore.Helper.RequestTask;
import com.dalterel.BookStore.OPDS.OPDSBookObject;
import com.dalterel.BookStore.OPDS.OPDSFeed;
import com.dalterel.InnoSetting.GeneralSetting;
import com.dalterel.InnoSetting.ViewSetting;
import com.elletec.www.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.robotmedia.billing.utils.Base64;

public class StoreFrontListAdapter extends BaseAdapter {
	Activity pactivity;
	Fragment fragment;
	Activity activity;
	boolean singleView;
	/**
	 * Never null after construction, so the equals checks in getBookItem can run without a null
	 * test.
	 */
	String dataType;
	int width,height;
	public static boolean isBuying=false;
	ArrayList<OPDSBookObject> bookObject;
	FragmentManager manager;
	String bookDataLink;
	/**
	 * numberOfColumns is the number of cells per row, while numOfColumn*numberOfRows is the page
	 * size used for paging limits and for the hasMore tests.
	 */
	int numberOfColumns,numOfColumn,numberOfRows;
	public boolean noLastView=false;
	public boolean noNewBooks=false;
	int[] detection;
	int bigBannerSegmentNum=0;
	public static DialogFragment newFragment;
	/**
	 * Only hasMore is initialised here; it adds the "more" row to getCount and is recomputed there
	 * whenever paging is on.
	 */
	boolean hasSearchView,hasMore=false;
	public static boolean showingDialog=false;
	View moreView,searchView;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set when a page request starts and cleared in onPostExecute, so repeated taps on the "more"
	 * row do not start parallel requests.
	 */
	boolean loading=false;
	boolean addBookViewDummy=false;
	/**
	 * Set by addBookObject when a page comes back short or empty, and cleared again by getCount
	 * when the list size exactly equals one page.
	 */
	boolean endParsing=false;
	int addDummyNum=0;
	static StoreFrontListAdapter adapter;
	private DisplayImageOptions options;
	
	/**
	 * Created on the constructing thread and used by getBookItem to defer image loading to a later
	 * pass of that thread's queue.
	 */
	final Handler h = new Handler();
	
	/**
	 * Stores the given adapter in the static field; nothing in the shown methods reads it.
	 */
	public static void updateAdapter(StoreFrontListAdapter padapter){
		StoreFrontListAdapter.adapter=padapter;
	}
	/**
	 * When the fragment has no activity yet, every field set inside the activity check keeps its
	 * default, including bookObject, so getCount would throw when paging is on or when the search
	 * view is enabled.
	 */
	public StoreFrontListAdapter(Fragment fragment,String pbookDataLink,ArrayList<OPDSBookObject> pbookObject
			,int pwidth,int pnumberOfColumns,int pnumOfColumn,int pnumberOfRows,boolean psearchViewEnable,boolean psingleView,String dataType){
		this.fragment=fragment;
		this.activity=fragment.getActivity();
		endParsing=false;
		singleView=psingleView;
		noNewBooks=false;
		if(dataType!=null)
			this.dataType=dataType;
		else
			this.dataType="";
		if(activity!=null){
		Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		this.width= pwidth;
		this.height=display.getHeight();
		if(bookObject != null){
			bookObject.clear();
		}
		this.bookObject=pbookObject;
		this.manager=fragment.getFragmentManager();
		numberOfColumns=pnumberOfColumns;
		bookDataLink=pbookDataLink;
		numOfColumn=pnumOfColumn;
		numberOfRows=pnumberOfRows;
		hasSearchView=psearchViewEnable;
		// With paging on, a full first page means another may exist: for 3 columns by 4 rows the
		// page size is 12, so 12 books set hasMore and 11 clear it.
		if(GeneralSetting.paging){
			if(bookObject.size()<numOfColumn*numberOfRows)
				hasMore=false;
			else
				hasMore=true;
		}
		// initSearchView calls getCount, so bookObject, the column counts and hasSearchView must
		// already be set at this point.
		initSearchView();
		initMoreView();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc().build();
		}
		}
	
	/**
	 * Called from onPostExecute, so the list grows on the UI thread right before the adapter is
	 * notified.
	 */
	public void addBookObject(OPDSFeed newData){
		// A null feed or null book list leaves the list and all paging flags unchanged.
		if(newData!= null && newData.bookObjects!=null){
		for(int i=0;i<newData.bookObjects.size();i++)
			bookObject.add(newData.bookObjects.get(i));
		// An empty page ends paging for good through noNewBooks, while a short page only sets
		// endParsing, which getCount can undo if the size lands exactly on one page.
		if(newData.bookObjects.size() == 0)
		{
			hasMore=false;
			endParsing=true;
			noNewBooks=true;
		}
		else if(newData.bookObjects.size() < numOfColumn*numberOfRows)
		{	hasMore=false;
			endParsing=true;
		}
		else
			hasMore=true;
		}
	}

	void getBookItem(View lytContainer,int detectionNumber) {
		
	// The tag holds the bound book, so a recycled cell already showing the same object skips
	// rebinding all its text and badges.
	if (lytContainer.getTag() == null || !lytContainer.getTag().equals(bookObject.get(detectionNumber)) )
		{
			lytContainer.setTag(bookObject.get(detectionNumber));

			LayoutParams layoutParams= null;
			// Example: width 1200 with 4 columns gives 300 pixels per cell, and 270 on extra-large
			// screens because of the extra 30 pixels subtracted there.
			if(StoreTabsPagerActivity.screenSize==Configuration.SCREENLAYOUT_SIZE_XLARGE)
					layoutParams=new LayoutParams((width/numberOfColumns)-((0/numberOfColumns)+30),LayoutParams.MATCH_PARENT);
			else
					layoutParams=new LayoutParams((width/numberOfColumns)-(0/numberOfColumns),LayoutParams.MATCH_PARENT);
			((LinearLayout)lytContainer.findViewById(R.id.bookview1)).setLayoutParams(layoutParams);
			((LinearLayout)lytContainer.findViewById(R.id.bookview1)).setVisibility(View.VISIBLE);
			
			lytContainer.findViewById(R.id.title).setVisibility(View.VISIBLE);
			// For the "top" list the title is prefixed with its rank, so index 0 shows as "1.
			// title".
			if(!dataType.equals("top"))
				((TextView)lytContainer.findViewById(R.id.title)).setText(bookObject.get(detectionNumber).title);
			else
				((TextView)lytContainer.findViewById(R.id.title)).setText(detectionNumber+1 + ". " + bookObject.get(detectionNumber).title);
			
			final int status = bookObject.get(detectionNumber).getBookStatus(pactivity);
			// The literal text "null" is treated the same as a missing age group; known values
			// pick a matching badge and any other value falls back to the general badge.
			if(bookObject.get(detectionNumber).ageGroup!=null && !bookObject.get(detectionNumber).ageGroup.equals("null"))
			{ 
				lytContainer.findViewById(R.id.ageGroup).setVisibility(View.VISIBLE);
				if(bookObject.get(detectionNumber).ageGroup.equals("+1"))
					((ImageView)lytContainer.findViewById(R.id.ageGroup)).setImageResource(R.drawable.age1);
				else if(bookObject.get(detectionNumber).ageGroup.equals("+3"))
					((ImageView)lytContainer.findViewById(R.id.ageGroup)).setImageResource(R.drawable.age3);
				else if(bookObject.get(detectionNumber).ageGroup.equals("+6"))
					((ImageView)lytContainer.findViewById(R.id.ageGroup)).setImageResource(R.drawable.age6);
				else if(bookObject.get(detectionNumber).ageGroup.equals("+9"))
					((ImageView)lytContainer.findViewById(R.id.ageGroup)).setImageResource(R.drawable.age9);
				else
					((ImageView)lytContainer.findViewById(R.id.ageGroup)).setImageResource(R.drawable.age1to12);
			}
			else
			{
				lytContainer.findViewById(R.id.ageGroup).setVisibility(View.INVISIBLE);
			}
			((LinearLayout)lytContainer.findViewById(R.id.bookview1)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(bookObject.get(detectionNumber));
				}
			});
			if(bookObject.get(detectionNumber).author!=null)
			{
				lytContainer.findViewById(R.id.author).setVisibility(View.VISIBLE);

				// Which text fills the author field depends on the store type; for any other store
				// type the field is made visible but its text is left unchanged.
				if(GeneralSetting.storeType==GeneralSetting.StoreType.BelugaBloo)
					((TextView)lytContainer.findViewById(R.id.author)).setText(bookObject.get(detectionNumber).author);
				else if(GeneralSetting.storeType==GeneralSetting.StoreType.Elletec)
					((TextView)lytContainer.findViewById(R.id.author)).setText(bookObject.get(detectionNumber).detail);
			} else {
				((TextView)lytContainer.findViewById(R.id.author)).setVisibility(View.GONE);
			}
			lytContainer.findViewById(R.id.small_ratingbar).setVisibility(View.VISIBLE);
			// Status 9 or 10 always shows five stars, and so does a book without a positive
			// starRate; only a positive starRate shows its own value.
			if(status==9 || status==10)
			{
				((RatingBar)lytContainer.findViewById(R.id.small_ratingbar)).setVisibility(View.VISIBLE);
				((RatingBar)lytContainer.findViewById(R.id.small_ratingbar)).setRating(5);
			}
			else
			{
				if(bookObject.get(detectionNumber).starRate>0)
				{
					((RatingBar)lytContainer.findViewById(R.id.small_ratingbar)).setVisibility(View.VISIBLE);
					((RatingBar)lytContainer.findViewById(R.id.small_ratingbar)).setRating(bookObject.get(detectionNumber).starRate);
				}
				else
				{
					((RatingBar)lytContainer.findViewById(R.id.small_ratingbar)).setVisibility(View.VISIBLE);
					((RatingBar)lytContainer.findViewById(R.id.small_ratingbar)).setRating(5);
				}
			}
			if(bookObject.get(detectionNumber).readCount>0)
			{
				lytContainer.findViewById(R.id.readCountLayout).setVisibility(View.VISIBLE);
				((LinearLayout)lytContainer.findViewById(R.id.readCountLayout)).setVisibility(View.VISIBLE);
				((TextView)lytContainer.findViewById(R.id.readCount_num)).setText(bookObject.get(detectionNumber).readCount+" "+activity.getString(R.string.reads));
			}
			else
			{
				((LinearLayout)lytContainer.findViewById(R.id.readCountLayout)).setVisibility(View.INVISIBLE);
			}
			// Every download button starts hidden here; setupBookItemButtons, run below on another
			// thread, decides which of them to show.
			lytContainer.findViewById(R.id.downloadbk).setVisibility(View.GONE);
			lytContainer.findViewById(R.id.trydownload).setVisibility(View.GONE);
			lytContainer.findViewById(R.id.stopdownload).setVisibility(View.GONE);
			lytContainer.findViewById(R.id.resumedownload).setVisibility(View.GONE);
			lytContainer.findViewById(R.id.stopqueuedownload).setVisibility(View.GONE);
		}

		final String imgurl = bookObject.get(detectionNumber).thumbnailUrl;
		final ImageView bookPhoto = ((ImageView) lytContainer.findViewById(R.id.bookphoto1));
		// The photo's tag is set only after a successful load, so a failed or unfinished load is
		// retried the next time this cell is bound.
		if (bookPhoto.getTag() == null || !imgurl.equals(bookPhoto.getTag()))
		{
			final ProgressBar progressBar = (ProgressBar)lytContainer.findViewById(R.id.progressBarLoading);
			
			bookPhoto.setImageResource(android.R.color.transparent);
		
			// Posting the call to the handler makes displayImage run after the current getView
			// pass returns instead of inside it.
			h.post(new Runnable() {
				@Override
				public void run() {
					imageLoader.displayImage(imgurl, bookPhoto, options,  new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String uri, View target) {
							// The red ribbon is hidden while loading and shown again on completion
							// only for new books, so a recycled cell does not keep a ribbon from
							// an earlier book.
							progressBar.setVisibility(View.VISIBLE);
							bookPhoto.setBackgroundColor(Color.TRANSPARENT);
							lytContainer.findViewById(R.id.redBibbonLayout).setVisibility(View.GONE);
						}
						@Override
						public void onLoadingFailed(String uri, View target, FailReason arg1) {
							progressBar.setVisibility(View.GONE);
						}
						@Override
						public void onLoadingComplete(String uri, View target, Bitmap arg0) {
							bookPhoto.setTag(imgurl);
							bookPhoto.setBackgroundResource(R.drawable.drop_shadow_all_sides_nine);
							// detectionNumber is read again here, when loading finishes, so the
							// lookup uses the list as it is at that moment.
							if(bookObject.get(detectionNumber).isNew()){
								lytContainer.findViewById(R.id.redBibbonLayout).setVisibility(View.VISIBLE);
							}
							progressBar.setVisibility(View.GONE);
						}
						@Override
						public void onLoadingCancelled(String uri, View target) {
						}
					});
				}
			});
		}
		
		// The handler is created on the thread running getBookItem, giving the background thread a
		// way to post work back to it.
		final Handler mHandler = new Handler();
		new Thread(new Runnable() {
            public void run() {
                OPDSFunction.setupBookItemButtons(fragment, activity, bookObject.get(detectionNumber), lytContainer, R.id.downloadbk, 
        				-1, R.id.stopdownload, R.id.resumedownload,R.id.stopqueuedownload,999, 
        				false, activity.getPackageName(),false,mHandler);
            }
        }).start();
		
	}
	

	@Override
	public int getCount() {
		// With paging on, these steps re-derive hasMore on every call, so getCount also changes
		// state and callers see the latest flags.
		if(GeneralSetting.paging){
			// Example: page size 12 with exactly 12 books clears endParsing and sets hasMore, so
			// the "more" row appears even after a short previous page.
			if(bookObject.size()==numOfColumn*numberOfRows)
			{
				endParsing=false;
				hasMore=true;
			}
			if(endParsing==false && bookObject.size() >= numOfColumn*numberOfRows )
			{
				hasMore=true;
			}
			else
			{
				hasMore=false;
			}
			// noNewBooks overrides everything above, so once an empty page has arrived the "more"
			// row never comes back for this adapter.
			if(noNewBooks)
			{
				endParsing=false;
				hasMore=false;
			}
		}
		// rows of books, plus the "more" row and the search row when present
		if(hasSearchView && numberOfColumns!=0)
			return (bookObject.size() / numberOfColumns) + (bookObject.size()%numberOfColumns > 0? 1:0) + (hasMore ? 1 : 0) + 1;
		else if(!hasSearchView && bookObject!=null && bookObject.size()!=0 && numberOfColumns!=0)
			return (bookObject.size() / numberOfColumns) + (bookObject.size()%numberOfColumns > 0? 1:0) + (hasMore ? 1 : 0);
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is the search row, type 2 the "more" row and type 0 a row of book cells.
		if(hasSearchView && position ==0)
			return 1;
		else
		{
			if(hasSearchView && position>0 )
				position=position-1;
			// getCount() counts the search row too; position was shifted past it above.
			if(hasMore && position == getCount() - 1 - (hasSearchView ? 1 : 0))
				return 2;
			else
			{
				// Type 3 is returned only in single view with addBookViewDummy set and fewer than
				// three full rows of books.
				if(singleView){
					if(addBookViewDummy)
					{
						if(bookObject.size()/numberOfColumns==0)
							return 3;
						else if(bookObject.size()/numberOfColumns==1)
							return 3;
						else if(bookObject.size()/numberOfColumns==2)
							return 3;
					}
				}
			}
		}
		return 0;
	}
	
	
	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		if (viewType == 1)
			return searchView;
		else if (viewType == 2)
			return moreView;
		else if(viewType==0)
		{

			final ViewHolder holder;
			// detection[1] is taken as the index of the row's first book, so the row shows books
			// from that index up to that index plus numberOfColumns minus one.
			detection = new int[2];
			int newPosition=position;
			if(hasSearchView && position>0)
			{
				newPosition=newPosition-1;
			}
			detection=OPDSFunction.detection(newPosition, bookObject, numOfColumn);
			final int detectionNumber=detection[1];
			// A new row inflates one cell container per column and keeps them in the holder, so a
			// recycled row reuses them without inflating again.
			if (convertView == null) {
				convertView = View.inflate(activity,R.layout.storefront_rowitem, null);
				holder = new ViewHolder();
			
				holder.listviewItem = (LinearLayout)convertView.findViewById(R.id.listviewItem);
			
				final LinearLayout individualCell = (LinearLayout)View.inflate(activity,R.layout.storefront_rowitem_individual_cell, null);
				holder.listviewItem.addView(individualCell);
				holder.individualCell = individualCell;

				for(int i = 0; i < numberOfColumns ;i++){
					final View lytContainer = View.inflate(activity,R.layout.storefront_bookitem, null);
					((LinearLayout)individualCell.findViewById(R.id.cell)).addView(lytContainer);
					holder.layoutContainerArray.add(lytContainer);
				}

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// The divider image is hidden on the last row unless noLastView is set.
			if(position==getCount()-1 && !noLastView)
				((ImageView)convertView.findViewById(R.id.lastView)).setVisibility(View.GONE);
			else if((ImageView)convertView.findViewById(R.id.lastView)!=null)
				((ImageView)convertView.findViewById(R.id.lastView)).setVisibility(View.VISIBLE);
				

			for (int i = 0; i < numberOfColumns; i++) {
				// An exception while filling one cell is caught there, so the remaining cells of
				// the row are still processed.
				try{
					// Cells past the end of the list keep their column width but become invisible,
					// so a partial last row stays aligned with the full rows above it.
					if ((detectionNumber + i) < bookObject.size()) {
						holder.layoutContainerArray.get(i).setVisibility(View.VISIBLE);
						getBookItem(holder.layoutContainerArray.get(i), detectionNumber + i);
					} else {
						final View lytContainer = holder.layoutContainerArray.get(i);
						LayoutParams layoutParams= null;
						if(StoreTabsPagerActivity.screenSize==Configuration.SCREENLAYOUT_SIZE_XLARGE)
								layoutParams=new LayoutParams((width/numberOfColumns)-((0/numberOfColumns)+30),LayoutParams.MATCH_PARENT);
						else
								layoutParams=new LayoutParams((width/numberOfColumns)-(0/numberOfColumns),LayoutParams.MATCH_PARENT);
						((LinearLayout)lytContainer.findViewById(R.id.bookview1)).setLayoutParams(layoutParams);
						holder.layoutContainerArray.get(i).setVisibility(View.INVISIBLE);
					}
				}
				catch(Exception E){}
			}
		}
		return convertView;
	}

   @Override
    public int getViewTypeCount() {
        return 3;
    }

	/**
	 * Holds one row's cell containers in column order, matching the column index used in getView.
	 */
	class ViewHolder {
		public ArrayList<View> layoutContainerArray = new ArrayList<View>();
		public LinearLayout listviewItem, individualCell;
	}
	
	
	public void initMoreView(){		
		View convertView = View.inflate(activity, R.layout.more_cell, null);		
		ImageView img1 = (ImageView) convertView.findViewById(R.id.moreCellView1);
		ImageView img2 = (ImageView) convertView.findViewById(R.id.moreCellView2);
		RelativeLayout view = (RelativeLayout) convertView.findViewById(R.id.moreCellView);	
		
		// The row is 250 dp tall on extra-large screens or when landscape is forced, and 140 dp
		// otherwise, converted to pixels for the current display.
		int convertedHeight=140;
		if(StoreTabsPagerActivity.screenSize==Configuration.SCREENLAYOUT_SIZE_XLARGE || GeneralSetting.forceLandscape )
			convertedHeight =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, activity.getResources().getDisplayMetrics());
		else
			convertedHeight =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, activity.getResources().getDisplayMetrics());
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,convertedHeight);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,convertedHeight);
		
		img1.setLayoutParams(layoutParams);
		img2.setLayoutParams(layoutParams);
		view.setLayoutParams(linearLayoutParams);
		
		// The click is ignored while a page request is running, and also when bookDataLink is
		// null.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!loading)
				{
					((ProgressBar)convertView.findViewById(R.id.circleProgressBar)).setVisibility(View.VISIBLE);
					((TextView)convertView.findViewById(R.id.loadingText)).setText(activity.getString(R.string.loading));
					if (bookDataLink != null) {
						String link=bookDataLink;
						// Any existing limit for this page size is removed before the paging
						// suffix is added, so the link does not carry the same limit twice.
						if(bookDataLink.contains("&limit="+String.valueOf(numOfColumn*numberOfRows)))
							link = bookDataLink.replace("&limit="+String.valueOf(numOfColumn*numberOfRows), "");

						String pagingLink="&limit=xxx&start_pos=yyy";
						// Example: page size 12 with 24 books loaded appends
						// "&limit=12&start_pos=24", asking for the third page.
						link+=pagingLink.replace("xxx",String.valueOf(numOfColumn*numberOfRows)).replace("yyy",String.valueOf(bookObject.size()));
						loading=true;
						SettingBookView settingBookView=new SettingBookView();
						settingBookView.execute(link);
					}
				}
			}
		});
		moreView=convertView;
	}

	public void initSearchView()
	{
		final View convertView = View.inflate(activity, R.layout.searchview_phone, null);
		// The last submitted search text is restored from the default shared preferences into the
		// field.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		((EditText)convertView.findViewById(R.id.searchData)).setText(settings.getString("SearchText", ""));
		// The "no book" header shows only when getCount returns 0 or 1, which with the search row
		// enabled means no book rows.
		if(getCount()>1)
			((LinearLayout)convertView.findViewById(R.id.noBookheader)).setVisibility(View.GONE);
		else
			((LinearLayout)convertView.findViewById(R.id.noBookheader)).setVisibility(View.VISIBLE);
		
		((Button)convertView.findViewById(R.id.searchBtn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the button path checks the network first; the keyboard action below goes
				// straight to the search.
				if(!OPDSFunction.isNetworkAvailable(activity))
					Toast.makeText(activity, activity.getString(R.string.networkFailure), Toast.LENGTH_SHORT).show();
				else{
					InputMethodManager inputManager = 
						    (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
							// getCurrentFocus returns null when no view has focus, and the token
							// lookup would then throw.
							inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 
				                                                 InputMethodManager.HIDE_NOT_ALWAYS);
							if(((EditText)convertView.findViewById(R.id.searchData)).getText().toString().equals("")){
								Toast.makeText(activity, activity.getString(R.string.inputSearchContent), Toast.LENGTH_SHORT).show();
								
							}else
							{
								((FragmentActivity) activity).setProgressBarIndeterminateVisibility(Boolean.TRUE);
								// Reaches the search screen's loading layout through the static
								// SearchFragment.myview, which must already be set before any
								// search is started.
								SearchFragment.myview.findViewById(R.id.loadingLayoutSearch).setVisibility(View.VISIBLE);
								byte[] bytes = null;
								try {
									bytes = ((EditText)convertView.findViewById(R.id.searchData)).getText().toString().getBytes("UTF8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								
								// The text is saved before the request is sent, so it is restored
								// the next time a search view is built.
								SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
								Editor editor = settings.edit();
								editor.putString("SearchText",((EditText)convertView.findViewById(R.id.searchData)).getText().toString());
								editor.commit();
								// search text goes into the URL as Base64 with '=' and '+' swapped out
								String searchLink = Api.searchAPI+ Base64.encode(bytes).replace("=", "_").replace("+", "-")+"&limit="+String.valueOf(ViewSetting.numOfColumnInSearch*ViewSetting.numberOfRowsInSearch+Api.deviceFilter);

								// The search request runs through the task returned by a newly
								// created SearchFragment, not through this adapter.
								SearchFragment sf = new SearchFragment();
								sf.getSettingListView().execute(searchLink);
							}
				}
			}
		});
		
		
		
		// Both branches hide the phone search layout; only the non-extra-large branch also adds
		// the keyboard action listener.
		if(StoreTabsPagerActivity.screenSize==Configuration.SCREENLAYOUT_SIZE_XLARGE){
			((LinearLayout) convertView.findViewById(R.id.searchViewInPhone)).setVisibility(View.GONE);
		}
		else{
			((LinearLayout) convertView.findViewById(R.id.searchViewInPhone)).setVisibility(View.GONE);
			((EditText)convertView.findViewById(R.id.searchData)).setOnEditorActionListener(
				new TextView.OnEditorActionListener()
				{
					// Returning true on empty input consumes the action after the toast; returning
					// false after starting a search leaves the action to the default handling.
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
					{
							if(((EditText)convertView.findViewById(R.id.searchData)).getText().toString().equals("")){
								Toast.makeText(activity, activity.getString(R.string.inputSearchContent), Toast.LENGTH_SHORT).show();
								return true;
							}else
							{
								((FragmentActivity) activity).setProgressBarIndeterminateVisibility(Boolean.TRUE);
								SearchFragment.myview.findViewById(R.id.loadingLayoutSearch).setVisibility(View.VISIBLE);
								byte[] bytes = null;
								try {
									bytes = ((EditText)convertView.findViewById(R.id.searchData)).getText().toString().getBytes("UTF8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								
								SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
								Editor editor = settings.edit();
								editor.putString("SearchText",((EditText)convertView.findViewById(R.id.searchData)).getText().toString());
								editor.commit();
								String searchLink = Api.searchAPI+ Base64.encode(bytes).replace("=", "_").replace("+", "-")+"&limit="+String.valueOf(ViewSetting.numOfColumnInSearch*ViewSetting.numberOfRowsInSearch+Api.deviceFilter);

								SearchFragment sf = new SearchFragment();
								sf.getSettingListView().execute(searchLink);
								return false;
							}
						}
				});
		}
		searchView=convertView;
	}
	
	/**
	 * Loads one more page: the background step parses the feed at the given link, and
	 * onPostExecute merges it into the list.
	 */
	public class SettingBookView extends AsyncTask<String, Integer, Long> {
		OPDSFeed newlinkData=new OPDSFeed();
		@Override
		protected Long doInBackground(String... params) {
			// The parsed feed replaces the empty one created with the task, so onPostExecute
			// always has an object to pass on.
			newlinkData = OPDSFunction.parseXml(params[0]);
			return null;
		}
		

		protected void onPostExecute(Long result) {
			// The page is added and notifyDataSetChanged called on the UI thread, which is why
			// both run here and not in doInBackground.
			addBookObject(newlinkData);
			notifyDataSetChanged();
			loading=false;
			if(moreView != null)
			{
				((ProgressBar)moreView.findViewById(R.id.circleProgressBar)).setVisibility(View.GONE);
				((TextView)moreView.findViewById(R.id.loadingText)).setText(activity.getString(R.string.more));
			}
		}
	}

	/**
	 * Books with status 9 or 10 go to their market page; all others open the detail screen, and
	 * nothing happens for them when manager is null.
	 */
	public void showDialog (OPDSBookObject book) {
		
			int status=book.getBookStatus(pactivity);
			if(status!=9 && status!=10)
			{
				if(manager!=null)
				{
					// Only "android_phone" gets the full-screen activity; tablets and "kurio" get
					// the dialog, which is kept in the static newFragment.
					if(getDeviceType().equals("android_phone")){
					    Intent intent = new Intent(activity, BookDetailFragmentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("book_object", book);
						intent.putExtras(bundle);
					    activity.startActivity(intent);
					}
					else{
						newFragment=BookDetailDialogFragment.newInstance(book);
					    newFragment.show(manager, "dialog");
					}
				}
			}
			else
			{
				// The read count request is sent and the local count raised by one before the
				// market page opens.
				new RequestTask().execute(Api.readCountAPI+book.bookPackageID);
				book.readCount++;
				Intent goToMarket = new Intent(Intent.ACTION_VIEW) 
		        .setData(Uri.parse("market://details?id="+book.bookPackageID));
				activity.startActivity(goToMarket);
			}
	}
	
	public String getDeviceType()
	{
		// A forced landscape setting or an extra-large screen wins over the Kurio device type, so
		// such a device reports "android_tablet".
		int screenSizeLayout =(activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		if(GeneralSetting.forceLandscape || screenSizeLayout==Configuration.SCREENLAYOUT_SIZE_XLARGE )
			return "android_tablet";
		else if(GeneralSetting.devicetype==GeneralSetting.DeviceType.Kurio)
			return "kurio";
		else
			return "android_phone";
	}
	
	public void stop()
	{
		// The image loader comes from ImageLoader.getInstance(), which returns one shared
		// instance, so this stops pending display tasks beyond this adapter's cells as well.
		imageLoader.stop();
	}

}
