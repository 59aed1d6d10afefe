/*
 * Opens a reader activity chosen by the int "ePub" extra and then closes itself. A value of 2
 * starts TOC with the chapter, section and page, 1 starts InnoEpub with the special content
 * string, and 0 starts InnoBookJPG. onCreate reads the resource strings and creates a Handler on
 * the UI thread. A worker thread then posts a Runnable through that Handler, which starts the
 * reader on the UI thread. For any other value, this activity stays open and shows its layout.
 */
package com.dalterel.InnoBook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dalterel.InnoBook.EPUB.InnoEpub;
import com.dalterel.InnoBook.JPG.InnoBookJPG;
import com.dalterel.InnoBook.PDF.TOC;
import com.elletec.www.R;

import java.util.HashSet;
import java.util.Set;

public class Innobook extends Activity {
   private Handler mHandler;
   int booktype;
   boolean Full=false;
   String flurryID;
   String top_cover;
   String top_cover_landscape;
   String epubcover;
   String epubfile;
   String InnoSpecialContentInfo;
   private ProgressDialog pd;
   private Set<String> mOwnedItems= new HashSet<String>();
   private static String productname;
   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        booktype= getIntent().getExtras().getInt("ePub");
        top_cover=getResources().getString(R.string.top_cover);
        top_cover_landscape=getResources().getString(R.string.top_cover_landscape);
        flurryID=getResources().getString(R.string.flurryID);
        productname=getResources().getString(R.string.productname);
        try
        {
        // A missing or empty list throws here, and the exception is swallowed. The field then
        // stays null and is passed to InnoEpub as null.
        InnoSpecialContentInfo = getIntent().getStringArrayListExtra("InnoSpecialContentInfo").get(0);
        }
        catch (Exception e){}
        setContentView(R.layout.innobook);
        // Must be created on the UI thread before initializeOwnedItems starts its thread, so the
        // posted Runnable runs on the UI thread.
        mHandler = new Handler();
        initializeOwnedItems();
        
  }
	private void initializeOwnedItems() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				doInitializeOwnedItems();
			}
		}).start();
	}
    // opens the reader matching the book type on the UI thread and closes this activity
    private void doInitializeOwnedItems() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
		// booktype holds one value, so at most one of these three branches runs.
		if(booktype==2){
		    	Intent newintent = new Intent(Innobook.this, TOC.class);
		    	if (Full==true) 		{ newintent.putExtra("Version","Full");		}
				newintent.putExtra("flurryID", flurryID);
				newintent.putExtra("ProjectName", GlobalVariable.bookPackageNameNow);
				// getInt returns 0 for an absent key, so a missing chapter, section or page opens
				// at 0.
				newintent.putExtra("Chapter", getIntent().getExtras().getInt("Chapter"));
				newintent.putExtra("Section", getIntent().getExtras().getInt("Section"));
				newintent.putExtra("Page", getIntent().getExtras().getInt("Page"));
				startActivity(newintent);
				trandummy.overridePendingTransition(Innobook.this, 0, 0);
				finish();
		        trandummy.overridePendingTransition(Innobook.this, 0, 0);
		        }
		    // The EPUB branch passes no Version extra and makes no transition calls, unlike the
		    // other two.
		    if(booktype==1){
				Log.e("InnoBook","BookType = 1");
				Log.e("InnoBook","bookPackageName = "+GlobalVariable.bookPackageNameNow);
				Intent newintent = new Intent(Innobook.this, InnoEpub.class);
				newintent.putExtra("flurryID", flurryID);
				newintent.putExtra("bookPackageName", GlobalVariable.bookPackageNameNow);
				newintent.putExtra("InnoSpecialContentInfo", InnoSpecialContentInfo);
		    	startActivity(newintent);
				finish();
		    }
			if(booktype==0){
					Intent newintent = new Intent(Innobook.this, InnoBookJPG.class);
					if (Full==true) 		{ newintent.putExtra("Version","Full");		}
					newintent.putExtra("flurryID", flurryID);
					newintent.putExtra("bookPackageName", GlobalVariable.bookPackageNameNow);
					startActivity(newintent);		
					trandummy.overridePendingTransition(Innobook.this, 0, 0);
					finish();
					trandummy.overridePendingTransition(Innobook.this, 0, 0);
			}
			}
		});
    }

    /**
     * Only calls super, and the worker thread is not tied to this lifecycle.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
