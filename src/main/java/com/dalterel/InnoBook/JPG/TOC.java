/*
 * Shows a book's table of contents as a list of chapter rows and sends the reader on to the page
 * viewer, quizzes, bookmarks and side screens. onCreate loads the book's Plist and fills the
 * static title, icon and first-page lists that the inner EfficientAdapter reads. On a fresh start
 * it also shows the splash screen, and it wires up row clicks. Picking a chapter opens
 * InnoBookJPG, for chapters with several sections after a section is picked (through this screen's
 * own onActivityResult). onActivityResult turns results from the splash, viewer and
 * bookmark screens into the next screen to open, and on Jelly Bean and later an NFC push message
 * names the book and device.
 */
package com.dalterel.InnoBook.JPG;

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
import android.graphics.Color;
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
import android.util.Log;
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
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.fenrovio.Plist.Plist;
import com.fenrovio.bookmark.ObjectSerializer;
import com.dalterel.Facebook.MFacebook;
import com.dalterel.InnoBook.About;
import com.dalterel.InnoBook.GlobalVariable;
import com.dalterel.InnoBook.InnoBookmarkObject;
import com.dalterel.InnoBook.Innobook;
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

    String top_cover;
    String top_cover_landscape;

    /**
     * Set from the pagenumber string resource in onCreate; when true, each row shows its chapter's
     * first page as "P.n".
     */
    static Boolean pagenumber;

	int booktype;
    /**
     * Static and rebuilt in every onCreate, so all instances share the most recently loaded
     * chapter titles; the adapter's row count is this list's size.
     */
    static ArrayList<String> title = null;
    /**
     * Chapter icons in row order; an icon whose file cannot be opened is skipped, so this list may
     * be shorter than title.
     */
    private static ArrayList<Bitmap> mIcon;
    /**
     * One-based first page of each chapter, found by adding up the page counts of all earlier
     * chapters' sections.
     */
    static ArrayList<Integer> titlefirstpage = null;
    
    private String project_name;
    String version;
	Plist plist;
	Toast nobookmarks;
    ArrayList<String> currentTasks;
    String productname;
    String flurryID;
    /**
     * The saved last page for this project, or -1 when none is stored; only -1 versus any other
     * value matters, and it decides whether the splash result resumes reading.
     */
    int lastPageSelected;
    
    /**
     * Builds an absolute-URI NDEF record with type RTD_URI and an empty id, whose payload is a
     * one-byte prefix followed by the US-ASCII bytes of a fixed host string.
     */
    public static NdefRecord newTextRecord(String text, Locale locale, boolean encodeInUtf8) {
		
		byte[] uriField = "example.com".getBytes(Charset.forName("US-ASCII"));
		byte[] payload = new byte[uriField.length + 1];
		payload[0] = 0x01;
		System.arraycopy(uriField, 0, payload, 1, uriField.length);
		NdefRecord rtdUriRecord = new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI, NdefRecord.RTD_URI, new byte[0], payload);
        return rtdUriRecord;
    }
 
    /**
     * Appends t to the in-memory list, creating the list if needed, then serializes the whole list
     * into the per-book ".tasks" preferences under the key server, so each call rewrites the
     * stored list. If serialization throws, nothing is committed, but t stays in memory.
     */
    public void addTask(String t, String server) throws IOException {
    	assert (t != null);
    
   		if (currentTasks == null) {
    		currentTasks = new ArrayList<String>();
    	}

    	currentTasks.add(t);
        SharedPreferences prefs =  getSharedPreferences(GlobalVariable.bookPackageNameNow+".tasks", MODE_PRIVATE);
        
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(server, ObjectSerializer.serialize(currentTasks));
        editor.commit();       
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    
 
    /**
     * Writes an empty string under the server key in the same per-book ".tasks" file, replacing
     * any list addTask stored there.
     */
    public void clearTask(String server) {
        SharedPreferences prefs =  getSharedPreferences(GlobalVariable.bookPackageNameNow+".tasks", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(server,"");
        editor.commit();  		
    }

	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.toc_list);
		nobookmarks = Toast.makeText(this, getString(R.string.NoBookmarks),
				Toast.LENGTH_SHORT);
		
		// The launching Intent must carry extras; otherwise getExtras() returns null and this line
		// throws.
		booktype =  getIntent().getExtras().getInt("ePub");
		top_cover = getResources().getString(R.string.top_cover);
		top_cover_landscape = getResources().getString(R.string.top_cover_landscape);

		flurryID = getResources().getString(R.string.flurryID);
		productname = getResources().getString(R.string.productname);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// This is an exact, case-sensitive match on "true"; any other value hides page numbers on
		// every row.
		pagenumber = getString(R.string.pagenumber).equals("true");
		currentTasks = null;
		
		if (currentTasks == null) {
			currentTasks = new ArrayList<String>();
	    }

        SharedPreferences prefsA =  getSharedPreferences(GlobalVariable.bookPackageNameNow+".tasks", MODE_PRIVATE);            
        // The saved bookmark list lives in the ".tasks" file under the book package name plus
        // ".Bookmark"; when the key is absent, the default passed in is a serialized empty list.
        currentTasks = (ArrayList<String>) ObjectSerializer.deserialize(prefsA.getString(GlobalVariable.bookPackageNameNow+".Bookmark",ObjectSerializer.serialize(new ArrayList<String>())));
        mIcon = new ArrayList<Bitmap>();
        project_name = GlobalVariable.bookPackageNameNow;
        title = new ArrayList<String>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		version = null;
		// Every book detail used below comes from this Plist: titles, icons, sections, special
		// types, cover and title bar names.
		plist = new Plist(this, project_name, version);
		
		for (int i = 0; i < plist.title.size(); i++) {
			title.add(plist.title.get(i));
		}		
		for (int i = 0; i < plist.titleIcon.size(); i++) {
			// Icons bound to the rows.
			InputStream is;
			try {
				// Reads from the downloaded book folder when bookPathNow is set; otherwise it
				// reads the APK assets under the same relative name.
				if(GlobalVariable.bookPathNow!=null)
				{
					  is = new FileInputStream(new File(GlobalVariable.bookPathNow+plist.titleIcon.get(i)));
				} else {
					  is = getResources().getAssets().open(plist.titleIcon.get(i));
				}
				mIcon.add(BitmapFactory.decodeStream(is));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		// For example, if chapter 0 has sections of 3 and 2 pages and chapter 1 has one of 4
		// pages, the list becomes [1, 6] and the running total ends at 10.
		int totalpageno = 1;
		titlefirstpage = new ArrayList<Integer>();
		for (int b = 0; b < plist.ContentArray2.size(); b++) {
			titlefirstpage.add(totalpageno);
			for (int c= 0; c < plist.ContentArray2.get(b).size();c++) {
				totalpageno += plist.ContentArray2.get(b).get(c).size();
			}
		}		
		lastPageSelected=prefs.getInt("last_page_selected"+project_name, -1);
		
        // savedInstanceState is non-null after a rotation or restore, so the splash is not shown
        // again. Its result comes back with request code 200.
        if (savedInstanceState == null) {
            // Show the splash screen only on a fresh start
        	Intent splash = new Intent(this, Splash.class);
    		splash.putExtra("Cover", plist.FrontCoverImage);
			startActivityForResult(splash,200);
			trandummy.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
        }


		ListView lv = (ListView) findViewById(R.id.list);
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup header = (ViewGroup)inflater.inflate(R.layout.header, lv, false);
		// The header is added as unselectable, but it still takes list position 0. That is why the
		// click handler ignores position 0 and subtracts one to get the chapter index.
		lv.addHeaderView(header, null, false);
		ImageView iv = (ImageView) findViewById(R.id.titlebar);
		// A missing title bar file is ignored, and a stream that decodes to null leaves the
		// ImageView unchanged.
		try {
			InputStream is;
			if(GlobalVariable.bookPathNow!=null)
			{
				 is = new FileInputStream(new File(GlobalVariable.bookPathNow+plist.TitleBar));
			} else {
				 is = getResources().getAssets().open(plist.TitleBar);
			}
			Bitmap	mBitmap = BitmapFactory.decodeStream(is);
			if(mBitmap!=null)
        	{
				iv.setImageBitmap(mBitmap);
        	}
		} catch (IOException e1) {
		}

		if(plist.BookInfo_Title!=null && plist.BookInfo_Title.length()!=0)
		{
			getSupportActionBar().setTitle(plist.BookInfo_Title);
		} else {  getSupportActionBar().setTitle(getString(R.string.backToStore)); }
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		ImageView tocbackground = (ImageView) findViewById(R.id.imagebackground);
		// The background cover is loaded by path from external storage, under the package name,
		// project name and front cover file name.
		tocbackground.setImageURI(Uri.parse(Environment.getExternalStorageDirectory()+"/Dalterel/"+getPackageName()+"/"
                +plist.project_name+"/"+plist.FrontCoverImage));

		lv.setAdapter(new EfficientAdapter(this));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	        @Override 
	        public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
	        	if(position!=0) {
		            /* User clicked on a row. */ 
		        	final String[] items = plist.SectionName2.get(position-1).toArray(new String[plist.SectionName2.get(position-1).size()]);
		    		if(items.length != 1){
		    			ArrayAdapter<CharSequence> itemsAdapter = 
		    				      new ArrayAdapter<CharSequence>(TOC.this, R.layout.menu_items, items);


		                new AlertDialog.Builder(TOC.this)
		                    .setTitle(plist.title.get(position-1))
		                    .setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {
		        				public void onClick(DialogInterface dialog, int which) {
		        					
		        					// The chosen chapter and section go through this screen's
		        					// own RESULT_FIRST_USER handling, which opens the viewer there.
		        					Intent i = new Intent();
		        					i.putExtra("Chapter", position-1);
		        					i.putExtra("Section", which);
		        					onActivityResult(0, RESULT_FIRST_USER, i);
		        				    trandummy.overridePendingTransition(TOC.this, R.anim.push_left_in, R.anim.push_left_out);
		                }}).show();
		            } else {
		            	// Special rows are checked in order: trigger type, then special content,
		            	// then function type. Only MultipleChoice content opens a screen; the rest
		            	// show "coming soon".
		            	if(plist.SpecialTriggerType.get(position-1)!=null){
		            			
	    					Toast.makeText(TOC.this, getString(R.string.comingsoon),
								Toast.LENGTH_SHORT).show();		            		
		            	} else if(plist.InnoSpecialContentType.get(position-1)!=null){
		            		
	            			if(plist.InnoSpecialContentType.get(position-1).equals("MultipleChoice")){

	            				Intent newIntent5 = new Intent(TOC.this, mctestIntro.class);
	            				FlurryAgent.logEvent("MultipleChoice");
	            				// The quiz path is relative: project name, then the MultipleChoice
	            				// folder, then this chapter's info string.
	            				newIntent5.putExtra("MultipleChoicePath",project_name+"/MultipleChoice/"
	            						+plist.InnoSpecialContentInfo.get(position-1));
	            				startActivityForResult(newIntent5, 0);
							}else{
		    					Toast.makeText(TOC.this, getString(R.string.comingsoon),
									Toast.LENGTH_SHORT).show();									
							}
		            	} else if(plist.InnoFunctionType.get(position-1)!=null){
		            		
	    					Toast.makeText(TOC.this, getString(R.string.comingsoon),
								Toast.LENGTH_SHORT).show();
		            	}else{
			            	// A plain chapter opens at its first section and page, not at the last
			            	// read position.
			            	Intent InnoBookJPGIntent = new Intent(TOC.this, InnoBookJPG.class);
			            	InnoBookJPGIntent.putExtra("flurryID", flurryID);
			            	InnoBookJPGIntent.putExtra("project_name", project_name);
			            	InnoBookJPGIntent.putExtra("version", version);
			            	InnoBookJPGIntent.putExtra("Chapter", position-1);
			            	InnoBookJPGIntent.putExtra("Section", 0);
			            	InnoBookJPGIntent.putExtra("Page", 0);
			            	InnoBookJPGIntent.putExtra("read_from_last_time", false);
			            	startActivityForResult(InnoBookJPGIntent, 0);
		            	}
		            }
	        	}
	        } 
	        
		});

	      // NFC push is set up only on Jelly Bean and later; elsewhere mAdapter stays null, which
	      // onResume and onPause check.
	      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    		mAdapter = NfcAdapter.getDefaultAdapter(this); 

	    		String deviceId = Settings.Secure.getString(
	    	            this.getContentResolver(),
	    	            Settings.Secure.ANDROID_ID);
	    		
	    		String uri = "http://books.example/?book_id="+project_name+"&device_id="
	    				+deviceId;

	    		Log.e("TOC device ID",deviceId);
	    		// The URI built from the project name and the device id goes in as the record
	    		// type, with an empty id and payload.
	    		NdefRecord ndefRecord = new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI,uri.getBytes(Charset.forName("US-ASCII")), new byte[0],new byte[0]);
	    		mMessage = new NdefMessage(ndefRecord);  
	    		
	    		final SharedPreferences sp = PreferenceManager
	    				.getDefaultSharedPreferences(this);
	    		NfcAdapter.OnNdefPushCompleteCallback callback = new NfcAdapter.OnNdefPushCompleteCallback() {
	    			@Override
	    			public void onNdefPushComplete(NfcEvent event) {
	    				// Counts each completed push under nfc_total_count in the default
	    				// preferences.
	    				sp.edit().putInt("nfc_total_count", sp.getInt("nfc_total_count", 0) + 1).commit();
	    			}
	    		};
	    		// Devices without NFC have no adapter
	    		if (mAdapter != null) {
	    			mAdapter.setOnNdefPushCompleteCallback(callback, this);
	    		}
	      }
	}

	/**
	 * Works out orientation from the default display's width and height rather than from the
	 * configuration. Equal sides give square, a narrower width gives portrait, and anything else
	 * gives landscape; for example, 800x1280 gives portrait.
	 */
	public int getScreenOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        if(display.getWidth()==display.getHeight()){
            orientation = Configuration.ORIENTATION_SQUARE;
        } else{ 
            if(display.getWidth() < display.getHeight()){
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }else { 
                 orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

	 private void openDialog(String innerMessage,
			  String buttonText,
			  String title) {
			  // The button's listener is empty, so pressing it only closes the dialog.
			  new AlertDialog.Builder(this)
			   .setTitle(title)
			   .setMessage(innerMessage)
			   .setPositiveButton(buttonText,
			     new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog,
			        int whichButton) {
			      }
			     }).create().show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Back finishes without setResult, so the caller gets the default RESULT_CANCELED, unlike
	  // the home item, which returns RESULT_OK.
	  if (keyCode == KeyEvent.KEYCODE_BACK)
	  {
	    finish();
	    return true;
	  }
	  return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		
		// The blog item is only ever made visible here, never hidden, and only when the resource
		// is exactly "True" with a capital T.
		if(getString(R.string.Enable_BLOG).equals("True")) {
			menu.findItem(R.id.menu_eblog).setVisible(true);
		}
		// eCard and FunCamera show on the same conditions as in EpubTOC.
		menu.findItem(R.id.menu_ib).setVisible(plist.ImprovisationBubble != null && plist.ImprovisationBubble.size() > 0);
		menu.findItem(R.id.menu_photos).setVisible(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
				&& plist.FunCamera != null && plist.FunCamera.size() > 0);
		return true;
	}
	/**
	 * Its positions leave out the list header, so adapter position n is chapter n in title,
	 * titlefirstpage and the Plist lists.
	 */
	private class EfficientAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;

	    public EfficientAdapter(Context context) {
	        // Cache the LayoutInflate to avoid asking for a new one each time.
	        mInflater = LayoutInflater.from(context);
	    }

	    public int getCount() {
	        return TOC.title.size();
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }
 
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // A ViewHolder keeps references to children views to avoid unnecessary calls
	        // to findViewById() on each row.
	        ViewHolder holder;

	        // When convertView is not null, we can reuse it directly, there is no need
	        // to re-inflate it. We only inflate a new View when the convertView supplied
	        // by ListView is null.
	        if (convertView == null) {
	            // Rows are recycled, so every text, image and visibility below must be set on each
	            // call, or a reused row keeps the previous chapter's state.
	            convertView = mInflater.inflate(R.layout.list_item_icon_text, null);

	            // Creates a ViewHolder and store references to the child views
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
	        if(pagenumber) {
	        	// In the [1, 6] example above, the second row shows "P.6".
	        	holder.text2.setText("P."+String.valueOf(titlefirstpage.get(position)));	
	        }
	        holder.text2.setTextColor(Color.GRAY);
	        // Rows beyond the loaded icons get no image; setting null also clears a bitmap left
	        // behind on a recycled row.
	        if(position<mIcon.size()){
	        	holder.icon.setImageBitmap(mIcon.get(position));
	        } else {
	        	holder.icon.setImageBitmap(null);
	        }
	        
	        // Rows for special content, triggers or functions hide the page text and the main
	        // layout. Ordinary rows show both again, because a recycled view may have been hidden.
	        if(plist.InnoFunctionType.get(position)!=null || plist.InnoSpecialContentType.get(position)!=null
	        		|| plist.SpecialTriggerType.get(position)!=null){
	        	holder.text2.setVisibility(View.GONE);
	        	LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.main); 
	        	ll.setVisibility(View.GONE);        
			} else {
				{
		        	LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.main); 
					holder.text2.setVisibility(View.VISIBLE);
					ll.setVisibility(View.VISIBLE);
				}
			}
	        return convertView;
	    }

	    class ViewHolder {
	        TextView text;
	        TextView text2;
	        ImageView icon;
	    }
	}

	/* Creates the menu items */
	 @Override
	 public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
			getSupportMenuInflater().inflate(R.menu.book_toc_menu, menu);
			return true;
	 }

	  /**
	   * Stays null before Jelly Bean or on devices without NFC; the lifecycle methods below check
	   * it.
	   */
	  private NfcAdapter mAdapter;
	  private NdefMessage mMessage;
	  
	  @SuppressLint("NewApi") @Override
	  public void onResume() {
	      super.onResume();
	      if(mAdapter!=null) {
	    	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    		  mAdapter.enableForegroundNdefPush(this, mMessage);
	    	  }
	      }
	  }

	  @SuppressLint("NewApi") @Override
	  public void onPause() {
	      super.onPause();
	      if(mAdapter!=null) {
	    	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    		  mAdapter.disableForegroundNdefPush(this);
	    	  }
	      }
	  }	 
	  
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {		
		// Every case breaks to the shared super call at the end, so the superclass also sees each
		// item.
		switch (item.getItemId()) {
		case android.R.id.home:			
			setResult(RESULT_OK);				
			finish();
			break;
		case R.id.menu_news:
			Intent newIntent2 = new Intent(this, RSS.class);
			startActivity(newIntent2);
			trandummy.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
			FlurryAgent.logEvent("News");
			break;
		case R.id.menu_ib:
			Intent newIntent3 = new Intent(this, iblist.class);
			newIntent3.putExtra("Project", project_name);
			FlurryAgent.logEvent("eCard");
			startActivity(newIntent3);
		    trandummy.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
			break;
		case R.id.menu_eblog:
			Intent newIntent7 = new Intent(this, blog.class);
			FlurryAgent.logEvent("Blog");
			startActivity(newIntent7);
		    trandummy.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
			break;
		case R.id.menu_photos:
			Intent newIntent4 = new Intent(this, camlist.class);
			newIntent4.putExtra("Project", project_name);
			FlurryAgent.logEvent("FunCam");
			startActivity(newIntent4);
    		trandummy.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
			break;
		case R.id.menu_bookmark:

        	SharedPreferences prefs1 = PreferenceManager
        			.getDefaultSharedPreferences(this);
            // Bookmarks are stored as a JSON array of InnoBookmarkObject in default preferences,
            // keyed by book package name. A null or empty array shows the no-bookmarks toast and
            // stops here.
            String bookmarksjson = prefs1.getString(GlobalVariable.bookPackageNameNow+".bookmarks", "");
            InnoBookmarkObject[] innoBookmarkObjects = new Gson().fromJson(bookmarksjson, InnoBookmarkObject[].class);
            if(innoBookmarkObjects!=null)
            {
                if(innoBookmarkObjects.length<1){
                    nobookmarks.show();
                    break;    		
                }
            }
            else
            {
            	nobookmarks.show();
                break;
            }

            currentTasks = null;
		    if (currentTasks == null) {
		    	currentTasks = new ArrayList<String>();
		    }
		    SharedPreferences prefsA =  getSharedPreferences(GlobalVariable.bookPackageNameNow+".tasks", MODE_PRIVATE);
		    // The list is read again here, so the check below uses the stored value, not the copy
		    // loaded in onCreate.
		    currentTasks = (ArrayList<String>) ObjectSerializer.deserialize(prefsA.getString(GlobalVariable.bookPackageNameNow+".Bookmark",ObjectSerializer.serialize(new ArrayList<String>())));
		    
            if(currentTasks==null) {
    			Toast.makeText(this, R.string.No_Bookmarks_Yet, Toast.LENGTH_SHORT).show();
            } else {
				String[] items1 = currentTasks.toArray(new String[currentTasks.size()]);
				Intent newIntent6 = new Intent(TOC.this, bookmark.class);
				String coverImageUri = Environment.getExternalStorageDirectory()+"/Dalterel/"+getPackageName()+"/"
		                +plist.project_name+"/"+plist.FrontCoverImage;
				// The bookmark screen gets the cover's external-storage path and the book's
				// reading direction; any result it sends comes back through onActivityResult.
				newIntent6.putExtra("coverImageUri", coverImageUri);
				newIntent6.putExtra("reading_direction", plist.ReadingDirection);
				startActivityForResult(newIntent6, 0);
			    trandummy.overridePendingTransition(TOC.this, R.anim.zoom_enter, R.anim.zoom_exit);
            }			
			
			break;
		case R.id.menu_share:

			Intent newIntent5 = new Intent(this, MFacebook.class);
			FlurryAgent.logEvent("Share");
			newIntent5.putExtra("Project", project_name);
			startActivityForResult(newIntent5, 0);
			break;			
		case R.id.menu_about:
			Intent newIntent = new Intent(this, About.class);
			startActivity(newIntent);
			trandummy.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
			FlurryAgent.logEvent("About");
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_FIRST_USER means the child sent a chapter, section and page to open. data must be
        // non-null, and any missing int reads as 0.
        if (resultCode == RESULT_FIRST_USER) {
        	
	        Intent InnoBookJPGIntent = new Intent(this, InnoBookJPG.class);
	        InnoBookJPGIntent.putExtra("flurryID", flurryID);
	        InnoBookJPGIntent.putExtra("project_name", project_name);
	        InnoBookJPGIntent.putExtra("version", version);
	        InnoBookJPGIntent.putExtra("read_from_last_time", false);
        	InnoBookJPGIntent.putExtra("Chapter", data.getExtras().getInt("Chapter"));
        	InnoBookJPGIntent.putExtra("Section", data.getExtras().getInt("Section"));
        	InnoBookJPGIntent.putExtra("Page", data.getExtras().getInt("Page"));
		    startActivityForResult(InnoBookJPGIntent, 0);

        } 
        // Result 2 goes to the Innobook screen: this activity reports RESULT_OK, finishes, and
        // then starts Innobook.
        if (resultCode == 2) {
        	Log.e("resultCode", ""+resultCode);
	        Intent intent = new Intent(this, Innobook.class);
	        this.setResult(RESULT_OK);
	        this.finish();
	        startActivity(intent);
        } 
        // Request 200 is the splash screen. Its result 3 resumes reading from the saved position,
        // but only when a last page was stored; otherwise the list stays on screen.
        if (requestCode == 200) {
         if (resultCode == 3) {
        	 if(lastPageSelected!=-1) {
	        	Intent InnoBookJPGIntent = new Intent(this, InnoBookJPG.class);
	            InnoBookJPGIntent.putExtra("flurryID", flurryID);
	            InnoBookJPGIntent.putExtra("project_name", project_name);
	            InnoBookJPGIntent.putExtra("version", version);
	            InnoBookJPGIntent.putExtra("read_from_last_time", true);
			    startActivityForResult(InnoBookJPGIntent, 0);
        	 }
	        }
        }
	}
	@Override
	public void onStart() {
		super.onStart();
		// flurryID is set in onCreate, which always runs before onStart, so the session opens with
		// the book's analytics key.
		FlurryAgent.onStartSession(this, flurryID);
	}
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
