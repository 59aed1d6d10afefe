/*
 * Shows a book's pages as images in a swipeable gallery pager, with chapter, section and page
 * structure read from a Plist's ContentArray2. On create, a background thread flattens that
 * structure into a list of file paths, reversed for right-to-left books, so pager positions run
 * opposite to reading order there, then installs the adapter on the UI thread. chapterToPage and
 * pageToChapter convert between (chapter, section, page) and a flat zero-based reading-order
 * index. Bookmarks live as a Gson JSON array in default shared preferences under
 * bookPackageNameNow + ".bookmarks"; they are re-read whenever the menu is prepared or toggled.
 * The last page is saved in onPause and restored in onCreate.
 */
package com.dalterel.InnoBook.JPG;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.fenrovio.Plist.Plist;
import com.dalterel.BookStore.Helper.BookBookTimeComparator;
import com.dalterel.InnoBook.GlobalVariable;
import com.dalterel.InnoBook.InnoBookmarkObject;
import com.dalterel.InnoBook.trandummy;
import com.elletec.www.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.LocalPagerAdapter;

public class InnoBookJPG extends SherlockActivity {
	
	private GalleryViewPager mViewPager;  
	private String project_name;
    String flurryID;
    Toast tBookmark;
    String version;
    public Plist plist;
    ArrayList<String> picPath;
    /**
     * Index of the last pager position; stays -1 until the loader thread has built picPath.
     */
    int pageEnd = -1;
    /**
     * Counts consecutive scroll callbacks resting exactly on the first or last position; any other
     * callback resets it.
     */
    int scrollCounter = 0;
    int lastPageScrolledTo;
    /**
     * Pager position, not reading order, from the last onPageSelected; onPause converts it for
     * right-to-left books.
     */
    int lastPageSelected;
    InnoBookmarkObject[] bookmarks;
    boolean bookmarked;
    Menu thismenu;
    /**
     * Sum of all section page counts, filled by the loader thread and shown in the page header.
     */
    int totalpageno = 0;
    
    @Override
	protected void onResume() {
		super.onResume();
        // The action bar appears briefly on each resume and is hidden again 2000 ms later.
        this.getSupportActionBar().show();
        new Handler().postDelayed(new Runnable() {
        	public void run() { 
        		InnoBookJPG.this.getSupportActionBar().hide();
        	}
        }, 2000);
	}

	@Override
    public void onSaveInstanceState (Bundle savedInstState) {
		// Saves a reading-order index so restoring through pageToChapter works for either
		// direction; with 10 pages read right to left, pager position 2 is saved as 7.
		if (plist.ReadingDirection.equals("LTR"))
			savedInstState.putInt("SAVED_PAGE_NUMBER", mViewPager.getCurrentItem());
		else
			savedInstState.putInt("SAVED_PAGE_NUMBER", picPath.size() - 1 - mViewPager.getCurrentItem());		
    	super.onSaveInstanceState(savedInstState);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Overlay mode must be requested before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.jpg);
	    
        tBookmark = Toast.makeText(InnoBookJPG.this, R.string.Cancel_Bookmark, Toast.LENGTH_SHORT);	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
 
		project_name = getIntent().getExtras().getString("project_name");
		version = getIntent().getExtras().getString("Version");
		flurryID = getIntent().getExtras().getString("flurryID");
		
		if (version == null)
			version = prefs.getString("version", null);
		
		plist = new Plist(InnoBookJPG.this, project_name,version);
		
        String p = prefs.getString(GlobalVariable.bookPackageNameNow+".bookmarks", "");
    	Gson gson = new Gson();
		// Gson yields null when no bookmark string is stored, so later readers of bookmarks check
		// for null.
		bookmarks = gson.fromJson(p, InnoBookmarkObject[].class);
	    
		int lastPage = prefs.getInt("last_page_selected"+project_name, -1);
        boolean readFromLastTime = getIntent().getExtras().getBoolean("read_from_last_time");
        
		int Chapter, Section, Page;
		
