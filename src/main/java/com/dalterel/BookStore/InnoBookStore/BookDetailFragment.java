/*
 * Shows the detail screen for one OPDS book and keeps it current while the book downloads.
 * newInstance stores the book in the fragment arguments. onCreate reads it back, registers a
 * DownloadStatusReceiver in a static slot and reports a view count. onCreateView inflates the
 * layout and calls refreshView, which fills the text fields, starts image loads, wires the rating,
 * gallery, coupon and share listeners, and fetches related books into a side-scrolling pager.
 * Download results reach onReceiveResult and are turned into uiHandler messages, which rebuild the
 * action buttons and, for some codes, rerun refreshView. The fields book, activity and view are
 * shared by all these callbacks.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalterel.Api.Api;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.BookStore.Helper.RequestTask;
import com.dalterel.BookStore.OPDS.OPDSBookObject;
import com.dalterel.BookStore.OPDS.OPDSFeed;
import com.dalterel.BookStore.OPDS.OPDSResponseHandler;
import com.dalterel.InnoService.DownloadStatusReceiver;
import com.elletec.www.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements DownloadStatusReceiver.Receiver so that mReceiver, created in onCreate, can pass
 * download results back through onReceiveResult.
 */
public class BookDetailFragment extends SherlockFragment implements DownloadStatusReceiver.Receiver{
    /**
     * One shared loader for the cover, the preview gallery and the related-book pages; onStop
     * calls stop on it when the screen leaves view.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	public OPDSBookObject book;
	private DisplayImageOptions options;
	public Activity activity;
	FragmentManager fragmentManager;
	/**
	 * Used only to delay and collapse rating submissions. Like uiHandler, it is bound to the
	 * looper of the thread that constructs the fragment.
	 */
	Handler myHandler = new Handler();
	public Handler tryBtnHandler = new Handler();
	ImagePagerAdapter relatedBookPagerAdapter;
	/**
	 * Written by the rating listener just before ratingRunnable is posted, and read by the
	 * runnable when it fires one second later.
	 */
	float oldNumOfStars,newNumOfStars;
	public ProgressDialog pd;
	/**
	 * Ends up holding the scroll view inside the inflated layout, not the layout root, so every
	 * findViewById in this class searches that subtree.
	 */
	View view;
	DownloadStatusReceiver mReceiver;
	/**
	 * Sends the rating that was stored before and the new star value for this book's package ID.
	 * Only the last value set within the one-second delay is sent.
	 */
	Runnable ratingRunnable = new Runnable() {
		
		@Override
		public void run() {
		
			OPDSFunction.sendData(oldNumOfStars, newNumOfStars, book.bookPackageID,activity);
		}
	};
	/**
	 * Runs on the handler's looper. Every message first rebuilds the download, stop, resume, queue
	 * and coupon buttons. Codes 999, 998, 997 and 3 then do extra work; any other code, such as
	 * the 1 sent by onReceiveResult, only rebuilds the buttons.
	 */
	public Handler uiHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	// Guards against messages that arrive before onCreateView has set view and activity.
	    	if(view != null && activity != null)
				OPDSFunction.setupBookItemButtons(BookDetailFragment.this, activity, book,view,R.id.downloadbkThumbnail,R.id.getSample,R.id.stopdownloadThumbnail,R.id.resumedownloadThumbnail,R.id.stopQueueThumbnail,R.id.useCouponBtn,true,activity.getPackageName(),false,tryBtnHandler);
                
