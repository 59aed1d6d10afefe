/*
 * Sets up process-wide services at app start: binds the Google billing service, configures the
 * shared image loader, creates one AsyncHttpClient that accepts circular redirects, and seeds the
 * connectivity receiver's connected flag. app and client are static so other classes can reach the
 * context and the HTTP client; both are null until onCreate runs.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.app.Application;
import android.content.Context;

import com.dalterel.BookStore.Helper.ExtendedImageDownloader;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.InnoService.ConnectivityBroadcastReceiver;
import com.dalterel.InnoService.GoogleBillingService;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.client.params.ClientPNames;

public class InnoStoreApplication extends Application {
	
	@Override
    public void onCreate() {
		super.onCreate();
		app = this;

		GoogleBillingService.initServiceConnection();
		// The bind result is kept for isBindServiceSuccess.
		isBindServiceSuccess = GoogleBillingService.bindService(this);

		// Five loader threads below normal priority, a 20 MB memory cache, one cached size per
		// image, and disc cache files named by MD5.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.threadPoolSize(5)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.memoryCacheSize(20 * 1024 * 1024)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.imageDownloader(new ExtendedImageDownloader(this))
			.build();
		ImageLoader.getInstance().init(config);
		client = new AsyncHttpClient();
		client.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
		
		ConnectivityBroadcastReceiver.connected = OPDSFunction.isNetworkAvailable(this);
	}
	
	@Override
	public void onTerminate() {
		// onTerminate runs only in emulated processes, so on devices this unbind is not reached.
		if (GoogleBillingService.getServiceConnection() != null) {
			GoogleBillingService.unbindService(this);
		}
		super.onTerminate();
	}

    public static Context app;
    public static AsyncHttpClient client;

    private static boolean isBindServiceSuccess = false;
	
	public static boolean isBindServiceSuccess() {
		return isBindServiceSuccess;
	}

}
