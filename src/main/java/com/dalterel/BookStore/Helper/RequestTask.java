package com.dalterel.BookStore.Helper;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fire-and-forget GET of a counter or rating URL of the book server (read, view and download
 * counts, first star rating). The reply is read and dropped; failures are only logged.
 */
public class RequestTask extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... urls) {
		for (String url : urls) {
			try {
				get(url);
			} catch (Exception e) {
				Log.e("RequestTask", "request failed: " + url, e);
			}
		}
		return null;
	}

	/**
	 * Sends a GET to url and reads the body to its end. Returns the HTTP status code.
	 */
	static int get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setUseCaches(false);
		try {
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				byte[] buffer = new byte[1024];
				while (in.read(buffer) != -1) {
				}
				in.close();
			}
			return code;
		} finally {
			conn.disconnect();
		}
	}
}