		// Start page priority: saved instance state, then the remembered last page when the caller
		// asked to resume, then the Chapter, Section and Page extras.
		if (savedInstanceState != null) {
    		int[] chapters = pageToChapter(savedInstanceState.getInt("SAVED_PAGE_NUMBER"));
    		Chapter = chapters[0];
    		Section = chapters[1];
    		Page = chapters[2];
    	}
		else if (lastPage != -1 && readFromLastTime) {
        	int[] chapters = pageToChapter(lastPage);
        	Chapter = chapters[0];
        	Section = chapters[1];
        	Page = chapters[2];
        }
    	else {
    		Chapter = getIntent().getExtras().getInt("Chapter");
    		Section = getIntent().getExtras().getInt("Section");
    		Page = getIntent().getExtras().getInt("Page");
    	}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.toc_normal);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Forces onPrepareOptionsMenu to run so the bookmark icon matches the start page.
		invalidateOptionsMenu();
		
		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        mViewPager.setPageMargin(10);
        mViewPager.setOffscreenPageLimit(3);
        
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
			public void onPageScrollStateChanged(int arg0) {}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				// A swipe against either end yields repeated callbacks at offset 0; the fifth in a
				// row shows a toast. Position 0 is the first page left to right but the last page
				// right to left, so the messages swap with direction.
				if ((arg0 == 0 || arg0 == pageEnd) && arg1 == 0){
					scrollCounter++;
					if (scrollCounter == 5) {
						if (arg0 == pageEnd) {
							if (plist != null && plist.ReadingDirection.equals("LTR"))
								Toast.makeText(InnoBookJPG.this, "This is the last page.", Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(InnoBookJPG.this, "This is the first page.", Toast.LENGTH_SHORT).show();
						}
						else if (plist != null && plist.ReadingDirection.equals("LTR")) {
							Toast.makeText(InnoBookJPG.this, "This is the first page.", Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(InnoBookJPG.this, "This is the last page.", Toast.LENGTH_SHORT).show();
						}
					}
				}
				else
					scrollCounter = 0;
			}
			// Re-preparing the menu refreshes the bookmark icon for the newly selected page.
			public void onPageSelected(int arg0) {
				lastPageSelected = arg0;
				
				invalidateOptionsMenu();
			}
		});
        
        // Builds the page list off the UI thread; picPath stays null and pageEnd -1 until it
        // finishes, and the adapter is only set inside runOnUiThread.
        new Thread(new Runnable() {
	        public void run() {
	        	picPath = new ArrayList<String>();
        		for (int i = 0; i < plist.ContentArray2.size(); i++) {
        			for (int j = 0; j < plist.ContentArray2.get(i).size(); j++) {
        				for (int k = 0; k < plist.ContentArray2.get(i).get(j).size(); k++) {
							picPath.add(GlobalVariable.bookPathNow + plist.ContentArray2.get(i).get(j).get(k)
								);
                		}
                	}
        		}
        		for (int i = 0; i < plist.ContentArray2.size(); i++) {
        			for (int j = 0; j < plist.ContentArray2.get(i).size(); j++) {
        				totalpageno += plist.ContentArray2.get(i).get(j).size();
        			}
        		}
        		// pageEnd is the last pager index.
        		pageEnd = picPath.size() - 1;
        		
        		InnoBookJPG.this.runOnUiThread(new Runnable() {
                	public void run() {
                		LocalPagerAdapter adapter;
        	    		if (plist.ReadingDirection.equals("LTR"))
                        	adapter = new LocalPagerAdapter(InnoBookJPG.this, picPath.toArray(new String[picPath.size()]));
        	    		else
        	    			adapter = new LocalPagerAdapter(InnoBookJPG.this, reverseArrayOrder(picPath));
        	    		// Encryption is switched on only when the plist's Encrypted value is the
        	    		// string "true".
        	    		if (plist.Encrypted.equals("true")) {
        	    			adapter.encrypted = true;
                    	}
                        mViewPager.setAdapter(adapter);
            			// Right-to-left books mirror the index; with 10 pages, reading index 3
            			// becomes pager position 6.
            			if (plist.ReadingDirection.equals("LTR"))
                        	mViewPager.setCurrentItem(chapterToPage(Chapter,Section,Page));
            			else
                        	mViewPager.setCurrentItem(picPath.size()-1-chapterToPage(Chapter,Section,Page));
                	}
        		});
	        	
	        }
        }).start();
	}
	
	/**
	 * Element i moves to size-1-i, so [a, b, c] becomes [c, b, a].
	 */
	public String[] reverseArrayOrder(ArrayList<String> path) {
        String[] picPath = new String[path.size()];
        
        for (int i = path.size()-1; i >= 0; i--)
        	picPath[path.size()-1-i] = path.get(i);
        
        return picPath;
    }
	
	/**
	 * Adds the page counts of every earlier chapter, then of earlier sections in this chapter,
	 * then SubPage. With sections sized [[3, 2], [4]], (1, 0, 2) gives 3 + 2 + 2 = 7.
	 */
	public int chapterToPage (int Chapter, int Section, int SubPage) {
		int page = 0;
		
		for (int i = 0; i < Chapter; i++)
			for (int j = 0; j < plist.ContentArray2.get(i).size(); j++)
				page += plist.ContentArray2.get(i).get(j).size();
		
		for (int i = 0; i < Section; i++)
			page += plist.ContentArray2.get(Chapter).get(i).size();
			
		page += SubPage;
		
		return page;
	}

	/**
	 * Inverse of chapterToPage. It turns page into a one-based count and subtracts section sizes
	 * until the count reaches zero or below; the remainder plus that section's size is the
	 * one-based position, decremented at the end. With [[3, 2], [4]], page 7 gives 8, 5, 3, then
	 * -1 in chapter 1 section 0, so position -1 + 4 - 1 = 2. An index past the last page leaves
	 * {0, 0, -1}.
	 */
	public int[] pageToChapter (int page) {
		int totalpage = page+1;
		int[] chapter = new int[3];
		
		for (int i = 0; i < plist.ContentArray2.size(); i++) {
			if (totalpage > 0) {
				for (int j = 0; j < plist.ContentArray2.get(i).size(); j++) {
					totalpage -= plist.ContentArray2.get(i).get(j).size();					
					if (totalpage <= 0) {
						chapter[0] = i;
						chapter[1] = j;
						chapter[2] = totalpage + plist.ContentArray2.get(i).get(j).size();
						break;
					}
				}
			}
		}
		chapter[2]--;
		
		return chapter;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Reloads bookmarks and marks the page as bookmarked when any bookmark maps to the current
		// pager position. For right-to-left books that mapping is mirrored only once picPath
		// exists, otherwise toPage stays 0.
		bookmarked = false;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String p = prefs.getString(GlobalVariable.bookPackageNameNow+".bookmarks", "");
    	Gson gson = new Gson();
		bookmarks = gson.fromJson(p, InnoBookmarkObject[].class);
	    
		if (bookmarks != null) {
			for (int i = 0; i < bookmarks.length; i++) {
				int toPage = 0;
		
				if (plist.ReadingDirection.equals("LTR")) {
					toPage = chapterToPage(bookmarks[i].chapter,bookmarks[i].section,bookmarks[i].subpage);
				}
				else if (picPath != null && plist.ReadingDirection.equals("RTL")) {
					toPage = picPath.size() - 1 - chapterToPage(bookmarks[i].chapter,bookmarks[i].section,bookmarks[i].subpage);				
				}
				if (mViewPager != null && toPage == mViewPager.getCurrentItem()) {
					bookmarked = true;
					break;
				}
			}
			// With no stored bookmark list, the icon is left as inflated.
			if (!bookmarked) {				
				menu.findItem(R.id.menujpg_bookmark).setIcon(getResources().getDrawable(R.drawable.add_bookmark_normal));
				
				return true;
			}
			else {
				menu.findItem(R.id.menujpg_bookmark).setIcon(getResources().getDrawable(R.drawable.bookmark_normal));
				
				return true;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so the bookmark toggle can swap the icon directly.
		thismenu = menu;
		
	    getSupportMenuInflater().inflate(R.menu.book_jpg_menu, menu);
	    
	    return true; 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) { 
	    	case R.id.menujpg_bookmark:
	    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		        String p = prefs.getString(GlobalVariable.bookPackageNameNow+".bookmarks", "");
		    	Gson gs = new Gson();
				bookmarks = gs.fromJson(p, InnoBookmarkObject[].class);
				
	    		// The bookmarked flag from the last onPrepareOptionsMenu decides whether this tap
	    		// removes or adds.
	    		if (bookmarked){
		    		//Remove
	    			ArrayList<InnoBookmarkObject> tempArrayList = new ArrayList<InnoBookmarkObject>();
	    			// bookmarks are stored in reading order, so map the pager position back for RTL books
	    			int currentPage = plist.ReadingDirection.equals("LTR") ? mViewPager.getCurrentItem() : picPath.size()-1-mViewPager.getCurrentItem();
		    		// Drops every stored bookmark that maps to the current reading-order page,
		    		// duplicates included.
		    		for (int i = 0; i < bookmarks.length; i++) {
		    			if (chapterToPage(bookmarks[i].chapter,bookmarks[i].section,bookmarks[i].subpage) != currentPage) {
		    				tempArrayList.add(bookmarks[i]);
		    			}
		    		}
	    			bookmarks = tempArrayList.toArray(new InnoBookmarkObject[tempArrayList.size()]);
		    		// commit writes synchronously, so the next onPrepareOptionsMenu reads the
		    		// updated list.
		    		prefs.edit().putString(GlobalVariable.bookPackageNameNow+".bookmarks", new Gson().toJson(bookmarks)).commit();
		    		
		    		bookmarked = false;
		    		if (thismenu != null)
		    			thismenu.findItem(R.id.menujpg_bookmark).setIcon(getResources().getDrawable(R.drawable.add_bookmark_normal));
		    		
		    		tBookmark.setText(R.string.Cancel_Bookmark);
			    	tBookmark.show();
	    		} else {
		    		// No stored list yet: start from an empty array.
		    		if (bookmarks == null)
		    			bookmarks = new InnoBookmarkObject[0];
		    		ArrayList<InnoBookmarkObject> tempArrayList = new ArrayList<InnoBookmarkObject>();
		    		for (int i = 0; i < bookmarks.length; i++) {
		    			tempArrayList.add(bookmarks[i]);
		    		}
		    		int[] chapters;
		    		if (plist.ReadingDirection.equals("LTR"))
		    			chapters = pageToChapter(mViewPager.getCurrentItem());
		    		else
		    			chapters = pageToChapter(picPath.size()-1-mViewPager.getCurrentItem());
		    		InnoBookmarkObject newBookmark = new InnoBookmarkObject();
		    		newBookmark.chapter = chapters[0];
		    		newBookmark.section = chapters[1];
		    		newBookmark.subpage = chapters[2];
		    		Date date = new Date();
		    		// The timestamp string is what the list is sorted by with
		    		// BookBookTimeComparator before saving.
		    		newBookmark.date = DateFormat.format("yyyy-MM-dd kk:mm:ss", date).toString();
		    		if (plist.ReadingDirection.equals("LTR"))
			    		newBookmark.pageString = String.valueOf(mViewPager.getCurrentItem()+1);
		    		else
		    			newBookmark.pageString = String.valueOf(picPath.size()-1-mViewPager.getCurrentItem()+1);
			    	
		    		// The chapter index selects the bookmark's title from plist.title.
		    		newBookmark.title = plist.title.get(chapters[0]);
		    		tempArrayList.add(newBookmark);
	
	    			Collections.sort(tempArrayList, new BookBookTimeComparator());
	
	    			bookmarks = tempArrayList.toArray(new InnoBookmarkObject[tempArrayList.size()]);
			        prefs.edit().putString(GlobalVariable.bookPackageNameNow+".bookmarks", new Gson().toJson(bookmarks)).commit();
			        
			        bookmarked = true;
			        if (thismenu != null)
		    			thismenu.findItem(R.id.menujpg_bookmark).setIcon(getResources().getDrawable(R.drawable.bookmark_normal));
			        
			        tBookmark.setText(R.string.Added_Bookmark);
			    	tBookmark.show();
		    	}
	    		break;
	        case R.id.menujpg_content:
 
				Intent newIntent = new Intent(InnoBookJPG.this,thumbnails.class);
				newIntent.putExtra("flurryID", flurryID);
	            newIntent.putExtra("ProjectName", project_name);
	            // Passes the raw pager position, not the reading-order index.
	            newIntent.putExtra("pagenow", mViewPager.getCurrentItem());
	            newIntent.putExtra("Version", version);
	            // Request code 10; onActivityResult handles the returned result codes.
	            startActivityForResult(newIntent,10);
	            
	            break;
	        case android.R.id.home: 
                finish();
				trandummy.overridePendingTransition(InnoBookJPG.this, R.anim.push_right_in,R.anim.push_right_out);
	            break;
		    default:
		    	break;
	    }

	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// -1 (RESULT_OK) closes the reader, 10 does nothing, and 1 carries a Chapter, Section and
		// Page to jump to.
		if (resultCode == RESULT_OK){
			finish();
		}
		else if (resultCode == 10){
		}
		else if (resultCode == 1) {
			int Chapter = data.getExtras().getInt("Chapter");
			int Section = data.getExtras().getInt("Section");
			int Page = data.getExtras().getInt("Page");

			// Converts the returned chapter, section and page to a flat index with chapterToPage
			// and moves the pager there, mirrored for right-to-left books as in onCreate.
			if (plist.ReadingDirection.equals("LTR"))
				mViewPager.setCurrentItem(chapterToPage(Chapter,Section,Page));
			else
				mViewPager.setCurrentItem(picPath.size()-1-chapterToPage(Chapter,Section,Page));
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back finishes with the same slide-out transition as the home button.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
			trandummy.overridePendingTransition(InnoBookJPG.this, R.anim.push_right_in,R.anim.push_right_out);
    		return true;
    	} else if (keyCode == KeyEvent.KEYCODE_MENU) {
    		TextView tv  = (TextView) findViewById(R.id.pichead);
    		
    		String pageText;
    		// the reading page: right-to-left books have their pager positions mirrored
    		int page = plist.ReadingDirection.equals("LTR") ? mViewPager.getCurrentItem()+1 : totalpageno-mViewPager.getCurrentItem();
    		
    		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    			pageText = page + " of " + totalpageno;
    			tv.setPadding(10, 15, 0, 0);
    		} else {
    			pageText = "Page " + page + " of " + totalpageno;
    			tv.setPadding(15, 15, 0, 0);
    		}
    		
        	tv.setText(pageText);
    		return super.onKeyDown(keyCode, event);
    	} 

    	return super.onKeyDown(keyCode, event);
	}
	
	@Override 
    public void onStart() { 
        super.onStart(); 
        // Start Local Flurry 
        FlurryAgent.onStartSession(this, flurryID); 
    }     

    @Override 
    public void onStop() { 
        super.onStop(); 
        // Stop Local Flurry 
        FlurryAgent.onEndSession(this); 
    } 
	
	@Override
	public void onPause() {
		super.onPause();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Stores a reading-order index, or -1 when the final reading page is showing (pager end
		// left to right, position 0 right to left), so onCreate skips resuming a finished book.
		if (plist.ReadingDirection.equals("LTR"))
			if (lastPageSelected+1 == picPath.size())
				prefs.edit().putInt("last_page_selected"+project_name, -1).commit();
			else
				prefs.edit().putInt("last_page_selected"+project_name, lastPageSelected).commit();
		else
			if (lastPageSelected == 0)
				prefs.edit().putInt("last_page_selected"+project_name, -1).commit();
			else
				prefs.edit().putInt("last_page_selected"+project_name, picPath.size()-1-lastPageSelected).commit();
	}
	
	/**
	 * Pages back only when the current view reports it is already at its left side; otherwise it
	 * first moves that view to its left side.
	 */
	public void leftBtn (View v) {
		if (mViewPager.mCurrentView.getOnLeftSide())
			mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1, true);
		else
			mViewPager.mCurrentView.toLeftSide();
	}
	/**
	 * Toggles the action bar's visibility.
	 */
	public void centerBtn (View v) {

		if (getSupportActionBar().isShowing())
			getSupportActionBar().hide();
		else
			getSupportActionBar().show();
	}
	/**
	 * Mirror of leftBtn: pages forward only once the current view is at its right side.
	 */
	public void rightBtn (View v) {
		if (mViewPager.mCurrentView.getOnRightSide())
			mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1, true);
		else
			mViewPager.mCurrentView.toRightSide();
	}
	/**
	 * Opens the thumbnails screen with the same extras and request code as the contents menu item.
	 */
	public void bottomBtn (View v) {
		Intent newIntent = new Intent(InnoBookJPG.this,thumbnails.class);
		newIntent.putExtra("flurryID", flurryID);
        newIntent.putExtra("ProjectName", project_name);
        newIntent.putExtra("pagenow", mViewPager.getCurrentItem());
        newIntent.putExtra("Version", version);
        startActivityForResult(newIntent,10);
	}
	
}
