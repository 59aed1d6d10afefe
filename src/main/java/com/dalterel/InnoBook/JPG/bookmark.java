/*
 * Shows the bookmarks saved for the current book as a list over the book's cover image, and lets
 * the user jump to one or delete one. onCreate reads a JSON array from the default
 * SharedPreferences under the book's package name plus ".bookmarks" and parses it with Gson into
 * innoBookmarkObjects, which the inner adapter draws from. A tap returns the bookmark's chapter,
 * section and page to the calling activity with result code 1 and closes the screen. A long press
 * opens a confirm dialog whose confirm button rewrites the stored array without that entry and
 * refreshes the list.
 */
package com.dalterel.InnoBook.JPG;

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

public class bookmark extends SherlockActivity {

	/**
	 * Draws one row per element of the outer innoBookmarkObjects array, so replacing that array
	 * and calling notifyDataSetChanged is enough to change what the list shows.
	 */
	public class BookmarkListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// If parsing gave no array, the list shows zero rows instead of failing on a null
			// length.
			if (innoBookmarkObjects != null) {
				return innoBookmarkObjects.length;
			} else {
				Log.e("innoBookmarkObjects", "innoBookmarkObjects nulled");
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh, with convertView unused, and shows the title, the date
			// and "P." before the stored page string, with date and page in gray.
			View v = getLayoutInflater().inflate(R.layout.bookmark_layout, null);
			((TextView) v.findViewById(R.id.title))
					.setText(innoBookmarkObjects[position].title);
			((TextView) v.findViewById(R.id.date))
					.setText(innoBookmarkObjects[position].date);
			((TextView) v.findViewById(R.id.date)).setTextColor(Color.GRAY);
			((TextView) v.findViewById(R.id.pageNum)).setTextColor(Color.GRAY);
			((TextView) v.findViewById(R.id.pageNum))
					.setText("P."
							+ innoBookmarkObjects[position].pageString);
			return v;
		}

	}

	/**
	 * Shared by the adapter, the click listeners and the delete dialog; the delete path replaces
	 * it with a shorter array.
	 */
	InnoBookmarkObject[] innoBookmarkObjects;
	BookmarkListAdapter bookmarkAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jpg_bookmark_listview);

		ImageView tocbackground = (ImageView) findViewById(R.id.imagebg);
		// The background image comes from the "coverImageUri" extra that the caller must supply.
		tocbackground.setImageURI(Uri.parse(getIntent().getStringExtra(
				"coverImageUri")));

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.Bookmarks);

		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bg));
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The key is tied to GlobalVariable.bookPackageNameNow, so each book keeps its own
		// bookmark list.
		String bookmarksjson = prefs.getString(
				GlobalVariable.bookPackageNameNow + ".bookmarks", "");

		Gson gson = new Gson();

		innoBookmarkObjects = gson.fromJson(bookmarksjson,
				InnoBookmarkObject[].class);

		bookmarkAdapter = new BookmarkListAdapter();

		((ListView) findViewById(R.id.bookmarklist))
				.setAdapter(bookmarkAdapter);

		((ListView) findViewById(R.id.bookmarklist))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The subpage field goes back under the name "Page", alongside the chapter
						// and section.
						Intent resultIntent = new Intent();
						resultIntent.putExtra("Chapter",
								innoBookmarkObjects[position].chapter);
						resultIntent.putExtra("Section",
								innoBookmarkObjects[position].section);
						resultIntent.putExtra("Page",
								innoBookmarkObjects[position].subpage);

						setResult(1, resultIntent);
						finish();
					}
				});

		((ListView) findViewById(R.id.bookmarklist))
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						// The page string is put into the localized confirm message, and the list
						// position is passed on so the dialog knows which entry to remove.
						getAlertDialog(
								String.format(getString(R.string.Bookmarks_delete)),
								String.format(
										getString(R.string.Bookmarks_delete_msg),
										innoBookmarkObjects[position].pageString),
								position).show();
						return true;
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Closes the screen and plays the zoom transition when the action bar's up button is
			// used.
			finish();
			trandummy.overridePendingTransition(bookmark.this,
					R.anim.zoom_enter, R.anim.zoom_exit);
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		invalidateOptionsMenu();
	}

	/**
	 * Builds the delete confirmation; cancel does nothing and only dismisses the dialog.
	 */
	private AlertDialog getAlertDialog(String title, String message,
			final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(bookmark.this);
						String bookmarksjson = prefs
								.getString(GlobalVariable.bookPackageNameNow
										+ ".bookmarks", "");

						Gson gson = new Gson();

						// Rereads the stored array instead of trusting the in-memory copy, so the
						// removal is applied to what is actually saved.
						innoBookmarkObjects = gson.fromJson(bookmarksjson,
								InnoBookmarkObject[].class);
						// Rebuild the list without the chosen bookmark
						ArrayList<InnoBookmarkObject> tempArrayList = new ArrayList<InnoBookmarkObject>();
						int i = 0;
						// Copies every entry except index position; for example, with three
						// bookmarks and position 1, entries 0 and 2 remain.
						for (i = 0; i < innoBookmarkObjects.length; i++) {
							if (position != i) {
								tempArrayList.add(innoBookmarkObjects[i]);
							}
						}

						innoBookmarkObjects = tempArrayList
								.toArray(new InnoBookmarkObject[tempArrayList
										.size()]);
						// commit writes the shortened array back at once, before the list is
						// refreshed.
						prefs.edit()
								.putString(
										GlobalVariable.bookPackageNameNow
												+ ".bookmarks",
										new Gson().toJson(innoBookmarkObjects))
								.commit();

						if (bookmarkAdapter != null) {
							bookmarkAdapter.notifyDataSetChanged();
						}
					}
				});
		builder.setMessage(message);
		builder.setNegativeButton(getString(R.string.cancelBtn),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		return builder.create();
	}

	@Override
	public void onBackPressed() {
		// Back works like the up button: it closes with the zoom transition and sets no result.
		finish();
		trandummy.overridePendingTransition(bookmark.this, R.anim.zoom_enter,
				R.anim.zoom_exit);
	}
}