            // Code 999 shows the rating, action and redeem panels that onCreateView hides when no
            // book is present, then refills the screen.
            if(msg.what ==999){
            	((LinearLayout)view.findViewById(R.id.tapRatingBar)).setVisibility(View.VISIBLE);
                ((LinearLayout)view.findViewById(R.id.actionButton)).setVisibility(View.VISIBLE);
                ((LinearLayout)view.findViewById(R.id.redeemAction)).setVisibility(View.VISIBLE);
            	refreshView();
            }
            // Code 998 shows the same panels but does not refresh. It only marks the fragment so
            // that onStop closes the host activity.
            if(msg.what ==998){
            	((LinearLayout)view.findViewById(R.id.tapRatingBar)).setVisibility(View.VISIBLE);
                ((LinearLayout)view.findViewById(R.id.actionButton)).setVisibility(View.VISIBLE);
                ((LinearLayout)view.findViewById(R.id.redeemAction)).setVisibility(View.VISIBLE);
                // Once set, this flag makes the next onStop finish the whole activity, not just
                // hide this fragment.
                nfcDialogFragment = true;
            }
            // Code 997 combines the two codes above: it shows the panels, sets the finish-on-stop
            // flag and refreshes.
            if(msg.what ==997){
            	((LinearLayout)view.findViewById(R.id.tapRatingBar)).setVisibility(View.VISIBLE);
                ((LinearLayout)view.findViewById(R.id.actionButton)).setVisibility(View.VISIBLE);
                ((LinearLayout)view.findViewById(R.id.redeemAction)).setVisibility(View.VISIBLE);
                nfcDialogFragment = true;
                refreshView();
            }

