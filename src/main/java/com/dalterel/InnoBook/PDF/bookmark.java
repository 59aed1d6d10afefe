/*
 * Lists one project's bookmarks and lets the user jump to one or delete one. The bookmarks are
 * loaded once into innoBookmarkObjects, which the adapter, both click handlers and the delete
 * dialog all read by list position. A tap returns chapter, section and subpage to the caller with
 * result code 2. A long press opens a confirm dialog that rewrites the stored JSON under the
 * current book's ".bookmarks" key and refreshes the list.
 */
package com.dalterel.InnoBook.PDF;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.dalterel.InnoBook.GlobalVariable;
import com.dalterel.InnoBook.InnoBookmarkObject;
import com.dalterel.InnoBook.trandummy;
import com.elletec.www.R;

import java.util.ArrayList;

public class bookmark extends SherlockActivity
{
	
	/**
	 * Indexed by list position, and it must keep the same order as the rows the adapter shows,
	 * because the handlers use the row position directly as the array index.
	 */
	InnoBookmarkObject[] innoBookmarkObjects;
	BookmarkListAdapter bookmarkAdapter;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jpg_bookmark_listview);
		
		ImageView tocbackground      = (ImageView) findViewById(R.id.imagebg);
		// The background shows the cover image whose URI the caller passes in the intent.
		tocbackground.setImageURI(Uri.parse(getIntent().getStringExtra("coverImageUri")));
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.Bookmarks);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		
		final String project_name = getIntent().getExtras().getString("project_name");
		
		// The project_name extra selects which saved bookmarks are loaded.
		innoBookmarkObjects = InnoBookmarkObject.getSavedBookmark(project_name, this);
		
		bookmarkAdapter = new BookmarkListAdapter();
		
		((ListView) findViewById(R.id.bookmarklist)).setAdapter(bookmarkAdapter);
		
		((ListView) findViewById(R.id.bookmarklist)).setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3)
			{
				Intent intent = new Intent();
				intent.putExtra("Chapter", innoBookmarkObjects[arg2].chapter);
				intent.putExtra("Section", innoBookmarkObjects[arg2].section);
				intent.putExtra("Page", innoBookmarkObjects[arg2].subpage);
				// Result code 2 marks a bookmark jump; the thumbnails screen uses 1 for a page
				// pick and 10 for a close.
				bookmark.this.setResult(2, intent);
				bookmark.this.finish();
			}
		});
		
		((ListView) findViewById(R.id.bookmarklist)).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, final int arg2, long id) {
				// The message puts the bookmark's pageString into the Bookmarks_delete_msg format,
				// and the row position is passed so the dialog knows which entry to drop.
				getAlertDialog(String.format(getString(R.string.Bookmarks_delete)), String.format(getString(R.string.Bookmarks_delete_msg), innoBookmarkObjects[arg2].pageString), arg2).show();
				return true;
			}
	    	
	    });
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				// The zoom animation is applied to the closing activity because it is set right
				// after finish.
				trandummy.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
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
		invalidateOptionsMenu();
	}
	
	private AlertDialog getAlertDialog(String title, String msg, final int position) {
    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
			
		ad.setTitle(title);
		
			
		ad.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reload the stored bookmarks, drop the selected one and save the rest
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(bookmark.this);
				// The list is reread from the key built from GlobalVariable.bookPackageNameNow, so
				// deleting assumes this stored array has the same order as the shown list.
				String bookmarksjson =  pref.getString(GlobalVariable.bookPackageNameNow + ".bookmarks", "");
				innoBookmarkObjects = new Gson().fromJson(bookmarksjson, InnoBookmarkObject[].class );
				ArrayList<InnoBookmarkObject> tempArrayList = new ArrayList<InnoBookmarkObject>(); 
				// Keeps every entry except the one at position; for example, with three stored
				// bookmarks and position 1, entries 0 and 2 stay in order and the saved array has
				// two.
				for(int i =0;i<innoBookmarkObjects.length;i++)
				{
					if(position!=i)
					{
						tempArrayList.add(innoBookmarkObjects[i]);
					}
				}
				innoBookmarkObjects = tempArrayList.toArray(new InnoBookmarkObject[tempArrayList.size()]);
				pref.edit().putString(GlobalVariable.bookPackageNameNow + ".bookmarks", new Gson().toJson(innoBookmarkObjects)).commit();
					
					
				// The adapter reads the field directly, so reassigning innoBookmarkObjects and
				// then notifying is enough to redraw the list without the deleted row.
				if(bookmarkAdapter!=null)
				{
					bookmarkAdapter.notifyDataSetChanged();
				}
			}
		});
			
		ad.setMessage(msg);
			
		ad.setNegativeButton(getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
			
		return ad.create();
			
    }
	
	public class BookmarkListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// A null array gives an empty list instead of a failure in the views.
			if (innoBookmarkObjects != null)
			{
				return innoBookmarkObjects.length;
			} else
			{
				Log.e("innoBookmarkObjects", "innoBookmarkObjects nulled");
				return 0;
			}
		}
		
		@Override
		public Object getItem(int position)
		{
			// The click handlers read innoBookmarkObjects themselves, so nothing depends on this
			// item lookup.
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			return 0L;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row, and convertView is never reused.
			View v = getLayoutInflater().inflate(R.layout.bookmark_layout, null);
			((TextView) v.findViewById(R.id.title)).setText(innoBookmarkObjects[position].title);
			((TextView) v.findViewById(R.id.date)).setText(innoBookmarkObjects[position].date);
			((TextView) v.findViewById(R.id.date)).setTextColor(Color.GRAY);
			((TextView) v.findViewById(R.id.pageNum)).setTextColor(Color.GRAY); // Page Number Font Color
			((TextView) v.findViewById(R.id.pageNum)).setText("P." + innoBookmarkObjects[position].pageString);
			return v;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back acts like the home button, closing with the zoom animation and no result set, so
		// the caller gets the default canceled result.
		finish();
		trandummy.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
	}
	
}
