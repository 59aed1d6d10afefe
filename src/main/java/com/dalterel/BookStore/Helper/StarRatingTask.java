package com.dalterel.BookStore.Helper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalterel.Api.Api;

/**
 * Changes a rating the user gave before: sends Api.changeStarRatingAPI with the book id, the old
 * and the new number of stars, and once the server has taken it stores the new value in the
 * preference "<packageId>.Rating", which the detail screens read (default -1 = not rated yet).
 */
public class StarRatingTask extends AsyncTask<Void, Void, Boolean> {

	private final String packageId;
	private final float oldNumOfStars;
	private final float newNumOfStars;
	private final Activity activity;

	public StarRatingTask(String packageId, float oldNumOfStars, float newNumOfStars, Activity activity) {
		this.packageId = packageId;
		this.oldNumOfStars = oldNumOfStars;
		this.newNumOfStars = newNumOfStars;
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String url = Api.changeStarRatingAPI.replace("xxx", packageId)
				.replace("yyy", String.valueOf(oldNumOfStars))
				.replace("zzz", String.valueOf(newNumOfStars));
		try {
			return RequestTask.get(url) < 400;
		} catch (Exception e) {
			Log.e("StarRatingTask", "rating change failed", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean sent) {
		// The stored rating follows the server, so the next change sends the right old value.
		if (sent) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
			settings.edit().putFloat(packageId + ".Rating", newNumOfStars).commit();
		}
	}
}
