package com.dalterel.BookStore.Helper;

import android.util.Log;

import com.dalterel.BookStore.InnoBookStore.InnoStoreApplication;
import com.dalterel.InnoSetting.GeneralSetting;
import com.integralblue.httpresponsecache.HttpResponseCache;

import java.io.File;
import java.io.InputStream;
import java.net.ResponseCache;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens feed URLs through HttpURLConnection so that an installed HTTP response cache answers
 * repeated requests. With GeneralSetting.cacheOn a cache is installed first if none is (the
 * platform android.net.http.HttpResponseCache by reflection, else the bundled backport), in the
 * app's cache folder with the same 30 MiB StoreFrontFragment uses.
 */
public class InnoResponseCache {

	private static final long HTTP_CACHE_SIZE = 30 * 1024 * 1024;

	/**
	 * Returns the body of url. Throws IOException when the server cannot be reached or answers
	 * with an error status.
	 */
	public static InputStream getInputStream(URL url) throws Exception {
		if (GeneralSetting.cacheOn) {
			install();
		}
		URLConnection conn = url.openConnection();
		conn.setUseCaches(true);
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn.getInputStream();
	}

	private static synchronized void install() {
		if (ResponseCache.getDefault() != null || InnoStoreApplication.app == null) {
			return;
		}
		File cacheDir = InnoStoreApplication.app.getCacheDir();
		try {
			Class.forName("android.net.http.HttpResponseCache").getMethod("install", File.class, long.class)
					.invoke(null, cacheDir, HTTP_CACHE_SIZE);
		} catch (Exception httpResponseCacheNotAvailable) {
			try {
				HttpResponseCache.install(cacheDir, HTTP_CACHE_SIZE);
			} catch (Exception e) {
				Log.e("HttpResponseCache", "Fail to install", e);
			}
		}
	}
}
