package com.dalterel.BookStore.Helper;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image downloader of the app's Universal Image Loader configuration. BaseImageDownloader
 * (1.8) already reads http(s)://, file://, content://, assets:// and drawable:// images.
 */
public class ExtendedImageDownloader extends BaseImageDownloader {

	public ExtendedImageDownloader(Context context) {
		super(context);
	}
}
