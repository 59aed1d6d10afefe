/*
 * Backs a bookshelf list in which download rows come first and book rows follow, drawing rows from
 * a filterable copy of the shelf data while the full data is kept for lookups. A tapped or
 * long-pressed row is read through the filtered copy, then mapped by package id to its index in
 * the combined sequence of DownloadService.downloadLinkListed and the full book list, and click
 * handling works on that index. Tapping a download row opens a stop/pause/resume/cancel dialog
 * that drives the static DownloadService state; tapping a book opens it; long-pressing a book that
 * is not preloaded offers deletion. Subclasses supply the row views.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalterel.BookStore.Class.AllBookshelfObjects;
import com.dalterel.BookStore.Class.BookShelfInfo;
import com.dalterel.BookStore.Helper.InnoStoreFunction;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.InnoService.DownloadService;
import com.dalterel.InnoSetting.GeneralSetting;
import com.elletec.www.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public abstract class AbstractBookShelfListAdapter extends BaseAdapter implements Filterable, AdapterView.OnItemLongClickListener , AdapterView.OnItemClickListener{
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Full, unfiltered shelf data; the filter and all click handling read from it.
	 */
	public AllBookshelfObjects mAllBookshelfObjects;
	/**
	 * What the list actually shows: it starts as a clone of the full data and is replaced by each
	 * filter result or updateView call.
	 */
	public AllBookshelfObjects mAllBookshelfObjectsClone;
	Activity activity;
	DisplayImageOptions options ;
	ProgressDialog pd;
	View mView;
	protected final int READING_PROGRESS_BAR_MAX = 100;
	
	public AbstractBookShelfListAdapter(Activity activity , AbsListView listview , AllBookshelfObjects mAllBookshelfObjects , View fragmentView) {
		this.activity = activity;
		this.mAllBookshelfObjects = mAllBookshelfObjects;
		mView= fragmentView;
		// Starting from a copy means every item is shown until a filter is applied.
		mAllBookshelfObjectsClone = AllBookshelfObjects.clone(mAllBookshelfObjects);
		options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.showImageForEmptyUri(R.drawable.book_sample2)
		.showStubImage(R.drawable.book_sample2)
		.cacheOnDisc()
		.build();		
		pd = new ProgressDialog(activity);
		// The adapter registers itself for both kinds of click, so a subclass needs no listener
		// wiring of its own.
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
	}
	
	@Override
	public int getCount() {
		// Row count is downloads plus books of the displayed copy, or 0 before any copy exists.
		return mAllBookshelfObjectsClone != null ? mAllBookshelfObjectsClone.getBookObjectSize() + mAllBookshelfObjectsClone.getDownloadObjectSize() : 0;
	}

	@Override
	public BookShelfInfo getItem(int position) {
		// Positions below the download count index the download list, and later positions index
		// the book list after subtracting that count; a missing book list yields null. Example:
		// with 2 downloads, position 3 gives book 1.
		return position < mAllBookshelfObjectsClone.getDownloadObjectSize() ? mAllBookshelfObjectsClone.getDownloadObjectArrayList().get(getRelativePosition(position)) :
			(mAllBookshelfObjectsClone.getBookObjectArrayList() != null ? mAllBookshelfObjectsClone.getBookObjectArrayList().get(getRelativePosition(position)) : null);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	protected int getRelativePosition(int position){
		// Same split as getItem: downloads keep their position, and books are shifted back by the
		// download count.
		return position < mAllBookshelfObjectsClone.getDownloadObjectSize() ? position : position - mAllBookshelfObjectsClone.getDownloadObjectSize();
	}
	

	public int getReadingProgress(String bookpackageName)
	{

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		// Progress is stored per package under the package id plus ".readingProgress" and defaults
		// to 0 when nothing was saved.
		int progress = pref.getInt(bookpackageName+".readingProgress", 0);
		return progress;
	}
	
	@Override
	public Filter getFilter() {
		// A new Filter is built on each call and always searches the full data, so widening a
		// query never depends on an earlier narrower result.
		return new Filter(){

			protected FilterResults performFiltering(CharSequence constraint){
				AllBookshelfObjects filteredResults = getFilteredResults(constraint);
				FilterResults results = new FilterResults();
				results.values = filteredResults;
				return results;
			}
			
			private AllBookshelfObjects getFilteredResults(CharSequence constraint){
				ArrayList<BookShelfInfo> bookObjects = new ArrayList<BookShelfInfo>();
				ArrayList<BookShelfInfo> downloadObjects = new ArrayList<BookShelfInfo>();
				// Matching is a case-insensitive substring test on the title with the query
				// trimmed, e.g. " Cat " becomes "cat" and matches "The Catalogue"; an empty query
				// keeps every item. The constraint must be a String for the cast to succeed.
				for(BookShelfInfo b : mAllBookshelfObjects.getDownloadObjectArrayList())
					if(b.getTitle().toLowerCase(Locale.ENGLISH).contains(((String)constraint).toLowerCase(Locale.ENGLISH).trim()))
						downloadObjects.add(b);
				
				for(BookShelfInfo b : mAllBookshelfObjects.getBookObjectArrayList())
					if(b.getTitle().toLowerCase(Locale.ENGLISH).contains(((String)constraint).toLowerCase(Locale.ENGLISH).trim()))
						bookObjects.add(b);
					
				return AllBookshelfObjects.newInstance(bookObjects, downloadObjects);
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Results replace the displayed copy on the UI thread, and the list is then
				// redrawn.
				mAllBookshelfObjectsClone = (AllBookshelfObjects) results.values;
				notifyDataSetChanged();
			}};
	}
	
	public void updateView()
	{
		// rebuild the clone from both the book and the download lists of the shelf fragment
		mAllBookshelfObjectsClone = AllBookshelfObjects.newInstance(BookShelfFragment.mAllBookshelfObjects.getBookObjectArrayList(), BookShelfFragment.mAllBookshelfObjects.getDownloadObjectArrayList());
		// Any active filter is dropped, since the copy now holds the full lists.
		notifyDataSetChanged();
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int positionOrig,
			long id) {

		// The tapped item comes from the displayed copy, which may be filtered, so it is mapped
		// back by package id to its index in the download-service list followed by the full book
		// list.
		final int position = getAdapterPosition(getItem(positionOrig));
		
		// for book being downloaded 
		if (position < DownloadService.downloadLinkListed.size()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getString(R.string.stopDownloading));
				final String negativeBtnLabel;
				// The negative button label encodes the action: while paused, row 0 offers resume
				// and other rows cancel; while running, sample packages (id containing ".sample")
				// and rows other than 0 offer cancel, and row 0 offers pause.
				if(DownloadService.getPause())
				{
					builder.setMessage(activity.getString(R.string.stopDownloadingResumeMsg));
					if(position != 0)
					{
						negativeBtnLabel = activity.getString(R.string.cancel);
					}else
					{
						negativeBtnLabel = activity.getString(R.string.resume);
					}
					
				}
				else
				{
					if(DownloadService.downloadLinkListed.get(position).getBookPackageId().toLowerCase(Locale.ENGLISH).contains(".sample")){
						
						negativeBtnLabel = activity.getString(R.string.cancel);
						builder.setMessage(activity.getString(R.string.stopDownloadingPauseMsg));
						
					}else
					{
						builder.setMessage(activity.getString(R.string.stopDownloadingPauseMsg));
						if(position != 0)
						{
							negativeBtnLabel = activity.getString(R.string.cancel);
						}else
						{
							negativeBtnLabel = activity.getString(R.string.pause);
						}
					}
				}
				builder.setPositiveButton(activity.getString(R.string.stop), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Nothing is stopped while the service is unpacking; the user only gets a
						// notice.
						if(DownloadService.isUnpacking){
							Toast.makeText(activity, activity.getString(R.string.unpackingDataPleaseWait), Toast.LENGTH_SHORT).show();
						}else{

							// Stopping row 0 while running only raises the stop flag; while paused
							// it also deletes the partial zip in the external storage folder and
							// starts the service again with the same url, package id and title.
							if(position == 0){
								if(!DownloadService.getPause())
								{
									DownloadService.stop = true;
									
								}else
								{
									//delete zip file
									DownloadService.stop = true;
									String downloadLink = DownloadService.downloadLinkListed.get(position).getDownloadUrl();
									String bookPackageID = DownloadService.downloadLinkListed.get(position).getBookPackageId();
									String zipFilepath = Environment.getExternalStorageDirectory() + "/Dalterel/"
						  					+ activity.getPackageName() + "/"
						  					+ bookPackageID + ".zip";
									OPDSFunction.deleteFile(zipFilepath);
						  		  	
									
									Intent intent = new Intent(activity, DownloadService.class);
									intent.putExtra("downloadUrl", downloadLink);
									intent.putExtra("bookPackageID", bookPackageID);
									intent.putExtra("title", DownloadService.downloadLinkListed.get(position).getTitle());
									
									activity.startService(intent);
								}
							}else{
								// Queued rows other than 0 are removed from the service list, and
								// both views are refreshed.
								DownloadService.downloadLinkListed.remove(position);
					    		notifyDataSetChanged();
					    		OPDSFunction.updateView();
							}
						}
					}
				});
				builder.setNegativeButton(negativeBtnLabel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(DownloadService.isUnpacking){
							Toast.makeText(activity, activity.getString(R.string.unpackingDataPleaseWait), Toast.LENGTH_SHORT).show();
						}else{
							// Cancel does nothing beyond closing the dialog; the other labels
							// resume or pause.
							if(!negativeBtnLabel.equals(activity.getString(R.string.cancel))){
								
								// For samples only resume is acted on, and only with a network;
								// otherwise a network failure notice is shown if offline and the
								// dialog closes.
								if(DownloadService.downloadLinkListed.get(position).getBookPackageId().toLowerCase(Locale.ENGLISH).contains(".sample"))
								{
									if(DownloadService.downloadLinkListed.get(position).getBookPackageId().toLowerCase(Locale.ENGLISH).contains(".sample") && negativeBtnLabel.equals(activity.getString(R.string.resume)) && OPDSFunction.isNetworkAvailable(activity) )
									{
										DownloadService.setPause(false, "");
										String downloadLink = DownloadService.downloadLinkListed.get(position).getDownloadUrl();
										String bookPackageID = DownloadService.downloadLinkListed.get(position).getBookPackageId();
										Intent intent = new Intent(activity, DownloadService.class);
										intent.putExtra("downloadUrl", downloadLink);
										intent.putExtra("bookPackageID", bookPackageID);
										intent.putExtra("title", DownloadService.downloadLinkListed.get(position).getTitle());
										
										activity.startService(intent);
									}else
									{
										if(!OPDSFunction.isNetworkAvailable(activity))
										{
											Toast.makeText(activity, activity.getString(R.string.networkFailure), Toast.LENGTH_SHORT).show();
										}

										dialog.dismiss();
									}
									
								}
								else
								{
									// Full books toggle: a paused service is unpaused and
									// restarted with the row's details, and a running one is
									// paused.
									if(DownloadService.getPause()){
										DownloadService.setPause(false, "");
										String downloadLink = DownloadService.downloadLinkListed.get(position).getDownloadUrl();
										String bookPackageID = DownloadService.downloadLinkListed.get(position).getBookPackageId();
										Intent intent = new Intent(activity, DownloadService.class);
										intent.putExtra("downloadUrl", downloadLink);
										intent.putExtra("bookPackageID", bookPackageID);
										intent.putExtra("title", DownloadService.downloadLinkListed.get(position).getTitle());
										
										activity.startService(intent);
										
					
									}else{
										
								    		DownloadService.setPause(true, "");
									}
								}
							}

				    	}
					}
				});
				builder.create().show();
				
		}else
			{	
 
			  //get bookpackageid
			  if(mAllBookshelfObjects.getBookObjectArrayList().get(position-DownloadService.downloadLinkListed.size()) instanceof BookShelfInfo)
			  {
				  final String bookPackageId = mAllBookshelfObjects.getBookObjectArrayList().get(position-DownloadService.downloadLinkListed.size()).getBookPackageId();
				  //call findingdir to get currentdir
				  final String bookDir = InnoStoreFunction.findingDir(Environment.getExternalStorageDirectory().toString() + "/Dalterel/"+activity.getPackageName(), position-DownloadService.downloadLinkListed.size());
				  // Type code is 1 for "typeAnimation" books and 0 for any other type.
				  final int bookTypeCode = (mAllBookshelfObjects.getBookObjectArrayList().get(position-DownloadService.downloadLinkListed.size()).getBookType().equals("typeAnimation")
		    ? 1 : 0);
				  OPDSFunction.openBook(activity, bookPackageId, bookDir,bookTypeCode);
					
				  
			  }
			  
			
			
				
		}
	
	}
	

	
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view,
			int positionOrig, long id) {
		// Any exception while handling the long press returns false, reporting the event as not
		// consumed.
		try{
		//check if the book package name is get
			final int position = getAdapterPosition(getItem(positionOrig));
			boolean deleteBookBool = true;
			// -1 means getItem returned null; the press is consumed with no action.
			if(position == -1)
				return true;
			
			// Only book rows qualify; download rows and indexes at or past the combined size are
			// ignored.
			if(position < mAllBookshelfObjects.getBookObjectSize()+DownloadService.downloadLinkListed.size() && !(position < DownloadService.downloadLinkListed.size())){
				String bookPackageId = mAllBookshelfObjects.getBookObjectArrayList().get(position-DownloadService.downloadLinkListed.size()).getBookPackageId();
				// Books whose package id appears in GeneralSetting.preloadBookPackageID are not
				// offered for deletion.
				for(int j=0; j< GeneralSetting.preloadBookPackageID.length; j++)
				{
					if(GeneralSetting.preloadBookPackageID[j].equals(bookPackageId))
					{
						deleteBookBool = false;
						break;
					}
				}
				
				if(deleteBookBool)
		  		{
		  			
		  			// The dialog receives the index within the book list, not the combined
		  			// position.
		  			final AlertDialog alertDialog = getAlertDialog(activity.getString(R.string.deletebook), activity.getString(R.string.deletebookmsg), position-DownloadService.downloadLinkListed.size(), activity);
		  			alertDialog.show();
		  		}
		  		 
			}
			
			
		}catch(Exception e){
			return false;
		}
		
		
		return true;
	}
	
	/**
	 * Returns the index of the item's package id in the download-service list followed by the full
	 * book list; if no id matches, the loop runs out and the combined size is returned. Example:
	 * with 1 download and a match at book 2, the result is 3.
	 */
	public int getAdapterPosition(BookShelfInfo mBookShelfInfo)
	{
		// getItem returns null when no book list exists.
		if(mBookShelfInfo == null)
			return -1;
		int i = 0 ;
		for(i = 0 ; i < mAllBookshelfObjects.getBookObjectSize()+DownloadService.downloadLinkListed.size() ; i++)
		{
			if(i < DownloadService.downloadLinkListed.size())
			{
				if(mBookShelfInfo.getBookPackageId().equals(DownloadService.downloadLinkListed.get(i).getBookPackageId()))
					break;
			}else
			{
				if(mBookShelfInfo.getBookPackageId().equals(mAllBookshelfObjects.getBookObjectArrayList().get(i-DownloadService.downloadLinkListed.size()).getBookPackageId()))
					break;
			}
		}
		
		return i;
	}

	
	/**
	 * position is an index into the full book list.
	 */
	private AlertDialog getAlertDialog(String title, String message, final int position, final Activity activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		View bookViewLayout = View.inflate(activity, R.layout.deletebookimage, null);
		ImageView bookCover = (ImageView)bookViewLayout.findViewById(R.id.deleteBookImage);
		final String bookPackageId = mAllBookshelfObjects.getBookObjectArrayList().get(position).getBookPackageId();
		// The cover is set by parsing the stored front cover string as a URI, not through the
		// image loader.
		bookCover.setImageURI(Uri.parse(mAllBookshelfObjects.getBookObjectArrayList().get(position).getFrontCoverImage()));
		builder.setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletion is handed to BookShelfFragment.delBook together with this adapter, the
				// shared progress dialog and the fragment view.
				BookShelfFragment.delBook(bookPackageId, pd, activity, AbstractBookShelfListAdapter.this ,mView);
				
			}
		});
		builder.setView(bookViewLayout);
		builder.setMessage(message);
		// The empty listener still shows the button, and pressing it just closes the dialog.
		builder.setNegativeButton(activity.getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		return builder.create();
	}


}
