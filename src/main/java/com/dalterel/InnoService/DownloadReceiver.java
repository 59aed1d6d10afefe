/*
 * On each broadcast, it reads the download id saved under "updateKey" in the default shared
 * preferences and clears it. If that download succeeded, it opens the local file with a
 * package-archive view intent.
 */
package com.dalterel.InnoService;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

public class DownloadReceiver extends BroadcastReceiver {
	/**
	 * -1 means no pending download, both in this field and in the stored preference.
	 */
	long enqueue=-1;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("enqueue",""+enqueue);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		enqueue = prefs.getLong("updateKey", -1);
		if(enqueue !=-1)
		{
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(enqueue);
		// The stored id is reset to -1 before the query, so each saved id gets at most one install
		// attempt, even if that download failed or is still running.
		enqueue=-1;
		prefs.edit().putLong("updateKey", enqueue).commit();
    	Cursor c = dm.query(query);
		// An id that DownloadManager no longer knows gives an empty cursor, and nothing is opened.
		if (c.moveToFirst()) {
		    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
		    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
				String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				Intent intentApk = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is required because the activity is started from a receiver's context
				// rather than from an activity.
				intentApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentApk.setDataAndType(Uri.parse(uriString),"application/vnd.android.package-archive");
				context.startActivity(intentApk);   	
		    }
		}
		c.close();
		}
		
	}

}
