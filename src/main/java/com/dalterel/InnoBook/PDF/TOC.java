/*
 * Shows a book's table of contents and opens the reader on a chosen page. onCreate loads the
 * book's Plist, in which ContentArray2 nests chapters, then sections, then page entries. It
 * flattens that tree into picPath, builds the row titles, icons and first page numbers in the
 * static lists the adapter reads, and wires row taps to MuPDFActivity. chapterToPage and
 * pageToChapter convert between chapter/section/subpage triples and flat picPath indexes. Results
 * from the bookmark screen and other activities come back through onActivityResult and reopen the
 * reader. The menu, NFC sharing and analytics sessions hang off the activity lifecycle.
 */
package com.dalterel.InnoBook.PDF;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.artifex.mupdf.MuPDFActivity;
import com.flurry.android.FlurryAgent;
import com.fenrovio.Plist.Plist;
import com.fenrovio.bookmark.ObjectSerializer;
import com.dalterel.Facebook.MFacebook;
import com.dalterel.InnoBook.About;
import com.dalterel.InnoBook.GlobalVariable;
import com.dalterel.InnoBook.InnoBookmarkObject;
import com.dalterel.InnoBook.RSS;
import com.dalterel.InnoBook.Splash;
import com.dalterel.InnoBook.blog;
import com.dalterel.InnoBook.camlist;
import com.dalterel.InnoBook.iblist;
import com.dalterel.InnoBook.trandummy;
import com.dalterel.InnoMctest.mctestIntro;
import com.elletec.www.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

public class TOC extends SherlockActivity {



	private TextView mText;
	private NfcAdapter mAdapter;
    	private NdefMessage mMessage;
	
	/**
	 * project_name, version and flurryID all come from the launching intent's extras in onCreate,
	 * so onStart's analytics session uses the flurryID read there.
	 */
	String project_name,version,flurryID;
	
	/**
	 * Static, so it is shared by every instance; each onCreate overwrites it from a string
	 * resource, and the adapter shows the "P." page labels only when it is true.
	 */
	static Boolean pagenumber;
	Toast nobookmarks;
	int lastPageSelected;
	
	/**
	 * Built once in onCreate; every index-based method here reads its ContentArray2 and parallel
	 * per-chapter lists, so none may run before onCreate.
	 */
	Plist plist;
	
	/**
	 * Flat list of every page entry in chapter, section, entry order, prefixed with the book path;
	 * chapterToPage indexes into it.
	 */
	ArrayList<String> picPath; // string paths
	
	/**
	 * Walks ContentArray2 depth-first, so the position of an entry in picPath equals what
	 * chapterToPage computes for its chapter, section and subpage.
	 */
	void generateList() {		
		picPath = new ArrayList<String>();

		// pictures 
		for (int i=0; i<plist.ContentArray2.size(); i++) {
			for (int j=0; j<plist.ContentArray2.get(i).size(); j++) {
				for (int k=0; k<plist.ContentArray2.get(i).get(j).size(); k++) {
					picPath.add(com.dalterel.InnoBook.GlobalVariable.bookPathNow+plist.ContentArray2.get(i).get(j).get(k));
				}
			}
		}
	}