	        // Code 3 only refills the screen from book.
	        switch (msg.what) {
	        case 3: 
	        	refreshView(); 
	        	break;
	        
	        }
	    }
	};
	
	
	@Override
	public void onStop(){
		// Clears the shared flag in StoreFrontListAdapter so another dialog can be opened after
		// this screen stops.
		StoreFrontListAdapter.showingDialog = false;
		imageLoader.stop();
		super.onStop();

		// getActivity is still valid here because onStop comes before the fragment is detached.
		if(nfcDialogFragment){
			getActivity().finish();
			
		}
	}
	/**
	 * Set only by messages 998 and 997, and read only in onStop.
	 */
	boolean nfcDialogFragment = false;
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.innostore_bookdetail_fragment, container, false);
	    activity = getActivity();
	    view = v;
	    // Caches images both in memory and on disk. The cover, the gallery and the related-book
	    // pager all use these options.
	    options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
	    // Created here and kept in pd, but it is not shown anywhere in this class.
	    pd = new ProgressDialog(activity);
	    // The root layout v is still what gets returned, but view is narrowed to the scroll view
	    // used by refreshView and the handlers.
	    view = v.findViewById(R.id.scrollView);
	    // With no book, the three action panels are hidden so they cannot act on a null book.
	    // Messages 999, 998 and 997 make them visible again.
	    if(book == null){
	    	((LinearLayout)view.findViewById(R.id.tapRatingBar)).setVisibility(ImageView.INVISIBLE);
	    	((LinearLayout)view.findViewById(R.id.actionButton)).setVisibility(ImageView.INVISIBLE);
	    	((LinearLayout)view.findViewById(R.id.redeemAction)).setVisibility(ImageView.INVISIBLE);
	    	// Returning null gives the fragment no view at all.
	    	v = null;
	    }else{
			refreshView();

			// Set only on this branch, after the first refreshView. showDialog and
			// showCouponDialog depend on it, so they work only when a book is present.
			fragmentManager = getFragmentManager();
	    }
	    return v;
	}
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The key must match the one written in newInstance. If there are no arguments, book stays
		// null and onCreateView returns no view.
		book = getArguments() != null ? getArguments().<OPDSBookObject>getParcelable("opds_book_object") : null;
		// The receiver posts its results through a new Handler on the creating thread, so
		// onReceiveResult runs there.
		mReceiver = new DownloadStatusReceiver(new Handler());
		mReceiver.setReceiver(this);
		// A static slot holds one receiver at a time. A newer detail screen replaces an older one,
		// and onDestroy clears the slot only if it still holds this fragment's receiver.
		DownloadStatusReceiver.innoBookDetailFragmentReceiver = mReceiver;
		if(OPDSFunction.isNetworkAvailable(getActivity())){
			// The view count is reported each time the fragment is created with a network
			// available. The request dereferences book, so a missing "opds_book_object" argument
			// fails here.
			new RequestTask().execute(Api.viewCountAPI+book.bookPackageID);
		}else{
			// Without a network the view is not counted. The user sees a short toast, and creation
			// carries on.
			Toast.makeText(getActivity(), getActivity().getString(R.string.networkFailure), Toast.LENGTH_SHORT).show();
		}


	}
	@Override public void onDestroy() {
		super.onDestroy();
		// The slot is let go unless a newer detail screen holds it.
		if(DownloadStatusReceiver.innoBookDetailFragmentReceiver == mReceiver)
			DownloadStatusReceiver.innoBookDetailFragmentReceiver = null;
	}
	/**
	 * Rebuilds every part of the detail screen from book, and it can be called again whenever a
	 * handler message asks for it. It requires both book and activity to be set.
	 */
	public void refreshView(){
		// The status is read once per refresh. Status 4 shows the personal rating bar, and
		// statuses 0 and 4 hide the redeem button.
		int bookstatus = book.getBookStatus(activity);
		
        // Personal ratings are stored here under the key bookPackageID + ".Rating", with -1
        // meaning "not rated".
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        /**
         * Set book cover in image view
         */
	    ImageView bookCover = (ImageView) view.findViewById(R.id.imagecover);
	    String imgurl = book.imgUrl;
        // The listener shows the cover spinner when loading starts and hides it on failure,
        // completion or cancel. Each callback checks for the spinner first, so a layout without it
        // is tolerated.
        imageLoader.displayImage(imgurl, bookCover,options,new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View target) {
            	if(view.findViewById(R.id.imagecoverProgress)!=null)
            		view.findViewById(R.id.imagecoverProgress).setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String uri, View target, FailReason failReason) {
            	if(view.findViewById(R.id.imagecoverProgress)!=null)
            		view.findViewById(R.id.imagecoverProgress).setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String uri, View target, Bitmap arg0) {
            	if(view.findViewById(R.id.imagecoverProgress)!=null)
            		view.findViewById(R.id.imagecoverProgress).setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String uri, View target) {
            	if(view.findViewById(R.id.imagecoverProgress)!=null)
            		view.findViewById(R.id.imagecoverProgress).setVisibility(View.GONE);

            }
        });
	    
        /**
         * Set star rating in bookdetail
         */
	    try{
	    	// Shows the book's average rating. This is a different bar from R.id.ratingBar, the
	    	// user's own rating below.
	    	RatingBar starRatingBar = (RatingBar) view.findViewById(R.id.ratingBar1);
	    	// The surrounding empty catch hides any failure to find or set this bar.
	    	starRatingBar.setRating(book.starRate);
	    }catch(Exception e){}
	    
	    /**
	     * Set book Title in bookdetail
	     */
	    TextView titleTextView = (TextView) view.findViewById(R.id.booktitle);
	    titleTextView.setText(book.title);
	    /*
	     * Marquees text view
	     */
	    ((TextView)view.findViewById(R.id.booktitle)).requestFocus();
		((TextView)view.findViewById(R.id.booktitle)).setSelected(true);
		
		/*
		 * Set book's Author in bookdetail
		 */
	    if(book.author!=null && !book.author.equals("null")){
		    ((TextView)view.findViewById(R.id.publisher)).setText(book.author);;
	    }
	    else
	    	((TextView)view.findViewById(R.id.publisher)).setVisibility(View.INVISIBLE);

	    /*
	     * Set book's category in bookdetail
	     */
	    if(book.category!=null && !book.category.equals("null")){
	    	((TextView)view.findViewById(R.id.category)).setVisibility(View.VISIBLE);;
		    ((TextView)view.findViewById(R.id.category)).setText(book.category);;
	    }else{
	    	((TextView)view.findViewById(R.id.category)).setVisibility(View.GONE);;
	    }
	    /**
	     * hide filesize text view in bookdetail fragment
	     */
	    try{
	    	((TextView)view.findViewById(R.id.filesize)).setVisibility(View.GONE);;
	    }catch(Exception e){}
	    
	    
	    /**
	     * Set book reads text view in bookdetail fragment
	     */
	    
	    if(book.readCount >=0 && !String.valueOf(book.readCount).equals("null")){
		    ((TextView)view.findViewById(R.id.reads)).setText(String.valueOf(book.readCount)+" "+getString(R.string.reads));;
	    }else{
	    	((TextView)view.findViewById(R.id.reads)).setVisibility(View.GONE);;
	    }
	    
	    /**
	     * Set book introduction text view in bookdetail fragment
	     */
	    if(book.detail != null && !book.detail.equals("null")){
		    ((TextView)view.findViewById(R.id.bookdetail)).setText(book.detail);;
	    }else{
	    	((TextView)view.findViewById(R.id.bookdetail)).setVisibility(View.GONE);;
	    }
	    
	    /**
	     * Set up star changing event, this method will post callback after 1 seconds to update the current rating result
	     */
		((RatingBar)view.findViewById(R.id.ratingBar)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			// The listener is attached before the stored rating is applied below. The programmatic
			// setRating then reaches it with fromUser false and sends nothing.
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if(fromUser){
					((TextView)view.findViewById(R.id.yourRatingText)).setText(getString(R.string.yourRating));
					// The value is read back from the bar itself, which equals the rating argument
					// passed to this callback.
					newNumOfStars = ((RatingBar)view.findViewById(R.id.ratingBar)).getRating();
					// The previously stored rating is sent as well, so the server can tell a first
					// rating (-1) from a change.
					oldNumOfStars = settings.getFloat(book.bookPackageID+".Rating", -1);
					myHandler.removeCallbacks(ratingRunnable);
					// Debounce example: changes at 0 ms and 600 ms remove the first post. Only one
					// send happens, at 1600 ms, with the 600 ms value.
					myHandler.postDelayed(ratingRunnable, 1000);
					
					
				}
			}
		});
	    /*
	     * Set bookdetail's yur rating text in bookdetail fragment
	     */
		
		if(bookstatus !=4){
			((TextView) view.findViewById(R.id.yourRatingText)).setVisibility(View.GONE);
			// Users can rate a book only when its status is 4; for every other status the bar and
			// its label are hidden.
			RatingBar ratingBar = (RatingBar)view.findViewById(R.id.ratingBar); 
	        
	        ratingBar.setVisibility(View.GONE);
		}else{

			((TextView) view.findViewById(R.id.yourRatingText)).setVisibility(View.VISIBLE);
			/*
		     * Set bookdetail's star rating in bookdetail fragment:
		     * 		YES->This book is Downloaded
		     * 		NO->This book is Not Downloaded
		     */
			RatingBar ratingBar = (RatingBar)view.findViewById(R.id.ratingBar); 
	        // Uses the same key and -1 default as the rating listener.
	        float yourrating = settings.getFloat(book.bookPackageID+".Rating", -1);
	        
	        // The -1 "not rated" value shows as zero stars, and the label keeps its layout
	        // default.
	        if(yourrating == -1)
	        	ratingBar.setRating(0);
	        else{
	        	ratingBar.setRating(yourrating);
	        	((TextView) view.findViewById(R.id.yourRatingText)).setText("Your Rating");
	        }
			
		}
        
        
        // The gallery shows the book's preview images. A new adapter is built on every refresh, so
        // a changed previewLink list is picked up.
        Gallery gallery = (Gallery) view.findViewById(R.id.gallery);
        LinearLayout galleryLinearLayout = (LinearLayout) view.findViewById(R.id.galleryLinearLayout);
        ImageAdapter imageAdapter = new ImageAdapter(activity);
        gallery.setAdapter(imageAdapter);
        
        /**
         * Click on gallery
         * A new fragment "BookDetailFragmentThumbnail" will be create
         */
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> arg0,
					View arg1,
					int position,
					long arg3) {
				// Opens the preview dialog at the tapped position, so it starts on the image the
				// user chose.
				showDialog(book,position);
			}
        	
		});
        
        /**
         * judge whether the data in booksample is null
         */
        if(book.previewLink.size()>0){
        	// The gallery and its container are shown only when the book has at least one preview
        	// link.
        	gallery.setVisibility(View.VISIBLE);
			galleryLinearLayout.setVisibility(View.VISIBLE);
        }else{
        	gallery.setVisibility(View.GONE);
			galleryLinearLayout.setVisibility(View.GONE);
        }
             
        /**
         * set redeembtn click listener, if user click on this button, created new fragment : CouponDetailFragment to input the coupon code
         */
        if(bookstatus == 0 || bookstatus == 4 ){
        	((TextView)view.findViewById(R.id.redeemBtn)).setVisibility(View.GONE);
        	
        }else{
        	((TextView)view.findViewById(R.id.redeemBtn)).setVisibility(View.VISIBLE);
        }
        
        ((TextView)view.findViewById(R.id.redeemBtn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the coupon dialog for this book's package ID. The button is hidden for
				// statuses 0 and 4, but the listener is attached either way.
				showCouponDialog(book);
			}
		});
            
        /**
         * On click listener for share 
         */
        try{
        	// The surrounding empty catch covers layouts with no share icon, where findViewById
        	// returns null.
        	view.findViewById(R.id.shareImageView).setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View arg0) {
    				// Shares the package ID, title and cover URL of the current book.
    				OPDSFunction.shareBelugabloo(activity, book.bookPackageID,book.title,book.imgUrl);
    			}
    		});
        }catch(Exception e){}  		
	    
	    /**
	     * hide all buttons before the function "OPDSFunction.setupBookItemBUttons(...)" called
	     * and create a new thread to call "OPDSFunction.setupBookItemButton()"
	     */
		
		view.findViewById(R.id.downloadbkThumbnail).setVisibility(View.GONE);
		// All five action buttons start hidden. setupBookItemButtons, run on the thread below,
		// decides which ones to show.
		view.findViewById(R.id.stopdownloadThumbnail).setVisibility(View.GONE);
		view.findViewById(R.id.resumedownloadThumbnail).setVisibility(View.GONE);
		view.findViewById(R.id.stopQueueThumbnail).setVisibility(View.GONE);
		view.findViewById(R.id.useCouponBtn).setVisibility(View.GONE);

		// The button setup runs off the UI thread, with true as its last flag. uiHandler calls the
		// same method on its own thread with false.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				OPDSFunction.setupBookItemButtons(BookDetailFragment.this, activity, book,view,R.id.downloadbkThumbnail,R.id.getSample,R.id.stopdownloadThumbnail,R.id.resumedownloadThumbnail,R.id.stopQueueThumbnail,R.id.useCouponBtn,true,activity.getPackageName(),true,tryBtnHandler);
			
			}
		});
		thread.start();
		
		/**
		 * Set relatedbooks view pager 
		 */
		view.findViewById(R.id.recommendationLinearLayout).setVisibility(View.VISIBLE);
		// The spinner stays visible until the feed callback hides it on success, or hides the
		// whole section on failure.
		view.findViewById(R.id.relatedBookProgressBar).setVisibility(View.VISIBLE);
		
		if(OPDSFunction.isNetworkAvailable(activity)){
			// Both callbacks change views, so they rely on OPDSFeed.asyncParse to deliver results
			// on a thread that may touch them.
			OPDSResponseHandler mOPDSResponseHandler = new OPDSResponseHandler() {
			@Override
			public void onSuccess(OPDSFeed feed) {
				view.findViewById(R.id.relatedBookProgressBar).setVisibility(View.GONE);
				// feed.bookObjects is passed by reference. Entries without thumbnails are removed
				// from that same list.
				setRelatedBookViewPager(activity,view,feed.bookObjects);
				
			}
			
			@Override
			public void onFailure(Throwable e,String response) {
				// A failed feed request hides the whole recommendation section.
				view.findViewById(R.id.recommendationLinearLayout).setVisibility(View.GONE);
			}
			
			};
			
			// The device filter is appended to the related-book URL. The result is used only when
			// the check below passes.
			String url = book.relatedBookUrl+Api.deviceFilter;
			
			

			// A null or literal "null" related-book URL means there is nothing to fetch, so the
			// section is hidden without a request.
			if(book.relatedBookUrl!=null && !book.relatedBookUrl.equals("null"))
				OPDSFeed.asyncParse(url, mOPDSResponseHandler);
			else{
				view.findViewById(R.id.recommendationLinearLayout).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * method to
	 *  set up recommendation view pager
	 *  remove book object arrayList item which is null in thumbnailUrl
	 */
	public void setRelatedBookViewPager(Activity activity,View v,ArrayList<OPDSBookObject> bookObject){
		// An empty feed hides the recommendation section right away. The same happens below if
		// filtering removes every entry.
		if(bookObject.size()>0){
			final ViewPager relatedBookPager = (ViewPager) v.findViewById(R.id.relatedBookPager);
			/**
		     * remove null item
		     */
			ArrayList<Integer> nullUrlPositionArray = new ArrayList<Integer>();
			for(int i = 0; i < bookObject.size(); i++){
				// Entries whose thumbnail URL is null or the text "null" cannot show a page image,
				// so they are dropped.
				if(bookObject.get(i).thumbnailUrl==null||bookObject.get(i).thumbnailUrl.equals("null")){
					
					nullUrlPositionArray.add(i);
				}
			}
			
			// remove from the end so the remaining indices stay valid
			for(int k = nullUrlPositionArray.size() - 1; k >= 0; k--){
				// n is an int primitive, so remove picks the index overload, not remove(Object).
				int n = nullUrlPositionArray.get(k);
				// Example: five books with bad thumbnails at 1 and 3. Index 3 is removed, then
				// index 1, leaving three books. Removing 1 first would shift the old index 3 to 2
				// and remove the wrong book.
				bookObject.remove(n);
				
			}
			
			/**
			 * Create view pager
			 */
			if(bookObject.size()>0){
				// The adapter keeps a reference to this same filtered list, so the page-change
				// listener below and the adapter see the same size.
				relatedBookPagerAdapter = new ImagePagerAdapter(activity,bookObject);
				// Keeps up to five pages on each side of the current page alive, so the
				// overlapping thumbnails stay drawn.
				relatedBookPager.setOffscreenPageLimit(5);
				// Example: density 1.5 gives 330 px. Density 2.0 uses 250 instead, giving 500 px.
				int padding = (int) (220 * StoreTabsPagerActivity.density); 
				if(StoreTabsPagerActivity.density==2.0f)
					padding = (int) (250 * StoreTabsPagerActivity.density); 
				// A negative page margin pulls pages under each other, so several thumbnails are
				// visible at once.
				relatedBookPager.setPageMargin(-padding);
				
				if(relatedBookPagerAdapter !=null){
					relatedBookPager.setAdapter(relatedBookPagerAdapter);
				}
				relatedBookPager.setCurrentItem(0);
				relatedBookPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int pos) {
						// Stops the pager from settling near the end. With five books, selecting
						// page 3 or 4 snaps back to page 2, so the last three books stay visible
						// together.
						if(pos>bookObject.size()-3){
							relatedBookPager.setCurrentItem(bookObject.size()-3);
						}
					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {}
					
					@Override
					public void onPageScrollStateChanged(int arg0) {}
				});
				
			}else
				view.findViewById(R.id.recommendationLinearLayout).setVisibility(View.GONE);
		}else
			view.findViewById(R.id.recommendationLinearLayout).setVisibility(View.GONE);
		
	}

	/**
	 * Opens the preview dialog on the given image index. It uses fragmentManager, which
	 * onCreateView sets only when a book is present.
	 */
	void showDialog(OPDSBookObject bookObject,int position) {
		DialogFragment newFragment = BookDetailFragmentThumbnail.newInstance(bookObject,position);
		newFragment.show(fragmentManager, "dialog");
	}
	
	/**
	 * Uses the same "dialog" tag as the preview dialog.
	 */
	void showCouponDialog(OPDSBookObject bookObject) {
		DialogFragment newFragment = CouponDetailFragment.newInstance(bookObject.bookPackageID);
		newFragment.show(fragmentManager, "dialog");
	}

	/**
	 * Forwards download status results to the UI handler
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Only result code -1 is acted on. It becomes message 1, which makes uiHandler rebuild the
		// action buttons without a full refresh.
		switch (resultCode) {		
			case -1:
				Message m = new Message();
				m.what = 1;
				uiHandler.sendMessage(m);
				break;
			default:
				break;
		}		
	}
	/**
	 * To create a new instance of BookDetailFragment from the BookObject
	 */
	public static BookDetailFragment newInstance(OPDSBookObject bookObject) {
		BookDetailFragment mInnoBookDetailFragment = new BookDetailFragment();

		Bundle args = new Bundle();
		// The key must match the one read in onCreate.
		args.putParcelable("opds_book_object", bookObject);
		mInnoBookDetailFragment.setArguments(args);

		return mInnoBookDetailFragment;
	}
	
	/**
	 * An inner class, because it reads the enclosing fragment's book, imageLoader and options, not
	 * its own copies.
	 */
	public class ImageAdapter extends BaseAdapter {
		Activity activity;
		public ImageAdapter(Activity a) {
			activity = a;
		}

		@Override
		public int getCount() {
			// One gallery cell per preview link; an empty list gives zero.
			return book.previewLink.size()>0? book.previewLink.size():0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is not reused.
			final View myView = activity.getLayoutInflater().inflate(R.layout.innostore_bookdetail_thumbnail, null);
			String imgurl = book.previewLink.get(position);
			final ImageView imageview = (ImageView) myView.findViewById(R.id.thumbnail);
			imageLoader.displayImage(imgurl, imageview,options,new ImageLoadingListener() {
	            @Override
	            public void onLoadingStarted(String uri, View target) {
	            }
	
	            @Override
	            public void onLoadingFailed(String uri, View target, FailReason failReason) {
	            	// A preview that fails to load is hidden, not left as an empty frame.
	            	imageview.setVisibility(View.GONE);
	            }
	
	            @Override
	            public void onLoadingComplete(String uri, View target, Bitmap arg0) {
	            	// The shadow background is added only after a successful load, so empty frames
	            	// have no shadow.
	            	imageview.setBackgroundResource(R.drawable.drop_shadow_all_sides_nine);
	            }
	
	            @Override
	            public void onLoadingCancelled(String uri, View target) {
	            }
	        });
			return myView;
		}

	}

	/**
	 * Feeds the related-books pager. Each page shows one book's thumbnail, title, author and
	 * price, and opens that book when tapped.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		LayoutInflater inflater;
		private ArrayList<OPDSBookObject> bookObjectArrayList = new ArrayList<OPDSBookObject>();
		ImagePagerAdapter(Activity activity,ArrayList<OPDSBookObject> bookObjectArrayList) {
			this.bookObjectArrayList = bookObjectArrayList;
			inflater = activity.getLayoutInflater();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and rebuild every page whenever the data set
			// changes.
			return POSITION_NONE;
		}
		/**
		 * The object given here is the page view returned by instantiateItem, so it can be removed
		 * from the pager directly.
		 */
		@Override
	    public void destroyItem(View container, int position, Object object) {
	        ((ViewPager) container).removeView((View) object);
	    }

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// One page per filtered book; an empty list gives zero pages.
			return bookObjectArrayList.size()>0? bookObjectArrayList.size():0;
        }

		@Override
		public Object instantiateItem(View view, int position) {
			// Inflated without a parent and added to the pager by hand at the end of this method.
			// The same view is returned as the page's key object.
			final View pagerView = inflater.inflate(R.layout.innostore_bookdetail_related_thumbnail, null);
			final ImageView imageView = (ImageView) pagerView.findViewById(R.id.thumbnail);
			imageView.setClickable(true);
			imageView.setEnabled(true);
			final OPDSBookObject bookObject = bookObjectArrayList.get(position);
			String relatedBookUrl = bookObject.thumbnailUrl;
			imageLoader.displayImage(relatedBookUrl, imageView,options,new ImageLoadingListener() {
	            @Override
	            public void onLoadingStarted(String uri, View target) {
	            	
	            	if(pagerView.findViewById(R.id.progressBar)!= null)
	            		pagerView.findViewById(R.id.progressBar).setVisibility(View.GONE);
	            }
	
	            @Override
	            public void onLoadingFailed(String uri, View target, FailReason failReason) {
	            	// A thumbnail that fails to load is hidden and its spinner cleared.
	            	imageView.setVisibility(View.GONE);
	            	pagerView.findViewById(R.id.progressBar).setVisibility(View.GONE);
	            }
	
	            @Override
	            public void onLoadingComplete(String uri, View target, Bitmap arg0) {
	            	pagerView.findViewById(R.id.progressBar).setVisibility(View.GONE);
	            	imageView.setBackgroundResource(R.drawable.drop_shadow_all_sides_nine);
	            	
	            }
	
	            @Override
	            public void onLoadingCancelled(String uri, View target) {
	            	pagerView.findViewById(R.id.progressBar).setVisibility(View.GONE);
	            }
	        });
	        
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
					// Status is read when the tap happens, not when the page was built, so a
					// download finished in between is taken into account.
					int status = bookObject.getBookStatus(activity);
					// For statuses 9 and 10 the book opens in the market app. For any other
					// status, a detail screen for it is pushed onto the host activity's stack.
					if(status == 9 || status == 10 ){
						new RequestTask().execute(Api.readCountAPI+bookObject.bookPackageID);
						// The read count is raised only on this local object, next to the server
						// request, so the page reflects the read without reloading.
						bookObject.readCount++;
						// The market URI uses the book's package ID as the app ID.
						Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+bookObject.bookPackageID));
						activity.startActivity(goToMarket);
					}else{
						((BookDetailFragmentActivity)getActivity()).addFragmentToStack(bookObject);
					}			
				}
			});

	        
	        
	        TextView titleTextView = (TextView)pagerView.findViewById(R.id.titleTextView);
	        TextView authorTextView = (TextView)pagerView.findViewById(R.id.authorTextView);
	        final TextView priceTextView = (TextView)pagerView.findViewById(R.id.priceTextView);
	        
	        titleTextView.setText(bookObject.title);
	        authorTextView.setText(bookObject.author);
	        // Locale.ENGLISH keeps lowercasing the same on every device locale, so "FREE" or
	        // "Free" always matches.
	        if(bookObject.bookStatus.toLowerCase(Locale.ENGLISH).equals("free")){

	        	priceTextView.setText(getString(R.string.free));
	        }else{
	        	// For books that are not free, the price arrives later through the listener, and
	        	// priceTextView is final so the callback can update it.
	        	bookObject.getPrice(new OPDSBookObject.GetPriceSuccessListener() {
					
					@Override
					public void onSuccess(String price) {

						priceTextView.setText(price);
						/**
			    		 * set price TextView, if price equals to null, set price Text's visibility to GONE
			    		 */
			    		int status = bookObject.getBookStatus(activity);
			            // Statuses 9 and 10, the same ones that open the market on tap, never show
			            // a price.
			            if(status==9||status == 10){
			            	priceTextView.setVisibility(View.GONE);
			            }else{
			            	// A null price or the literal text "null" hides the price instead of
			            	// showing that text.
			            	if(price!=null && !price.equals("null")){
			            		priceTextView.setVisibility(View.VISIBLE);
				    		}else{
				    			priceTextView.setVisibility(View.GONE);
				    		}
			            }
						
					}
				});
	        }
	        
	        // Authors that are null or empty are hidden. The text was already set above, so a null
	        // author only clears the field first.
	        if(bookObject.author == null || bookObject.author.equals("")){
	        	authorTextView.setVisibility(View.GONE);
	        }
	        
	        
	        ((ViewPager) view).addView(pagerView, 0);

	        return pagerView;
		}
		

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches its key only when both are the same view, because instantiateItem
			// returns the page view itself.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no adapter state, and restoreState ignores what
			// it gets.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
