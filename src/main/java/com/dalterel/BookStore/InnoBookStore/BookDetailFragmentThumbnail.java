/*
 * Shows one of a book's preview images full size in a dialog with no title. newInstance stores the
 * book and image index in static fields before creating the fragment, and onCreateView reads them
 * to load the image through the image loader with memory and disk caching. Tapping the image or
 * outside it closes the dialog, and stopping the dialog stops the loader.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalterel.BookStore.OPDS.OPDSBookObject;
import com.elletec.www.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BookDetailFragmentThumbnail extends DialogFragment{

	/**
	 * Static, so every instance shares the values from the latest newInstance call, and a later
	 * call changes them for any dialog that already exists.
	 */
	static OPDSBookObject book;
	static int imagePosition;
	boolean dismissed = false;
	DisplayImageOptions options ;
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	static BookDetailFragmentThumbnail newInstance(OPDSBookObject pbook, int position) {
		book = pbook;
		imagePosition = position;
        return new BookDetailFragmentThumbnail();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme 0 keeps the default theme for the chosen style.
		int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
		setStyle(style, theme);
	}
	
	@Override
	public void onStop()
	{
		imageLoader.stop();
		super.onStop();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.innostore_bookdetail_bigimage, container, false);
		// With no book set, the bare layout is returned and no image is loaded.
		if(book != null)
		{

			getDialog().setCanceledOnTouchOutside(true);
			
			ImageView bookThumbnail = (ImageView) v.findViewById(R.id.coverthumbnail);
			options = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.cacheOnDisc()
			.build();
			// imagePosition must be a valid index into book.previewLink.
			imageLoader.displayImage(book.previewLink.get(imagePosition), bookThumbnail,options);
			bookThumbnail.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The flag keeps a quick double tap from calling dismiss twice.
					if(!dismissed){
						dismissed = true;
						dismiss();
					}
				}
			});
		}
		
		return v;
	}
    public class DownloadImage extends AsyncTask<String, Integer, Long> {
    	// Variables
    	View v;
    	
    	// Constructor
    	public DownloadImage(View myview) {
    		this.v = myview;
    	}

    	@Override
    	protected Long doInBackground(String... possibleFilePathList) {
    		return null;
    	}

		@Override
		protected void onPostExecute(Long result) {
			
		}
    	
    }
	

}
