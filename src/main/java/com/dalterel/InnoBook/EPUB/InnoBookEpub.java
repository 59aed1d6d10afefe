/*
 * Loads the book's Plist from the bookPackageName and Version extras, falling back to the
 * "version" preference, to get its front cover. It then starts EpubTOC for a result, shows Splash
 * with that cover on top, and finishes itself at once, so it never stays on screen.
 */
package com.dalterel.InnoBook.EPUB;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenrovio.Plist.Plist;
import com.dalterel.InnoBook.Splash;
import com.dalterel.InnoBook.trandummy;
import com.elletec.www.R;

import java.util.ArrayList;

public class InnoBookEpub extends Activity {

	private Plist plist;
	private String project_name;
	Integer pagenow;

	 ArrayList<String> currentTasks;
	String flurryID,version;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flurryID = this.getIntent().getExtras().getString("flurryID");
		pagenow = 0;

		project_name = this.getIntent().getExtras().getString("bookPackageName");
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		version = this.getIntent().getExtras().getString("Version");
		if (version == null)
			version = prefs.getString("version", null);

		Log.e("EPub project_name", project_name);

		plist = new Plist(this, project_name,version);

		
		Intent newIntent = new Intent(this, EpubTOC.class);
		newIntent.putExtra("flurryID", flurryID);
		newIntent.putExtra("ProjectName", project_name);
		newIntent.putExtra("Version", version);

		// EpubTOC starts first with no animation so that Splash, started next, appears above it.
		// EpubTOC gets ProjectName and builds its own Plist.
		startActivityForResult(newIntent, 0);
		trandummy.overridePendingTransition(this, 0, 0);

		Intent intent = new Intent(this, Splash.class);
		intent.putExtra("Cover", plist.FrontCoverImage);
		startActivity(intent);
		trandummy.overridePendingTransition(this, R.anim.zoom_enter,
				R.anim.zoom_exit);
		setContentView(R.layout.jpg);

		InnoBookEpub.this.finish();

	}

}
