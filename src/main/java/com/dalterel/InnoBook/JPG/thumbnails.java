/*
 * Shows a horizontal gallery of page thumbnails for a book and returns the page the user taps. A
 * background thread loads the book's Plist, flattens its nested chapter, section and page
 * thumbnail paths into picPath, reversing it for right-to-left books, then sets the adapter on the
 * UI thread and selects the starting page. A tap turns the flat gallery index back into chapter,
 * section and zero-based page from ContentArray2 and returns them with result code 1. Back or a
 * tap on the gclick view returns result code 10 with no data.
 */
package com.dalterel.InnoBook.JPG;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovio.Plist.Plist;
import com.dalterel.InnoBook.GlobalVariable;
import com.dalterel.InnoBook.trandummy;
import com.elletec.www.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class thumbnails extends Activity {
	/**
	 * True only when the pagenumber string resource is exactly "true"; it controls the "P." label
	 * for the selected thumbnail.
	 */
	Boolean pagenumber;
	Plist plist;
	ArrayList<String> picPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tnlist);
		final TextView tv2 = (TextView) findViewById(R.id.pageno);
		TextView tv = (TextView) findViewById(R.id.gclick);
		final Gallery g = (Gallery) findViewById(R.id.gallery);
		pagenumber = getString(R.string.pagenumber).equals("true");
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The "Version" extra wins; without it, the "version" value saved in preferences is used.
		final String version = getIntent().getExtras().getString("Version") == null ? prefs
				.getString("version", null) : getIntent().getExtras().getString(
				"Version");

		final int pagenow = getIntent().getExtras().getInt("pagenow");

		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				int Chapter = 0;
				int Section = 0;
				int Page = 0;
				// Convert the flat page index into chapter, section and page; the gallery of a
				// right-to-left book is reversed, so its position is mirrored into reading order
				int totalpage = plist.ReadingDirection.equals("RTL") ? picPath.size() - position : position + 1;
				for (int i = 0; i < plist.ContentArray2.size(); i++) {
					// The inner break ends only the section loop; this check stops later chapters
					// from being searched once a match is found.
					if (totalpage > 0) {
						for (int j = 0; j < plist.ContentArray2.get(i).size(); j++) {
							totalpage -= plist.ContentArray2.get(i).get(j)
									.size();
							if (totalpage <= 0) {
								Chapter = i;
								Section = j;
								Page = totalpage
										+ plist.ContentArray2.get(i).get(j)
												.size();
								break;
							}

						}
					}
				}
				Intent resultIntent = new Intent();
				resultIntent.putExtra("Chapter", Chapter);
				resultIntent.putExtra("Section", Section);
				resultIntent.putExtra("Page", Page - 1);
				setResult(1, resultIntent);
				finish();
				trandummy.overridePendingTransition(thumbnails.this,
						R.anim.zoom_enter2, R.anim.hold);

			}
		});

		g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (pagenumber)
					tv2.setText("P." + (position + 1));
				// For right-to-left books the label counts down from the end, so position 0 of 10
				// thumbnails shows "P.10", replacing the label set above.
				if ((plist != null) && plist.ReadingDirection.equals("RTL"))
					tv2.setText("P." + (picPath.size() - position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				tv2.setText("");
			}
		});

		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(10);
				finish();
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Built off the UI thread; the adapter reads picPath, so it is only attached after
				// this list is filled.
				picPath = new ArrayList<String>();
				plist = new Plist(thumbnails.this, getIntent().getExtras()
						.getString("ProjectName"), version);
				for (int i = 0; i < plist.ContentArrayTN2.size(); i++) {
					for (int j = 0; j < plist.ContentArrayTN2.get(i).size(); j++) {
						for (int k = 0; k < plist.ContentArrayTN2.get(i).get(j)
								.size(); k++) {
							picPath.add(plist.ContentArrayTN2.get(i).get(j)
									.get(k));
						}
					}
				}
				if (plist.ReadingDirection.equals("RTL"))
					picPath = reverseArrayOrder(picPath);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread, because views may only be changed there, and then
						// moves to the page passed in as "pagenow".
						g.setAdapter(new ImageAdapter(thumbnails.this));
						g.setSelection(pagenow);
					}
				});
			}

		}).start();
	}

	/**
	 * Returns a new list in reverse order and leaves the argument unchanged.
	 */
	public ArrayList<String> reverseArrayOrder(ArrayList<String> path) {
		ArrayList<String> picPath = new ArrayList<String>();
		for (int i = path.size() - 1; i >= 0; i--) {
			picPath.add(path.get(i));
		}
		return picPath;
	}

	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;

		public ImageAdapter(Context c) {
		}

		@Override
		public int getCount() {
			return picPath.size();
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
			View view = View.inflate(thumbnails.this,
					R.layout.toc_thumbnail_image, null);
			ImageView i = (ImageView) view.findViewById(R.id.image);

			try {
				InputStream is;
				// When a book path is set, thumbnails are read from files under that path;
				// otherwise they come from the app's assets.
				if (GlobalVariable.bookPathNow != null) {
					is = new FileInputStream(new File(GlobalVariable.bookPathNow
							+ picPath.get(position)));
				} else {
					is = getResources().getAssets().open(picPath.get(position));
				}
				i.setImageBitmap(BitmapFactory.decodeStream(is));
				is.close();
			} catch (IOException e) {

			}
			return view;
		}
	}

	@Override
	public void onBackPressed() {
		// Result code 10 tells the caller that no page was picked.
		setResult(10);
		finish();
		trandummy.overridePendingTransition(thumbnails.this, R.anim.zoom_enter,
				R.anim.zoom_exit);
	}
}
