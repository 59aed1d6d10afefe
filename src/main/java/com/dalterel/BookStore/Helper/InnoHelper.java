package com.dalterel.BookStore.Helper;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Environment;
import android.provider.Settings;

import com.dalterel.BookStore.InnoBookStore.InnoStoreApplication;

import java.io.File;

/**
 * Small static look-ups shared by the store screens.
 */
public class InnoHelper {

	/**
	 * The screen size class of the device, screenLayout & SCREENLAYOUT_SIZE_MASK: 1 small,
	 * 2 normal, 3 large, 4 xlarge (the same value StoreTabsPagerActivity.screenSize holds).
	 */
	public static int getScreenSize() {
		return InnoStoreApplication.app.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	/**
	 * The id the book server knows this device by (purchases and coupons are bound to it):
	 * Settings.Secure.ANDROID_ID, as the animation book sends it over NFC.
	 */
	public static String readingDeviceId(Activity activity) {
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * True if the book is already on the shelf, i.e. a book folder named bookPackageId lies in
	 * <ext>/Dalterel/<pkg> (the same test as OPDSBookObject's downloaded check).
	 */
	public static boolean checkBookPackageIdExist(String bookPackageId) {
		if (!InnoStoreFunction.checkSDCard() || bookPackageId == null) {
			return false;
		}
		File shelf = new File(Environment.getExternalStorageDirectory().toString() + "/Dalterel/"
				+ InnoStoreApplication.app.getPackageName());
		if (!shelf.isDirectory()) {
			return false;
		}
		File[] books = InnoStoreFunction.getShelfDirectories(shelf.getAbsolutePath());
		for (int i = 0; i < books.length; i++) {
			if (books[i] != null && books[i].getName().equals(bookPackageId)) {
				return true;
			}
		}
		return false;
	}
}
