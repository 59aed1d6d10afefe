/*
 * Keeps the books found in the device's shelf folders in three tiers: a static in-memory list, a
 * JSON copy under the "bookshelf_info" preference key, and the folders on external storage.
 * getBookShelfInfoFromCache tries them in that order. A scan turns each folder into a Plist when a
 * manifest exists, or else into a map read from Customization.xml. savePlistHashMapToCache
 * converts those into entries, and cacheBookShelfInfoArray writes them to both upper tiers.
 * clearBookShelfInfoFromCache empties both upper tiers, so the next lookup rescans.
 */
package com.dalterel.BookStore.Class;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenrovio.Plist.Plist;
import com.dalterel.BookStore.Helper.InnoStoreFunction;
import com.dalterel.InnoBook.GlobalVariable;
import com.elletec.www.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class BookShelfInfo {
	private String bookPackageId;
	private String frontCoverImage;
	private String bookType;
	private String title;
	private String publisher;
	private String description;
	private String downloadUrl;

	/**
	 * This is the in-memory tier. A non-empty list counts as a cache hit; null or empty falls
	 * through to the preferences.
	 */
	public static ArrayList<BookShelfInfo> mBookShelfInfo = new ArrayList<BookShelfInfo>();

	/**
	 * This is the bookType given to entries built from a Customization.xml map.
	 */
	public static final String typeAnimation = "typeAnimation";

	public BookShelfInfo(String ptitle, String pbookpackageId, String pdownloadUrl, String pimgUrl) {
		this.title = ptitle;
		this.bookPackageId = pbookpackageId;
		this.downloadUrl = pdownloadUrl;
		this.frontCoverImage = pimgUrl;
	}

	public BookShelfInfo() {
		
	}

	/**
	 * mObject and files must line up by index, since the map branch reads files[i]. An element
	 * that is neither a Plist nor a HashMap still adds an entry with every field null.
	 */
	public static void savePlistHashMapToCache(ArrayList<Object> mObject,Context mContext, File[] files) {
		if (mObject.size() > 0) {
			ArrayList<BookShelfInfo> mBookShelfInfoArrayList = new ArrayList<BookShelfInfo>();

			for (int i = 0; i < mObject.size(); i++) {
				BookShelfInfo mBookShelfInfo = new BookShelfInfo();

				if (mObject.get(i) instanceof Plist) {
					Plist mPlist = (Plist) mObject.get(i);
					mBookShelfInfo.setBookPackageId(mPlist.project_name);
					mBookShelfInfo.setFrontCoverImage(mPlist.BookImageUri);
					mBookShelfInfo.setBookType(mPlist.BookType);
					mBookShelfInfo.setTitle(mPlist.BookInfo_Title);
					mBookShelfInfo.setPublisher(mPlist.PenName);
					mBookShelfInfo.setDescription(mPlist.BookInfo_Description);
					mBookShelfInfo.setDownloadUrl(null);
				} else if (mObject.get(i) instanceof HashMap<?,?>) {
					// The cast is unchecked and assumes String keys and values.
					HashMap<String,String> bookShelfHashMap = (HashMap<String,String>) mObject.get(i);
					mBookShelfInfo.setBookPackageId(bookShelfHashMap.get("kBookPackageIdentifier"));
					// The cover is recomputed from the folder path instead of being read from the
					// "Uri" value the scan stored in the map.
					mBookShelfInfo.setFrontCoverImage(InnoStoreFunction.buildCoverImagesofSD(files[i].toString(), 
							bookShelfHashMap).toString());
					mBookShelfInfo.setBookType(typeAnimation);
					mBookShelfInfo.setTitle(bookShelfHashMap.get("kBookName"));
					mBookShelfInfo.setPublisher(bookShelfHashMap.get("kBookAuthorName"));
					mBookShelfInfo.setDescription(bookShelfHashMap.get("kBookDescription"));
					mBookShelfInfo.setDownloadUrl(null);
				} 
				mBookShelfInfoArrayList.add(mBookShelfInfo);
			}
			cacheBookShelfInfoArray(mBookShelfInfoArrayList, mContext);
						
		} else {
			// With no objects this writes "[]" to the preferences, but the in-memory list keeps
			// whatever it held before.
			String bookShelfInfoString = new Gson().toJson(new BookShelfInfo[0]);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			prefs.edit().putString("bookshelf_info", bookShelfInfoString).commit();
		}
	}

	public static ArrayList<BookShelfInfo> getBookShelfInfoFromCache(Context mContext) {
		String bookShelfDataString;
		ArrayList<BookShelfInfo> mBookShelfInfo;

		// An empty in-memory list counts as a miss. With an empty shelf cached as "[]", each call
		// therefore re-parses the preference string into a new empty list but does not rescan the
		// card.
		if (BookShelfInfo.mBookShelfInfo != null && BookShelfInfo.mBookShelfInfo.size() > 0) {
			return  BookShelfInfo.mBookShelfInfo;
		} else {	
			
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
	
			bookShelfDataString = prefs.getString("bookshelf_info",
					null);
			
			// Only an absent key triggers a scan. Any stored string, even "[]", is trusted as the
			// shelf.
			if (bookShelfDataString != null) {
				BookShelfInfo[] mBookShelfInfoArray = new Gson().fromJson(
						bookShelfDataString, BookShelfInfo[].class);
				BookShelfInfo.mBookShelfInfo = arrayToArrayList(mBookShelfInfoArray);
				return BookShelfInfo.mBookShelfInfo;
			} else {
				// The scan caches its result and then calls back into this method, which answers
				// from the freshly set tiers.
				mBookShelfInfo = getBookShelfInfoFromSDCard(mContext);
			}
		}
		return mBookShelfInfo;
	}
	
	/**
	 * A shelf directory that is missing, or on a removed card, lists no books, so this then
	 * caches and returns an empty shelf.
	 */
	public static  ArrayList<BookShelfInfo> getBookShelfInfoFromSDCard(final Context mContext){
		ArrayList<BookShelfInfo> mBookShelfInfo = null;
		ArrayList<Object> bookObjects =  new ArrayList<Object>();
		File temp;
		String packageName = mContext.getPackageName();
		// This lists the shelf folders under <external storage>/Dalterel/<package name>.
		File[] files = InnoStoreFunction.getShelfDirectories(Environment
				.getExternalStorageDirectory().toString()
				+ "/Dalterel/" +  mContext.getPackageName());
		
		// When the listing is null, nothing is cached, a short toast is shown, and null is
		// returned.
		if(files != null){
			for (int i = 0; i < files.length; i++) {
				// A folder named bookA is checked for bookA/bookA_Manifest.plist.
				temp = new File(files[i].toString() + "/" +files[i].getName()	+ "_Manifest.plist");
	
	
				if (temp.exists() == false) // does not contain Manifest
				{ 
					HashMap<String, String> data = new HashMap<String, String>();
					data = InnoStoreFunction.parseXml(files[i] + "/Customization.xml");
					// An unreadable Customization.xml still gives the folder its entry, named
					// after the folder, so entries stay in the order of files.
					if (data == null) {
						data = new HashMap<String, String>();
						data.put("kBookPackageIdentifier", files[i].getName());
					}
					// Whatever the map holds, it gains a "Uri" entry with the computed cover path.
					data.put("Uri", InnoStoreFunction.buildCoverImagesofSD(files[i].toString(), data).toString());
	
					bookObjects.add(data);
				} else { 
					// This is set to the shelf root before each Plist is constructed, and it has
					// the same value for every folder.
					GlobalVariable.bookPath = Environment.getExternalStorageDirectory() + "/Dalterel/" + packageName;
					Plist plistData = new Plist(mContext, files[i].getName(), null);
					// The cover path is rooted at the folder named by the first segment of
					// FrontCoverImage. For example, "bookA/cover.png" becomes
					// <ext>/Dalterel/<pkg>/bookA/bookA/cover.png.
					String[] token = plistData.FrontCoverImage.split("/");
					// With no slash in FrontCoverImage, token[0] is the whole value, so
					// "cover.png" gives .../<pkg>/cover.png/cover.png.
					plistData.BookImageUri = Environment.getExternalStorageDirectory()
														.toString()
							+ "/Dalterel/"
							+ packageName
							+ "/"
							+ token[0]
							+ "/" + plistData.FrontCoverImage;
					bookObjects.add(plistData);
				}
			}
			// Exactly one object is added per folder, so bookObjects and files share indexes as
			// savePlistHashMapToCache requires.
			savePlistHashMapToCache(bookObjects, mContext, files);			
			return BookShelfInfo.getBookShelfInfoFromCache(mContext);
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.sdCardMountError), Toast.LENGTH_SHORT).show();
			return mBookShelfInfo;
		}		
	}

	/**
	 * The preference write uses commit, which finishes before this method returns.
	 */
	public static void cacheBookShelfInfoArray(ArrayList<BookShelfInfo> mBookShelfInfoArrayList, Context mContext) {
		BookShelfInfo[] tempBookShelfInfoArray = arrayListToArray(mBookShelfInfoArrayList);
		String bookShelfInfoString = new Gson().toJson(tempBookShelfInfoArray);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// This stores the caller's list itself, so later changes to it alter the in-memory tier
		// but not the saved JSON.
		BookShelfInfo.mBookShelfInfo = mBookShelfInfoArrayList;
		prefs.edit().putString("bookshelf_info", bookShelfInfoString).commit();
	}

	private static ArrayList<BookShelfInfo> arrayToArrayList(BookShelfInfo[] mBookShelfInfoArray) {
		int i;
		ArrayList<BookShelfInfo> objectArrayList = new ArrayList<BookShelfInfo>();

		// This throws NullPointerException if Gson returned null for the stored string.
		for (i = 0; i < mBookShelfInfoArray.length; i++) {
			objectArrayList.add(mBookShelfInfoArray[i]);
		}

		return objectArrayList;
	}
	
	public static void clearBookShelfInfoFromCache(Context mContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Storing null removes the key, so the next getBookShelfInfoFromCache call scans the card
		// again.
		prefs.edit().putString("bookshelf_info", null).commit();
		// The in-memory tier must be cleared too; otherwise a non-empty list would still be
		// returned without reading the preferences.
		BookShelfInfo.mBookShelfInfo = null;
	}
	
	private static BookShelfInfo[] arrayListToArray(ArrayList<BookShelfInfo> mBookShelfInfoArrayList) {
		// Passing a presized array lets toArray fill it instead of allocating another.
		return mBookShelfInfoArrayList.toArray(new BookShelfInfo[mBookShelfInfoArrayList.size()]);
	}

	public String getBookPackageId() {
		return bookPackageId;
	}

	public String getFrontCoverImage() {
		return frontCoverImage;
	}

	public String getBookType() {
		return bookType;
	}

	public String getTitle() {
		return title;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getDescription() {
		return description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setBookPackageId(String bookPackageId) {
		this.bookPackageId = bookPackageId;
	}

	public void setFrontCoverImage(String frontCoverImage) {
		this.frontCoverImage = frontCoverImage;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
