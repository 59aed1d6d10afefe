/*
 * Shows a store book's details in a dialog and keeps them current. newInstance stores the book in
 * a static field, and onCreate, refreshView and the adapters all read it. onActivityCreated calls
 * refreshView when a book is set, which fills the cover, texts, rating, preview gallery and action
 * buttons, and loads a related-books pager. Download-status results and other messages arrive
 * through uiHandler, which redraws the buttons or the whole view. Static flags shared by every
 * instance let a dismiss that was not caused by the back key close each earlier detail dialog as
 * it resumes.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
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

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dalterel.Api.Api;
import com.dalterel.BookStore.Helper.InnoHelper;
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

public class BookDetailDialogFragment extends SherlockDialogFragment 
implements DownloadStatusReceiver.Receiver{

	public Activity activity;
	ImagePagerAdapter relatedBookPagerAdapter;
	FragmentManager fragmentManager;
	/**
	 * oldNumOfStars is the rating saved in preferences, or -1 if there is none. newNumOfStars is
	 * the bar value the user chose. ratingRunnable sends both.
	 */
	float oldNumOfStars,newNumOfStars;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public ProgressDialog pd;
	/**
	 * Shared by all instances. While true, onResume dismisses the dialog, so closing one dialog in
	 * a chain also closes the ones beneath it.
	 */
	public static boolean isRecursiveDismiss = false;
	/**
	 * Set by the dialog's key listener when the back key arrives. onDismiss reads it to end the
	 * dismiss chain instead of starting one.
	 */
	public static boolean isBackPressed = false;
	Handler myHandler = new Handler();
	/**
	 * Passed to setupBookItemButtons in refreshView and in uiHandler. The handler is bound to the
	 * thread that builds the fragment.
	 */
	public Handler tryBtnHandler = new Handler();
	
	/**
	 * Posted with a one-second delay by the rating listener. Every change cancels the pending run,
	 * so only the last rating in a burst is sent.
	 */
	Runnable ratingRunnable = new Runnable(){

		@Override
		public void run() {
			OPDSFunction.sendData(oldNumOfStars, newNumOfStars,book.bookPackageID, activity);
		}
		
	};
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// A back-key dismiss clears both flags, so the dialog below stays open. Any other dismiss,
		// such as a touch outside, sets the chain flag.
		if(isBackPressed){
			isRecursiveDismiss = false;
			isBackPressed = false;
			
		}
		else{
			isRecursiveDismiss = true;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Continues the dismiss chain. Each dialog that closes this way goes through onDismiss
		// again with isBackPressed false, which keeps the flag set.
		if(isRecursiveDismiss){
			dismiss();
		}
	}
	
	/**
	 * Must be called before the fragment is created, because onCreate and refreshView read the
	 * book from the static field. A null argument keeps the previous book.
	 */
	public static BookDetailDialogFragment newInstance(OPDSBookObject pbook) {
		if(pbook!=null){
			mOPDSBookObject = pbook;
		}
		return new BookDetailDialogFragment();
	}

	@Override
	public void onStop() {
		StoreFrontListAdapter.showingDialog = false;
		imageLoader.stop();
		super.onStop();
		// nfcDialogFragment is set only by uiHandler messages 997 and 998. Once set, stopping the
		// dialog also finishes the host activity.
		if(nfcDialogFragment){
			getSherlockActivity().finish();
		}
	}
	
	/**
	 * Static, so a later newInstance call for another book replaces the book that this instance
	 * sees on its next refreshView.
	 */
	public static OPDSBookObject mOPDSBookObject;
	OPDSBookObject book;
	DownloadStatusReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this fragment in the static receiver slot, so download results reach
		// onReceiveResult. A newer detail dialog takes the slot over.
		mReceiver = new DownloadStatusReceiver(new Handler());
		mReceiver.setReceiver(this);
		DownloadStatusReceiver.innoBookDetailFragmentReceiver = mReceiver;

		// book is only filled from the static field when it is still unset. refreshView later
		// overwrites it from the static field anyway.
		if(book==null){
			book = mOPDSBookObject;
		}
		activity = getActivity();
		options = new DisplayImageOptions.Builder()   
		.cacheInMemory()
		.cacheOnDisc().build();
		pd = new ProgressDialog(activity);

		// Clears any chain left over from an earlier dismiss, so this new dialog is not closed in
		// its own onResume.
		isRecursiveDismiss = false;
		// The no-title style and theme 0 are passed as given to DialogFragment.setStyle, and this
		// must happen in onCreate, before the dialog is built.
		int style = STYLE_NO_TITLE;
		int theme = 0;
		setStyle(style, theme);
		StoreFrontListAdapter.showingDialog = true;
		StoreFrontFragment.bookDetailStarted = true;
		fragmentManager = getFragmentManager();


		// The view-count request is sent only when the network is up and a book is set. Without a
		// network only a toast is shown, and with a network but no book nothing is sent.
		if(OPDSFunction.isNetworkAvailable(activity) && book!=null){
			new RequestTask().execute(Api.viewCountAPI+book.bookPackageID);
		}
		else if(!OPDSFunction.isNetworkAvailable(activity)){
			Toast.makeText(activity,activity.getString(R.string.networkFailure), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.innostore_bookdetail_dialogfragment, container, false);
		return v;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The slot is let go unless a newer detail screen holds it.
		if(DownloadStatusReceiver.innoBookDetailFragmentReceiver == mReceiver)
			DownloadStatusReceiver.innoBookDetailFragmentReceiver = null;
	}

	public void refreshView(final Activity activity,final View v ){

		// Reads the static book again, so the view shows whatever newInstance set last. A book
		// must be present, because getBookStatus is called right away.
		book = mOPDSBookObject;
		final int bookstatus = book.getBookStatus(activity);
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);

		ImageView bookCover = (ImageView)v.findViewById(R.id.imagecover);
		String imgurl = book.imgUrl;
		imageLoader.displayImage(imgurl,bookCover ,options,new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String uri, View target) {
				if(v.findViewById(R.id.imagecoverProgress)!=null){
					v.findViewById(R.id.imagecoverProgress).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingFailed(String uri, View target, FailReason failReason) {
				if(v.findViewById(R.id.imagecoverProgress)!=null){
					v.findViewById(R.id.imagecoverProgress).setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadingCancelled(String uri, View target) {
				if(v.findViewById(R.id.imagecoverProgress)!=null){
					v.findViewById(R.id.imagecoverProgress).setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadingComplete(String uri, View target, Bitmap arg0) {
				if(v.findViewById(R.id.imagecoverProgress)!=null){
					v.findViewById(R.id.imagecoverProgress).setVisibility(View.GONE);
				}
			}
		});

		// A failure while setting the star rating is ignored, so the rest of the view still fills.
		try{
			((RatingBar)v.findViewById(R.id.ratingBar1)).setRating(book.starRate );
		}
		catch(Exception e){}
		((TextView)v.findViewById(R.id.booktitle)).setText(book.title);

		((TextView)v.findViewById(R.id.booktitle)).requestFocus();
		((TextView)v.findViewById(R.id.booktitle)).setSelected(true);

		// Text fields that are null or hold the literal string "null" are hidden rather than
		// shown.
		if(book.author!=null&&!book.author.equals("null")){
			((TextView)v.findViewById(R.id.publisher)).setText(book.author);
		}
		else{
			((TextView)v.findViewById(R.id.publisher)).setVisibility(View.INVISIBLE);
		}

		if(book.category!=null&&!book.category.equals("null")){
			((TextView)v.findViewById(R.id.category)).setVisibility(View.VISIBLE);
			((TextView)v.findViewById(R.id.category)).setText(book.category);
		}
		else{
			((TextView)v.findViewById(R.id.category)).setVisibility(View.GONE);
		}
		
		try{
			((TextView)v.findViewById(R.id.filesize)).setVisibility(View.GONE);
		}
		catch(Exception e){}
		
		

		// A negative count hides the field. A count of 12 shows as "12", a space and the reads
		// string.
		if(book.readCount>=0&&!(book.readCount+"").equals("null")){
			((TextView)v.findViewById(R.id.reads)).setText(book.readCount+" "+activity.getString(R.string.reads));
		}
		else{
			((TextView)v.findViewById(R.id.reads)).setVisibility(View.GONE);
		}

		if(book.detail!=null&&!book.detail.equals("null")){
			((TextView)v.findViewById(R.id.bookdetail)).setText(book.detail);
		}
		else{
			((TextView)v.findViewById(R.id.bookdetail)).setVisibility(View.GONE);
		}
		((RatingBar)v.findViewById(R.id.ratingBar)).setOnRatingBarChangeListener(
				new RatingBar.OnRatingBarChangeListener(){
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
						if(fromUser){
							((TextView)v.findViewById(R.id.yourRatingText)).setText(getString(R.string.yourRating));
							newNumOfStars = ((RatingBar)v.findViewById(R.id.ratingBar)).getRating();

							// The saved rating is reread on each change under the key
							// "<bookPackageID>.Rating". -1 means the user has not rated this book
							// before.
							oldNumOfStars = settings.getFloat(book.bookPackageID+".Rating", -1);

							// send the rating once the user has stopped changing it for a second
							myHandler.removeCallbacks(ratingRunnable);
							myHandler.postDelayed(ratingRunnable,1000);


						}
					}
				});
		// The user's rating bar and its label are shown only for book status 4.
		if(bookstatus!=4){
			((TextView)v.findViewById(R.id.yourRatingText)).setVisibility(View.GONE);
			((RatingBar)v.findViewById(R.id.ratingBar)).setVisibility(View.GONE);
		}
		else{
			TextView text = ((TextView)v.findViewById(R.id.yourRatingText));
			text.setVisibility(View.VISIBLE);

			RatingBar ratingBar = ((RatingBar)v.findViewById(R.id.ratingBar));
			float yourrating = settings.getFloat(book.bookPackageID+".Rating", -1);
			// -1 is the value stored when no rating was saved, so the bar starts empty.
			if(yourrating==-1){
				ratingBar.setRating(0);
			}
			else{
				ratingBar.setRating(yourrating);
				((TextView)v.findViewById(R.id.yourRatingText)).setText("Your Rating");

			}		
		}

		final Gallery gallery = (Gallery)v.findViewById(R.id.gallery);
		LinearLayout galleryLinearLayout = (LinearLayout)v.findViewById(R.id.galleryLinearLayout);
		ImageAdapter imageAdapter = new ImageAdapter(activity);
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				showDialog(book,position);
			}

		});
		// The preview gallery and its container are shown only when the book has preview links.
		if(book.previewLink.size()>0){
			gallery.setVisibility(View.VISIBLE);
			galleryLinearLayout.setVisibility(View.VISIBLE);
		}
		else{
			gallery.setVisibility(View.GONE);
			galleryLinearLayout.setVisibility(View.GONE);
		}
 
		// The redeem button is hidden for status 0 and status 4 and shown for every other status.
		if(bookstatus!=0&&bookstatus!=4){
			((TextView)v.findViewById(R.id.redeemBtn)).setVisibility(View.VISIBLE);
		}
		else{
			((TextView)v.findViewById(R.id.redeemBtn)).setVisibility(View.GONE);	
		}
		((TextView)v.findViewById(R.id.redeemBtn)).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						showCouponDialog(book);
					}
				});
		try{
			v.findViewById(R.id.shareImageView).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					OPDSFunction.shareBelugabloo(getActivity(),book.bookPackageID,book.title,book.imgUrl);	
				}

			});
		}
		catch(Exception e){
		}



		// All five action buttons start hidden. setupBookItemButtons is then run on a new
		// background thread with the same ids.
		v.findViewById(R.id.downloadbkThumbnail).setVisibility(View.GONE);
		v.findViewById(R.id.stopdownloadThumbnail).setVisibility(View.GONE);
		v.findViewById(R.id.resumedownloadThumbnail).setVisibility(View.GONE);
		v.findViewById(R.id.stopQueueThumbnail).setVisibility(View.GONE);
		v.findViewById(R.id.useCouponBtn).setVisibility(View.GONE);
		
		new Thread(new Runnable(){

			@Override
			public void run() {

				OPDSFunction.setupBookItemButtons(BookDetailDialogFragment.this,activity, book, v, 
						R.id.downloadbkThumbnail, R.id.getSample, 
						R.id.stopdownloadThumbnail, R.id.resumedownloadThumbnail, 
						R.id.stopQueueThumbnail, R.id.useCouponBtn,true, 
						activity.getPackageName(), true,tryBtnHandler);
			}

		}).start();

		//call the related book
		v.findViewById(R.id.recommendationLinearLayout).setVisibility(View.VISIBLE);
		v.findViewById(R.id.relatedBookProgressBar).setVisibility(View.VISIBLE);

		if(OPDSFunction.isNetworkAvailable(activity)){
			OPDSResponseHandler mOPDSResponseHandler = new OPDSResponseHandler(){

				@Override
				public void onSuccess(OPDSFeed feed) {
					v.findViewById(R.id.relatedBookProgressBar).setVisibility(View.GONE);
					setRelatedBookViewPager(activity,v,feed.bookObjects);
				}

				@Override
				public void onFailure(Throwable e, String response) {

				}

			};
			// The URL is built before the check. With a null or "null" related URL the string is
			// never used, and the recommendation section is hidden instead.
			String url = book.relatedBookUrl+Api.deviceFilter;
			if(book.relatedBookUrl!=null&&!book.relatedBookUrl.equals("null")){
				OPDSFeed.asyncParse(url,mOPDSResponseHandler);	
			}
			else{
				view.findViewById(R.id.recommendationLinearLayout).setVisibility(View.GONE);
			}
		}


	}
	boolean nfcDialogFragment = false;
	public View view; 
	/**
	 * Every message first redraws the action buttons, as long as the view and activity exist. The
	 * final argument here is false, while refreshView passes true. Codes 999, 998 and 997 then
	 * reveal the three sections that were hidden when there was no book. 999 and 997 also redraw
	 * the whole view, 998 and 997 set the flag that finishes the activity on stop, and 3 only
	 * redraws. Code 1, sent by onReceiveResult, gets the button redraw alone.
	 */
	public Handler uiHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			if(view!=null && activity!=null){

				OPDSFunction.setupBookItemButtons(BookDetailDialogFragment.this,activity, book, view, 
						R.id.downloadbkThumbnail, R.id.getSample, 
						R.id.stopdownloadThumbnail, R.id.resumedownloadThumbnail, 
						R.id.stopQueueThumbnail, R.id.useCouponBtn,true, 
						activity.getPackageName(), false,tryBtnHandler);
			}

			if(msg.what==999){
				((LinearLayout)view.findViewById(R.id.tapRatingBar)).setVisibility(View.VISIBLE);
				((LinearLayout)view.findViewById(R.id.actionButton)).setVisibility(View.VISIBLE);
				((LinearLayout)view.findViewById(R.id.redeemAction)).setVisibility(View.VISIBLE);
				refreshView(activity,view);
			}
			if(msg.what==998){
				((LinearLayout)view.findViewById(R.id.tapRatingBar)).setVisibility(View.VISIBLE);
				((LinearLayout)view.findViewById(R.id.actionButton)).setVisibility(View.VISIBLE);
				((LinearLayout)view.findViewById(R.id.redeemAction)).setVisibility(View.VISIBLE);
				nfcDialogFragment = true;
			}
			if(msg.what==997){
				((LinearLayout)view.findViewById(R.id.tapRatingBar)).setVisibility(View.VISIBLE);
				((LinearLayout)view.findViewById(R.id.actionButton)).setVisibility(View.VISIBLE);
				((LinearLayout)view.findViewById(R.id.redeemAction)).setVisibility(View.VISIBLE);
				nfcDialogFragment = true;
				refreshView(activity,view);
			}
			if(msg.what==3){
				refreshView(activity,view);
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstance) {
		super.onActivityCreated(savedInstance);
		// The key listener returns false, so the back key still dismisses the dialog normally
		// after isBackPressed is recorded.
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() { 

			@Override 
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
				if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
					isBackPressed = true;
				}
				return false; 
			} 
		}); 



		view = getView();

		// With no book yet, the three action sections are made INVISIBLE, which keeps their space,
		// until a 999, 998 or 997 message reveals them.
		if(book==null){
			((LinearLayout)view.findViewById(R.id.tapRatingBar)).setVisibility(View.INVISIBLE);
			((LinearLayout)view.findViewById(R.id.actionButton)).setVisibility(View.INVISIBLE);
			((LinearLayout)view.findViewById(R.id.redeemAction)).setVisibility(View.INVISIBLE);

		}
		else{
			refreshView(getActivity(),view);
		}

	}

	public void setRelatedBookViewPager(Activity activity,View v,final ArrayList<OPDSBookObject> bookObject){


		if(bookObject.size()>0){
			final ViewPager relatedBookPager = 
					(ViewPager) v.findViewById(R.id.relatedBookPager);

			// Entries whose thumbnail URL is null or "null" are removed from the passed list in
			// place. For indices [1, 3] in a list of five, index 3 is removed and then index 1,
			// which leaves the original items 0, 2 and 4.
			ArrayList<Integer> nullUrlPositionArray = new ArrayList<Integer>();
			for(int i = 0;i<bookObject.size();i++){
				if(bookObject.get(i).thumbnailUrl==null||bookObject.get(i).thumbnailUrl.equals("null")){
					nullUrlPositionArray.add(i);
				}
			}

			// remove from the end so earlier removals do not shift later positions
			for(int j = nullUrlPositionArray.size()-1;j>=0;j--){
				bookObject.remove((int)nullUrlPositionArray.get(j));
			}
			if(bookObject.size()>0){
				relatedBookPagerAdapter = new ImagePagerAdapter(activity,bookObject);


				// Keeps up to 10 pages on each side of the current page alive.
				relatedBookPager.setOffscreenPageLimit(10);
				// The negative page margin pulls the pages together so several thumbnails show at
				// once. With density 1.5 the padding is 1098 px, or 915 px on a large screen after
				// dividing by 1.2.
				int padding = (int)((float)732*StoreTabsPagerActivity.density);
				
				if(InnoHelper.getScreenSize()==Configuration.SCREENLAYOUT_SIZE_LARGE){
					padding = (int)(padding/1.2f);
				}

				
				relatedBookPager.setPageMargin(-padding);
				if(relatedBookPagerAdapter!=null)
				{
					
					relatedBookPager.setAdapter(relatedBookPagerAdapter);
				}

				relatedBookPager.setCurrentItem(0);
				relatedBookPager.setOnPageChangeListener(
						new ViewPager.OnPageChangeListener(){

							@Override
							public void onPageScrollStateChanged(int arg0) {
							}

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {

							}

							@Override
							public void onPageSelected(int pos) {
								// Stops paging past the page at size-3. With 8 books, selecting
								// page 6 or 7 snaps back to page 5.
								if(pos>bookObject.size()-3){
									relatedBookPager.setCurrentItem(bookObject.size()-3);
								}
							}

						});
			}
			else{
				view.findViewById(R.id.recommendationLinearLayout).setVisibility(View.GONE);
			}
		}
		else{
			view.findViewById(R.id.recommendationLinearLayout).setVisibility(View.GONE);
		}



	}

	private class ImagePagerAdapter extends PagerAdapter{

		Activity activity;
		LayoutInflater inflater;
		private ArrayList<OPDSBookObject> bookObjectArrayList = new ArrayList<OPDSBookObject>();

		ImagePagerAdapter(Activity activity,ArrayList<OPDSBookObject>objects){
			this.activity = activity;
			this.bookObjectArrayList = objects;
			inflater = activity.getLayoutInflater();
		}


		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page when the data changes, instead of
			// reusing them.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			int count =bookObjectArrayList.size()>0?bookObjectArrayList.size():0;
			return count;
		}

		@Override
		public Object instantiateItem(View view,final int position) {
			// Each page is inflated fresh and added to the pager at index 0. The page view itself
			// is the key object that isViewFromObject compares.
			final View pagerView = inflater.inflate(R.layout.innostore_bookdetail_related_thumbnail, null);

			final ImageView imageView = (ImageView)pagerView.findViewById(R.id.thumbnail);
			imageView.setClickable(true);
			imageView.setEnabled(true);
			final OPDSBookObject bookObject = bookObjectArrayList.get(position);
			String relatedBookUrl = bookObject.thumbnailUrl;

			imageLoader.displayImage(relatedBookUrl, imageView,options,new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String uri, View target) {
					pagerView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String uri, View target, FailReason failReason) {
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


			imageView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					int status = bookObject.getBookStatus(activity);
					// For status 9 or 10, a read-count request is sent and the local count is
					// raised by one. The store page for the package ID is then opened, and no new
					// dialog is shown.
					if(status==9||status==10)
					{
						new RequestTask().execute(Api.readCountAPI+bookObject.bookPackageID);
						bookObject.readCount = bookObject.readCount+1;
						Intent goToMarket = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("market://details?id=" + bookObject.bookPackageID));
						isRecursiveDismiss = false;
						isBackPressed = false;
						activity.startActivity(goToMarket);
					}
					else
					{
						// The new dialog replaces any fragment tagged "dialog" and is put on the
						// back stack. Both flags are cleared so that resuming does not start a
						// dismiss chain.
						DialogFragment bookDetailFragment = BookDetailDialogFragment.newInstance(bookObject);
						
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						Fragment prev = getFragmentManager().findFragmentByTag("dialog");
						if (prev != null) {
							ft.remove(prev);
						}
						ft.addToBackStack(null);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						isRecursiveDismiss = false;
						isBackPressed = false;
						bookDetailFragment.show(ft, "dialog");
					}
				}

			});
			TextView titleTextView= (TextView)pagerView.findViewById(R.id.titleTextView);
			final TextView authorTextView= (TextView)pagerView.findViewById(R.id.authorTextView);
			final TextView priceTextView= (TextView)pagerView.findViewById(R.id.priceTextView);
			titleTextView.setText(bookObject.title);
			authorTextView.setText(bookObject.author);
			// The status is lowercased with Locale.ENGLISH so the comparison does not depend on
			// the device locale. Any status other than "free" fetches the price asynchronously.
			if(bookObject.bookStatus.toLowerCase(Locale.ENGLISH).equals("free")){
				priceTextView.setText(getString(R.string.free));
			}
			else{
				OPDSBookObject.GetPriceSuccessListener listener = new OPDSBookObject.GetPriceSuccessListener(){

					@Override
					public void onSuccess(String price) {
						priceTextView.setText(price);

						// When the price arrives, it is hidden for status 9 or 10, or when it is
						// null or "null".
						int status = bookObject.getBookStatus(activity);
						if(status==9||status==10){
							priceTextView.setVisibility(View.GONE);
						}
						else{
							if(price!=null&&!price.equals("null")){
								priceTextView.setVisibility(View.VISIBLE);
							}
							else{
								priceTextView.setVisibility(View.GONE);
							}
						}

					}

				};

				bookObject.getPrice(listener);
			}

			if(bookObject.author==null||bookObject.author.equals("")){
				authorTextView.setVisibility(View.GONE);
			}

			((ViewPager) view).addView(pagerView, 0);

			return pagerView;

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	public class ImageAdapter extends BaseAdapter {

		Activity activity;
		public ImageAdapter(Activity activity) {
			this.activity = activity;
		}

		public int getCount() {

			// Reads the book field of the enclosing fragment, so the gallery always shows the
			// current book's preview links.
			return book.previewLink.size()>0?book.previewLink.size():0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is not reused, so every call inflates a new thumbnail view.
			View myView = 
					activity.getLayoutInflater().inflate(R.layout.innostore_bookdetail_thumbnail, null);
			String imgurl = null;
			// If the lookup throws, imgurl stays null and the thumbnail is hidden below.
			try{
				imgurl= book.previewLink.get(position);
			}catch(Exception e){}
			final ImageView imageview = (ImageView)myView.findViewById(R.id.thumbnail);
			if(imgurl!=null){
				imageLoader.displayImage(imgurl, imageview,options,new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String uri, View target) {
					}

					@Override
					public void onLoadingFailed(String uri, View target, FailReason failReason) {
						// A preview image that fails to load is hidden rather than left blank.
						imageview.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String uri, View target, Bitmap arg0) {
						imageview.setBackgroundResource(R.drawable.drop_shadow_all_sides_nine);
					}

					@Override
					public void onLoadingCancelled(String uri, View target) {
					}
				});

			}
			else{
				imageview.setVisibility(View.GONE);
			}

			return myView;
		}
	}
	/**
	 * Uses the fragment manager captured in onCreate and the same "dialog" tag as the related-book
	 * dialogs. position tells the preview dialog which preview link was tapped.
	 */
	void showDialog(OPDSBookObject bookObject,int position) {
		DialogFragment newFragment = BookDetailFragmentThumbnail
				.newInstance(bookObject,position);
		newFragment.show(fragmentManager, "dialog");

	}
	/**
	 * Opens the coupon dialog for this book's package ID, again with the fragment manager from
	 * onCreate.
	 */
	void showCouponDialog(OPDSBookObject bookObject) {
		DialogFragment newFragment = CouponDetailFragment
				.newInstance(bookObject.bookPackageID);
		newFragment.show(fragmentManager, "dialog");
	}
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		switch(resultCode){
		// Only result code -1 is handled. It posts message 1 to uiHandler, which redraws just the
		// action buttons, and every other code is ignored.
		case -1:
			Message m = new Message();m.what = 1;uiHandler.sendMessage(m);
			break;
		}
	}

}