	/**
	 * Row labels for the list, copied from plist.title; static, so a newer TOC instance replaces
	 * the list older adapters read.
	 */
	static ArrayList<String> title = null;
	/**
	 * 1-based first page of each chapter, one entry per chapter, used for the row "P." labels.
	 */
	static ArrayList<Integer> titlefirstpage = null;
	/**
	 * Row icons in plist.titleIcon order; an icon that fails to open is skipped, so this can be
	 * shorter than title.
	 */
	private static ArrayList<Bitmap> mIcon;
	/**
	 * Sums the entry counts of all earlier chapters, then of earlier sections in this chapter,
	 * then adds subpage. With ContentArray2 = [[[a,b],[c]],[[d,e,f]]], chapterToPage(1,0,2) =
	 * (2+1) + 0 + 2 = 5, the index of f in picPath.
	 */
	public int chapterToPage(int chapter,int section,int subpage){
		//chapter is chapter number
		//section is content number
		//subpage is page number in section
		int pageno=0;
		for (int i=0;i<chapter;i++)	
			for (int j=0;j<plist.ContentArray2.get(i).size();j++)
				pageno+=plist.ContentArray2.get(i).get(j).size();
		for (int i=0;i<section;i++)		
			pageno+=plist.ContentArray2.get(chapter).get(i).size();

		// subpage is 0-based, so the result is a 0-based picPath index.
		pageno+=subpage;
		return pageno;

	}

	/**
	 * Builds a URI record whose payload is the one prefix byte followed by the ASCII host bytes;
	 * text, locale and encodeInUtf8 are not read.
	 */
	public static NdefRecord newTextRecord(String text, Locale locale, boolean encodeInUtf8) {
	    byte[] uriField = "example.com".getBytes(Charset.forName("US-ASCII"));
	    byte[] payload = new byte[uriField.length + 1];             //add 1 for the URI Prefix
	    payload[0] = 0x01;                                          //prefixes http://www. to the URI
	    System.arraycopy(uriField, 0, payload, 1, uriField.length); //appends URI to payload
	    NdefRecord rtdUriRecord = new NdefRecord(
	        NdefRecord.TNF_ABSOLUTE_URI, NdefRecord.RTD_URI, new byte[0], payload);
	    return rtdUriRecord;
	}
    
	/**
	 * Shows a one-button alert whose button does nothing but close the dialog.
	 */
	private void openDialog(String msg, String ok, String title) {
        new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
        .create()
        .show();
    }
	
    /**
     * In-memory copy of a serialized string list kept in the book's ".tasks" preferences file;
     * onCreate and the bookmark menu reload it from the ".Bookmark" key.
     */
    ArrayList<String> currentTasks;
    
