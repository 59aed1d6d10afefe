/*
 * Bookmarks for the current book are saved as a single JSON array in the default shared
 * preferences. The key is GlobalVariable.bookPackageNameNow plus ".bookmarks", so that field must
 * be set first, or the key becomes "null.bookmarks". saveBookmark replaces the whole stored array.
 */
package com.dalterel.InnoBook;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

public class InnoBookmarkObject {

	public String date;
	public String pageString;
	public String title;
	public int chapter;
	public int section;
	public int subpage;

	public static InnoBookmarkObject[] getSavedBookmark(String projectName,
			Activity targetActivity) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(targetActivity);

		String bookmarksjson = prefs.getString(GlobalVariable.bookPackageNameNow + ".bookmarks", "");

		Gson gson = new Gson();
		// When nothing has been saved, the default "" makes Gson return null, not an empty array.
		InnoBookmarkObject[] bookmarkObjs = gson.fromJson(bookmarksjson,
				InnoBookmarkObject[].class);

		return bookmarkObjs;
	}

	public static void saveBookmark(InnoBookmarkObject[] innoBookmarkObjs,
			Activity targetActivity) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(targetActivity);

		prefs.edit()
				.putString(GlobalVariable.bookPackageNameNow + ".bookmarks",
						new Gson().toJson(innoBookmarkObjs)).commit();

	}

}