    /**
     * Appends t to the in-memory list and then rewrites the whole serialized list under the key
     * server. commit writes synchronously, so the preference holds the list once this returns.
     */
    public void addTask(String t, String server) throws IOException {
            assert(t != null);
            
            if (currentTasks == null) {
                currentTasks = new ArrayList<String>();
            }
            
            // Creating the list lazily means a first call with no prior load starts from an empty
            // list and overwrites whatever was stored under server.
            currentTasks.add(t);
            
            SharedPreferences prefs =
                    getSharedPreferences(
                        GlobalVariable.bookPackageNameNow+".tasks",
                        Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(server, ObjectSerializer.serialize(currentTasks));
            editor.commit();
    }
    
    /**
     * Overwrites the stored value for server with an empty string; the in-memory currentTasks list
     * is left as it is.
     */
    public void clearTask(String server) {
            
            SharedPreferences prefs =
                    getSharedPreferences(
                        GlobalVariable.bookPackageNameNow+".tasks",
                        Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(server, "");
            editor.commit();
    }
	
    /**
     * The order matters here. The Plist is built first, because the splash screen, the page
     * flattening, the titles, the icons and the chapter page numbers all read it. The list adapter
     * and click handler are installed only after those lists exist. getIntent().getExtras() must
     * be non-null, as three extras are read from it directly.
     */
    @SuppressLint("NewApi")
	@SuppressWarnings("unchecked")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.toc_list);
        
        nobookmarks = Toast.makeText(this, getString(R.string.NoBookmarks), Toast.LENGTH_SHORT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        flurryID = this.getIntent().getExtras().getString("flurryID");
        project_name = this.getIntent().getExtras().getString("ProjectName");
        version = this.getIntent().getExtras().getString("Version");
        // Compares to the exact lowercase "true"; any other resource value, including "True",
        // turns page labels off.
        pagenumber = getString(R.string.pagenumber).equals("true") ? true:false;
        // The Plist receives the version extra as passed; the fallback to the stored "version"
        // preference below only affects the version later forwarded to the reader.
        plist = new Plist(this,project_name,version);
        // The splash uses request code 200; onActivityResult dispatches on result code only, so a
        // splash result of 2 or 3 would also open the reader.
        Intent newIntent = new Intent(this, Splash.class);
        newIntent.putExtra("Cover",plist.FrontCoverImage);
        startActivityForResult(newIntent,200);
        trandummy.overridePendingTransition(this,R.anim.zoom_enter, R.anim.zoom_exit);
        generateList();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this); 
        if (version == null)
        	version = prefs.getString("version",null);
        
        //bookmark record
        currentTasks = null;
        if (currentTasks == null) {
            currentTasks = new ArrayList<String>();
        }
        SharedPreferences prefsA =
                getSharedPreferences(
                    GlobalVariable.bookPackageNameNow+".tasks",
                    Context.MODE_PRIVATE);
        // Default is a serialized empty list, so a book with no stored bookmarks deserializes to
        // an empty list instead of failing; on IOException currentTasks stays the empty list
        // created above.
        try {
                currentTasks = (ArrayList<String>)
                        ObjectSerializer.deserialize(prefsA.getString(GlobalVariable.bookPackageNameNow+".Bookmark", 
                                                        ObjectSerializer.serialize(new ArrayList<String>())));

        } catch (RuntimeException e1) {
                e1.printStackTrace();
        }
    	
        mIcon = new ArrayList<Bitmap>();
        title = new ArrayList<String>();
		for (int i=0;i<plist.title.size();i++)	
		{
			title.add(plist.title.get(i));
		}
		// Icons load from files under bookPathNow when it is set, otherwise from the APK assets
		// with the same relative name.
		for (int i=0;i<plist.titleIcon.size();i++)
		{
			InputStream istr = null;
			try {
				if (com.dalterel.InnoBook.GlobalVariable.bookPathNow != null)
					istr = new FileInputStream(new File(com.dalterel.InnoBook.GlobalVariable.bookPathNow+plist.titleIcon.get(i)));
				else
					istr = this.getResources().getAssets().open(plist.titleIcon.get(i));

				mIcon.add(BitmapFactory.decodeStream(istr));
				istr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Starts at 1 so labels are 1-based: with chapters of 3 and 2 entries, titlefirstpage
		// becomes [1, 4].
		int totalpageno=1;
		titlefirstpage=new ArrayList<Integer>();
		for (int i=0;i<plist.ContentArray2.size();i++)
		{
			titlefirstpage.add(totalpageno);
			for (int j=0;j<plist.ContentArray2.get(i).size();j++)	{	
				totalpageno+=plist.ContentArray2.get(i).get(j).size();
			}

		}

        ListView lv = (ListView) findViewById(R.id.list);
        //添加头部  
        LayoutInflater inflater=getLayoutInflater();  
        ViewGroup header=(ViewGroup)inflater.inflate(R.layout.header,lv,false);  
        // Passing false makes the header unselectable, but it still takes list position 0, so
        // every row maps to plist index position-1.
        lv.addHeaderView(header,null,false);  

		ImageView iv;
		iv = (ImageView) findViewById(R.id.titlebar);
		InputStream istr = null;
		try {
			if (com.dalterel.InnoBook.GlobalVariable.bookPathNow != null)
				istr = new FileInputStream(new File(com.dalterel.InnoBook.GlobalVariable.bookPathNow+plist.TitleBar));
			else
				istr = this.getResources().getAssets().open(plist.TitleBar);

			// A null decode leaves the layout's own title bar image in place; an IOException is
			// ignored for the same result.
			Bitmap mBitmap = BitmapFactory.decodeStream(istr);
			istr.close();
            if (mBitmap != null)
    			iv.setImageBitmap(mBitmap);
		} catch (IOException e) {
		}
		
		// An empty or missing book title falls back to the "back to store" string.
		if (plist.BookInfo_Title == null || plist.BookInfo_Title.length()==0)
			getSupportActionBar().setTitle(getString(R.string.backToStore));
		else
			getSupportActionBar().setTitle(plist.BookInfo_Title);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		ImageView tocbackground = (ImageView) findViewById(R.id.imagebackground);
		Bitmap b;
		File f;
		//add for iBooks
		f = new File(Environment.getExternalStorageDirectory() 
				+ "/Dalterel/"  +  getPackageName() + "/" +  plist.project_name + "/" + plist.FrontCoverImage);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves both dimensions, a quarter of the pixels; if the cover file is
		// missing, decodeFile returns null and the background is cleared.
		options.inSampleSize = 2;
		b = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		tocbackground.setImageBitmap(b);
        
        lv.setAdapter(new EfficientAdapter(this));
        //add to detect the item been clicked
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){    
				
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position,long arg3)    
				{    
				// the header row has no entry
				if (position == 0) return;
				// SectionName2 holds one list of section names per chapter; a chapter with zero or
				// several names gets a picker dialog, and exactly one goes straight to the checks
				// below.
				String[] array = plist.SectionName2.get(position-1).toArray(new String[plist.SectionName2.get(position-1).size()]);
				if (array.length != 1){
					ArrayAdapter<CharSequence> itemsAdapter =
						new ArrayAdapter<CharSequence>(TOC.this, R.layout.menu_items, array);
					new AlertDialog.Builder(TOC.this)
					.setTitle(plist.title.get(position-1))
					.setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The dialog's which is the section index, so the reader opens at that
							// section's first entry.
							startViewPDFActivity(position-1,which,0,false);
						}
					}).show();
				}
				else {  
                    // Special rows are checked in a fixed order: trigger type first, then special
                    // content, then function type. Only a MultipleChoice special content row
                    // launches anything; every other special row just shows "coming soon".
                    if (plist.SpecialTriggerType.get(position-1)!=null){
                    	Toast.makeText(TOC.this, getString(R.string.comingsoon), Toast.LENGTH_SHORT).show();                    				
                    }else if (plist.InnoSpecialContentType.get(position-1)!=null){
                    	if (plist.InnoSpecialContentType.get(position-1).equals("MultipleChoice")){
                        	Intent newIntent5 = new Intent(TOC.this,mctestIntro.class);
                        	com.flurry.android.FlurryAgent.logEvent("MultipleChoice");
                        	// The quiz path is relative to the project:
                        	// project_name/MultipleChoice/ followed by the row's
                        	// InnoSpecialContentInfo value.
                        	newIntent5.putExtra("MultipleChoicePath", project_name+"/MultipleChoice/"+plist.InnoSpecialContentInfo.get(position-1));
                            startActivityForResult(newIntent5, 0); 
                    	}else{
                    		Toast.makeText(TOC.this, getString(R.string.comingsoon), Toast.LENGTH_SHORT).show();                    				
                    	}
                    }else if (plist.InnoFunctionType.get(position-1)!=null){
                    	Toast.makeText(TOC.this, getString(R.string.comingsoon), Toast.LENGTH_SHORT).show();                    				
                    }else {
						startViewPDFActivity(position-1,0,0,false);
                    }

				}
				}

			});  

		// mAdapter is assigned only here, so on older API levels it stays null and the NFC code in
		// onResume and onPause is skipped.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)	{
			
			mAdapter = NfcAdapter.getDefaultAdapter(this);
            
			String deviceId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
			String uri = "http://bookshare.example/?book_id=" + project_name + "&device_id=" + deviceId;
			// TNF value 3 is NdefRecord.TNF_ABSOLUTE_URI, so the record carries the book and
			// device URI in its type field with an empty id and payload.
			NdefRecord ndefRecord = new NdefRecord(
					NdefRecord.TNF_ABSOLUTE_URI,
					uri.getBytes(Charset.forName("US-ASCII")),
					new byte[0], new byte[0]
					);
			mMessage = new NdefMessage(ndefRecord);
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			NfcAdapter.OnNdefPushCompleteCallback callback = new NfcAdapter.OnNdefPushCompleteCallback() {
	            // Runs once per completed push and adds 1 to the "nfc_total_count" preference.
	            public void onNdefPushComplete(NfcEvent arg0) {
	                // read the stored total on each push so repeated pushes keep counting
	                sp.edit().putInt("nfc_total_count", sp.getInt("nfc_total_count", 0) + 1).commit();
	            }
	        };
	        // getDefaultAdapter returns null on devices without NFC, so the callback is registered
	        // only when an adapter exists.
	        if (mAdapter != null)
		        mAdapter.setOnNdefPushCompleteCallback(callback, this);
	        
		}
		
    }
    
	/**
	 * Each picPath entry must contain "path#n", where n is the 1-based PDF page; the file part
	 * becomes the intent data. With 10 entries and n = 3, LTR passes page 2 and RTL passes 10 - 2
	 * - 1 = 7. toLastPage passes -1 instead. A direction other than LTR or RTL sends no page
	 * extra.
	 */
	public void startViewPDFActivity(int chapter, int section, int subpage,boolean toLastPage)
	{
		int p=chapterToPage(chapter, section, subpage);
        String pdfpath = picPath.get(p);
   		Intent intent = new Intent(this, MuPDFActivity.class);
   		intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(new File(pdfpath.split("#")[0]).getAbsolutePath());
        intent.setData(uri);
        if (toLastPage)
        	intent.putExtra("pagenumber", -1);
        else if (plist.ReadingDirection.equals("LTR"))
        	intent.putExtra("pagenumber", Integer.parseInt(pdfpath.split("#")[1])-1);
        else if (plist.ReadingDirection.equals("RTL"))
        	intent.putExtra("pagenumber", picPath.size()-(Integer.parseInt(pdfpath.split("#")[1])-1)-1);

        intent.putExtra("project_name",project_name);
        intent.putExtra("version", version);
        startActivity(intent);
	}
	
	/**
	 * Uses the flat index p itself as the page instead of the number after "#". For RTL it mirrors
	 * p, so with 10 entries p = 2 becomes 10 - 2 - 1 = 7.
	 */
	public void startViewBookmarkedPDFActivity(int chapter, int section, int subpage)
	{
		int p=chapterToPage(chapter, section, subpage);
        String pdfpath = picPath.get(p);
   		Intent intent = new Intent(this, MuPDFActivity.class);
   		intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(new File(pdfpath.split("#")[0]).getAbsolutePath());
        intent.setData(uri);
        if (plist.ReadingDirection.equals("LTR"))
        	intent.putExtra("pagenumber", p);
        else
        	intent.putExtra("pagenumber", picPath.size() - p - 1);
        intent.putExtra("project_name",project_name);
        intent.putExtra("version", version);
        startActivity(intent);
	}
	
    /**
     * Compares display width and height: equal sizes give ORIENTATION_SQUARE, a narrower width
     * gives portrait, and anything else gives landscape.
     */
    public int getScreenOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        int orientation = Configuration.ORIENTATION_UNDEFINED;

        if ((display.getWidth() == display.getHeight())) {

            orientation = Configuration.ORIENTATION_SQUARE;// 3

        } else {

            if (display.getWidth() < display.getHeight()) {

                orientation = Configuration.ORIENTATION_PORTRAIT;// 1

            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;// 2
            }
        }
        return orientation;
    } 
    
    /**
     * Binds one row per entry of the static title list, reading titlefirstpage, mIcon and the
     * Plist special-type lists by the same index. Those lists must therefore have at least as many
     * entries as title.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

       
        public EfficientAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        
        /**
         * Counts only book rows; the ListView adds the header on top of this count.
         */
        public int getCount() {
            return title.size();
        }

        
        /**
         * Returns the position itself rather than a data object; the click handler uses positions,
         * not items.
         */
        public Object getItem(int position) {
            return position;
        }

        
        public long getItemId(int position) {
            return position;
        }

       
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to reinflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_icon_text, null);

                // Creates a ViewHolder and store references to the two children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.text2 = (TextView) convertView.findViewById(R.id.text2);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            holder.text.setText(title.get(position));
            // When page labels are off, a recycled row keeps whatever text2 it showed before.
            if (pagenumber)
            	holder.text2.setText("P."+String.valueOf(titlefirstpage.get(position)));
    		holder.text2.setTextColor(android.graphics.Color.GRAY);
            // Rows beyond the loaded icons get a null bitmap, so a recycled row never keeps
            // another row's icon.
            if (position < mIcon.size() ) {
                holder.icon.setImageBitmap(
                        mIcon.get(position));

            }  else
            {
                holder.icon.setImageBitmap(null);    	
            }
          
            // special entries hide the page number and the main column
            if (plist.InnoFunctionType.get(position)!=null 
            	|| plist.InnoSpecialContentType.get(position)!=null
            	||plist.SpecialTriggerType.get(position)!=null
             )
            {
		    LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.main);
                holder.text2.setVisibility(View.GONE);
		    ll.setVisibility(View.GONE);
            }
            else
            {
            	holder.text2.setVisibility(View.VISIBLE);
		    LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.main);
		    ll.setVisibility(View.VISIBLE);
            }

         
            return convertView;
        }

        class ViewHolder {
            TextView text;
            TextView text2;
            ImageView icon;
        }
    }

    /**
     * Back sets RESULT_OK and finishes, and returns true so the default back handling does not
     * also run.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        boolean rv;
        if( keyCode == KeyEvent.KEYCODE_BACK) {
                rv = true;
            setResult(RESULT_OK);
        	finish();
        } else {
            rv = super.onKeyDown(keyCode, event);
        }
        
        return rv;
    }
		
    /**
     * Makes the blog item visible only when Enable_BLOG is exactly "True"; it is never hidden
     * here, so its visibility otherwise comes from the menu resource.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	if (getString(R.string.Enable_BLOG).equals("True"))
    		menu.findItem(R.id.menu_eblog).setVisible(true);
    	// eCard and FunCamera show on the same conditions as in EpubTOC.
    	menu.findItem(R.id.menu_ib).setVisible(plist.ImprovisationBubble != null && plist.ImprovisationBubble.size() > 0);
    	menu.findItem(R.id.menu_photos).setVisible(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
    			&& plist.FunCamera != null && plist.FunCamera.size() > 0);
        return true;
    }
    
//define the behavior when option button pressed	
    	@Override
    	public boolean onCreateOptionsMenu(Menu menu) {
    	    getSupportMenuInflater().inflate(R.menu.book_toc_menu, menu);

    	    return true;
    	}
    	
    	/**
    	 * Registers the prepared book-sharing NDEF message each time the activity returns to the
    	 * foreground.
    	 */
    	@SuppressLint("NewApi")
		@Override
    	public void onResume(){
    		super.onResume();
    		if (mAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
		        mAdapter.enableForegroundNdefPush(this, mMessage);
    		}
    	}
    	
    	/**
    	 * Runs only under the same adapter and API checks as onResume.
    	 */
    	@SuppressLint("NewApi")
		@Override
    	public void onPause(){
    		super.onPause();
    		
    		if (mAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	        mAdapter.disableForegroundNdefPush(this);
    		}
    	}
    	
    //handling the user's selection	
    @SuppressWarnings("unchecked")
    public boolean onOptionsItemSelected(MenuItem currentItem) {
    	// Each case starts its screen, usually with the zoom transition, and logs a Flurry event.
    	// All cases fall through to the super call at the end.
    	switch (currentItem.getItemId()) {
    		case android.R.id.home:
	          setResult(RESULT_OK);
	          finish();
	            break;
			case R.id.menu_news:
				Intent newIntent2 = new Intent(this, RSS.class);
				startActivity(newIntent2);
				trandummy.overridePendingTransition(this,R.anim.zoom_enter, R.anim.zoom_exit);
				com.flurry.android.FlurryAgent.logEvent("News");
		    	break;
			case R.id.menu_ib:
				Intent newIntent3 = new Intent(this, iblist.class);
            	newIntent3.putExtra("Project", project_name);
            	com.flurry.android.FlurryAgent.logEvent("eCard");
				startActivity(newIntent3);
				trandummy.overridePendingTransition(this,R.anim.zoom_enter, R.anim.zoom_exit);
		    	break;
			case R.id.menu_eblog:
				Intent newIntent7 = new Intent(this, blog.class);
				com.flurry.android.FlurryAgent.logEvent("Blog");
				startActivity(newIntent7);
				trandummy.overridePendingTransition(this,R.anim.zoom_enter, R.anim.zoom_exit);
		    	break;
			case R.id.menu_photos:
				Intent newIntent4 = new Intent(this, camlist.class);
				newIntent4.putExtra("Project", project_name);
				com.flurry.android.FlurryAgent.logEvent("FunCam");
				startActivity(newIntent4);
				trandummy.overridePendingTransition(this,R.anim.zoom_enter, R.anim.zoom_exit);
		    	break;
			case R.id.menu_bookmark:
				// The saved-bookmark check decides between showing the no-bookmarks toast and
				// opening the bookmark screen; currentTasks is reloaded only when bookmarks exist.
				InnoBookmarkObject[] innoBookmarkObjects = InnoBookmarkObject.getSavedBookmark(project_name,this);
				if(innoBookmarkObjects!=null && innoBookmarkObjects.length>=1) {


                    currentTasks = null;
                    if (currentTasks == null) {
                            currentTasks = new ArrayList<String>();
                    }
                    SharedPreferences prefsA =
                            getSharedPreferences(
                                GlobalVariable.bookPackageNameNow+".tasks",
                                Context.MODE_PRIVATE);
                    try {
                            // Reads the same preference key as onCreate, with a serialized empty
                            // list as the default.
                            currentTasks = (ArrayList<String>)
                                    ObjectSerializer.deserialize(prefsA.getString(GlobalVariable.bookPackageNameNow+".Bookmark", 
                                                                    ObjectSerializer.serialize(new ArrayList<String>())));

                    } catch (RuntimeException e) {
                            e.printStackTrace();
                    }

                    // Null only when the stored value deserializes to null; an empty list still
                    // opens the bookmark screen.
                    if (currentTasks == null) {
                            Toast.makeText(TOC.this, R.string.No_Bookmarks_Yet, Toast.LENGTH_SHORT)
                                    .show();
                    } else {
                            String[] ss = currentTasks.toArray(new String[currentTasks.size()]);

                            // Started for a result: the bookmark screen returning result code 2
                            // with Chapter, Section and Page extras sends onActivityResult to
                            // startViewBookmarkedPDFActivity.
                            Intent newIntent6 = new Intent(TOC.this, bookmark.class);
                            String coverImageUri = Environment.getExternalStorageDirectory() + "/Dalterel/"  +  getPackageName() + "/" +  plist.project_name + "/" + plist.FrontCoverImage;
                            newIntent6.putExtra("coverImageUri",coverImageUri);
                            newIntent6.putExtra("project_name", project_name);

                            startActivityForResult(newIntent6, 0);
                            trandummy.overridePendingTransition(TOC.this,R.anim.zoom_enter, R.anim.zoom_exit);
                    }
		    		}else{
		    			nobookmarks.show();
		    		}
		    break;
		case R.id.menu_share:
			Intent newIntent5 = new Intent(this, MFacebook.class);
			com.flurry.android.FlurryAgent.logEvent("Share");
			newIntent5.putExtra("Project", project_name);
			startActivityForResult(newIntent5, 0);
	    	break;
			case R.id.menu_about:
				Intent newIntent = new Intent(this, About.class);
				startActivity(newIntent);
				trandummy.overridePendingTransition(this,R.anim.zoom_enter, R.anim.zoom_exit);
				com.flurry.android.FlurryAgent.logEvent("About");
	            break;
	    }
	    // Returns the superclass result even for handled items, after this method has started the
	    // chosen screen.
	    return super.onOptionsItemSelected(currentItem);
	}
    	

    /**
     * Dispatches on resultCode alone, whatever the request code: 2 opens a bookmarked page, and 3
     * reopens the last selected page stored in default preferences.
     */
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// data must carry Chapter, Section and Page extras; getInt gives 0 for any that are
    	// missing.
    	if(resultCode==2){	//go to bookmark
	    int c = data.getExtras().getInt("Chapter");
	    int s = data.getExtras().getInt("Section");
	    int p = data.getExtras().getInt("Page");
		startViewBookmarkedPDFActivity(c,s,p);

    	}else if(resultCode==3){	//go to last page selected
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this); 
	    	// The key is per project; -1 means nothing was recorded, and that case only writes -1
	    	// back without opening the reader.
	    	lastPageSelected = prefs.getInt("last_page_selected"+project_name, -1);
	    	if (lastPageSelected == -1)
	    		prefs.edit().putInt("last_page_selected"+project_name, lastPageSelected=-1).commit();
	    	else {
	    		// The stored flat page is turned back into a triple so startViewPDFActivity can
	    		// rebuild its index, and toLastPage makes it pass page -1.
	    		int[] c = pageToChapter(lastPageSelected);
	    		startViewPDFActivity(c[0],c[1],c[2],true);
	    	}
	    	
    	}

    }
    
    /**
     * Subtracts section sizes from page+1 until the count reaches zero or below; that section
     * holds the page, and size + remainder is its 1-based position, decremented at the end. With
     * sizes [[2,1],[3]], page 5 gives 6-2-1-3 = 0, so {1, 0, 3+0-1} = {1, 0, 2}, which
     * chapterToPage maps back to 5.
     */
    public int[] pageToChapter(int page) {
    	// inverse of chapterToPage: returns {chapter, section, subpage}
    	int[] chapter = new int[3];
    	int totalpage = page+1;
		for (int i=0;i<plist.ContentArray2.size();i++) {
			// The break only leaves the inner loop; this check stops later chapters from
			// subtracting once the page is found.
			if (totalpage > 0)
			for (int j=0;j<plist.ContentArray2.get(i).size();j++)	{	
				totalpage -= plist.ContentArray2.get(i).get(j).size();
				if (totalpage <= 0) {
					chapter[0] = i;
					chapter[1] = j;
					chapter[2] = plist.ContentArray2.get(i).get(j).size() + totalpage;
					break;
				}
			}
		}
		// If page is at or past the total count, no section matches and the result is {0, 0, -1}.
		chapter[2]--;
		return chapter;
	}

    /**
     * Starts the Flurry session with the ID read from the intent in onCreate, which runs before
     * onStart.
     */
    @Override
    public void onStart() {
            super.onStart();

            // Register a new Activity instance with the Flurry Analytics server
            FlurryAgent.onStartSession(this, flurryID);
    }

    /**
     * Ends the session begun in onStart, so each visible period is logged as one session.
     */
    @Override
    public void onStop() {
            super.onStop();

            // Session cleanup
            FlurryAgent.onEndSession(this);
    }    	
    	
}
