package com.dalterel.BookStore.Helper;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.dalterel.InnoSetting.GeneralSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class InnoStoreFunction {

	// to construct the bookstore's directory if it does not exist; otherwise
	// skip this operation

	public static void createStoreFile(String pathlocation) {
		// The argument is appended directly to the storage root, so it must begin with a
		// separator.
		File pathLocation = new File(Environment.getExternalStorageDirectory()
				.toString() + pathlocation);
		if (!pathLocation.exists()) {
			// mkdir creates only the last level; the parent must already exist.
			pathLocation.mkdir();
		}
	}

	// use in book store html , to create the downloads.txt to store the
	// downloaded book identifiers
	public static void createStoreItem(String pathlocation) {
		File pathLocation = new File(Environment.getExternalStorageDirectory()
				.toString() + pathlocation);
		if (!pathLocation.exists()) {
			try {
				pathLocation.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public static boolean checkFileinPath(String pathlocation) {

		File pathLocation = new File(Environment.getExternalStorageDirectory()
				.toString() + pathlocation);
		File[] filelist = pathLocation.listFiles();
		if (filelist == null || filelist.length <= 0){
			return false;
		}else{
			return true;
		}
	}

	/*
	 * [API method for up package]
	 * to check does the folder contain a book.
	 */
	public static boolean checkBookExist(String pathlocation){
		File pathLocation = new File(Environment.getExternalStorageDirectory()
				.toString() + pathlocation);
		File[] filelist = pathLocation.listFiles();
		filelist = filterFileinSDCard(filelist);
		if (filelist.length > 0){
			return true;
		}else{
			return false;
		}
	}
	
	// return the cover image uri of static book
	public static Uri buildCoverImagesofSD(String pathlocation,
			HashMap<String, String> data) {

		Uri url;
		// The identifier is joined to kBookCover with no separator, so e.g. "/store", "pkg" and
		// "/cover.png" give "/store/pkg/cover.png" only if the cover value starts with "/".
		if (data.get("kBookCover") != null
				&& data.get("kBookPackageIdentifier") != null){
			url = Uri.parse(pathlocation + "/"
					+ data.get("kBookPackageIdentifier") + data.get("kBookCover").toString());
		} else if (data.get("kBookCover") == null
				&& data.get("kBookPackageIdentifier") != null) {
			url = Uri.parse(pathlocation + "/" + data.get("kBookPackageIdentifier").toString()
					+ "/BookCover.png");
		} else {
			// otherwise use the general cover image in the app identifier
			url = Uri.parse(pathlocation + "/" + data.get("kAppIdentifier").toString()  + "/BookCover.png");
		}
		
		return url;
	}

	// this function is use to find the static book cover , this cover image is
	// not specify in the conf.plist but use the default cover image i.h.
	// Static / Inception / cover.png
	public static Uri findingCoverImagesofSD(String pathlocation,
			HashMap<String, String> data) {
		Uri url = null;

		File pathLocation = new File(Environment.getExternalStorageDirectory()
				.toString() + pathlocation);
		File[] filelist = pathLocation.listFiles();
		filelist = filterFileinSDCard(filelist);
		// Every folder lacking its manifest overwrites url, so the last such folder in sorted
		// order wins; null is returned when every folder has one or data is null.
		for (int i = 0; i < filelist.length; i++) {
			File temp = new File(filelist[i].toString() + "/"
					+ filelist[i].getName() + "_Manifest.plist");
			Log.e("temp", temp + "");
			if (data != null) {
				if (!temp.exists()) {
					if (data.get("kBookCover") != null)
						url = Uri.parse(filelist[i] + "/"
								+ data.get("kBookCover").toString());
					else if (data.get("kBookPackageIdentifier") != null)
						url = Uri.parse(filelist[i] + "/"
								+ data.get("kBookPackageIdentifier").toString()
								+ "/BookCover.png");
					else
						url = Uri.parse(filelist[i] + "/"
								+ data.get("kAppIdentifier").toString()
								+ "/BookCover.png");
				}
			}
		}
		return url;
	}

	// return the book folder list inside the specified path
	public static File[] getShelfDirectories(String pathlocation) {
		File[] files = new File(pathlocation).listFiles();
		return filterFileinSDCard(files);
	}

	// return the folder path inside the specified path by using int of array
	public static String findingDir(String pathlocation, int fileNum) {
		File[] files = null;
		File baseDir = null;
		baseDir = new File(pathlocation);
		files = baseDir.listFiles();
		files = filterFileinSDCard(files);
		// fileNum indexes the filtered, sorted list, not the raw directory listing, and must be
		// below its length.
		return files[fileNum].getAbsolutePath();
	}

	/*
	 *to delete the book folder
	 */
	public static void deleteBookFolder(String pathlocation, int position, int booksize){
		File pathLocation = new File(Environment.getExternalStorageDirectory()
				.toString() + pathlocation);
		File[] filelist = pathLocation.listFiles();
		filelist = filterFileinSDCard(filelist);
		// position is taken against the same filtered order as findingDir and getShelfDirectories;
		// booksize is not used.
		if (filelist[position].isDirectory())
			deleteDirectory(filelist[position]);
	}
	
	/*
	 * recursively delete the directory and its contents
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			// A null listing means the path is not a readable directory, and true is returned
			// without deleting it.
			if (files != null){
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						// Children are cleared first because File.delete only removes an empty
						// directory.
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}else{
				
				return true;
			}
			
		}
		return (path.delete());
	}

	// use handler parse xml to hash map
	public static HashMap<String, String> parseXml(String pathLocation) {
		HashMap<String, String> data = null;

		try {
			/** Handling XML */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try {
				// External entities are switched off before parsing so the plist cannot pull in
				// outside files; a parser that lacks the features still parses.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// parser does not support these features
			}

			DataHandler dataHandler = new DataHandler();
			xr.setContentHandler(dataHandler);

			// The input stream opened here is never closed.
			InputSource source = new InputSource(new FileInputStream(
					pathLocation));
			xr.parse(source);
			data = dataHandler.getData();

		} catch (ParserConfigurationException pce) {
			Log.e("SAX XML", "sax parse error", pce);
		} catch (SAXException se) {
			Log.e("SAX XML", "sax error", se);
		} catch (IOException ioe) {
			Log.e("SAX XML", "sax parse io error", ioe);
		}

		// Stays null if any parse, configuration or I/O error occurred, so callers must check for
		// null.
		return data;
	}

	public static ZipFile settingPassword(ZipFile file) throws ZipException {
		if (file.isEncrypted()) {
			file.setPassword("<zip-password>");
		}
		return file;
	}

	/*
	 * [API method for up package] [Checking the SDcard status] [True : WRITE &
	 * READ , return true] [False : Cannot read / write, return false]
	 */

	public static boolean checkSDCard() {
		boolean isWritable;
		String state = Environment.getExternalStorageState();

		// Only an ejected or removed card counts as unusable; other states such as read-only or
		// unmounted still return true.
		if (state.equals("eject")
				|| state.equals(Environment.MEDIA_REMOVED)) {
			isWritable = false;
		} else {
			isWritable = true;
		}
		return isWritable;
	}

	// filter the file list of dummy folder if SD Card is not present
	private static File[] filterFileinSDCard(File[] files) {
		String state = Environment.getExternalStorageState();
		if (state.equals("eject")
				|| state.equals(Environment.MEDIA_REMOVED)) {
			// With the card ejected or removed no folder can be read, so no book is listed.
			files = new File[0];
			return files;
		} else {
			// A folder that does not exist (yet) lists as null and holds no books.
			if (files == null)
				return new File[0];
			// add to file arraylist to make it array size to be resized
			ArrayList<File> tempfiles = new ArrayList<File>();
			for (int i = 0; i < files.length; i++) {
				// add the folder if it is animated book and the toggle of
				// animated book is true
				File check_customizationxml = new File(files[i].toString()
						+ "/" + "Customization.xml");
				// Animated books (folders holding Customization.xml) are added first, then static
				// books in a second pass; a folder matching both tests is added twice.
				if ((i < files.length && GeneralSetting.showAnimationBook)){
					if (files[i].isDirectory()&& check_customizationxml.exists())
						tempfiles.add(files[i]);
				}
			}

			for (int i = 0; i < files.length; i++) {
				// add the folder if it is static book and the toggle of static
				// book is true
				File check_plist = new File(files[i].toString() + "/"
						+ files[i].getName() + "_Manifest.plist");

				if ((i < files.length && GeneralSetting.showStaticBook)){
					if (files[i].isDirectory() && check_plist.exists())
						tempfiles.add(files[i]);
				}
			}

			// The merged list is copied to an array only to be rebuilt below in sorted order.
			File[] tempfilelist = tempfiles.toArray(new File[tempfiles.size()]);
			
			ArrayList<CustomFileList> myFileList = new ArrayList<CustomFileList>();
			for (int i = 0; i < tempfilelist.length; i++) {
				CustomFileList temp = new CustomFileList();
				// "kk" is the 1-24 hour field, so midnight formats as 24 rather than 00.
				SimpleDateFormat lastModified = new SimpleDateFormat(
						"yyyy-MM-dd kk:mm:ss");

				temp.path = tempfilelist[i].getAbsolutePath();
				temp.time = lastModified.format(tempfilelist[i].lastModified());

				myFileList.add(temp);
			}
			// Ordering is decided by CustomFileComparator over the formatted time strings; the
			// pattern puts the largest unit first, so string order matches time order when the
			// comparator compares them as text.
			Collections.sort(myFileList, new CustomFileComparator());
			File[] filelist = new File[myFileList.size()];
			for (int i = 0; i < myFileList.size(); i++) {
				filelist[i] = new File(myFileList.get(i).path);
			}

			return filelist;
		}
	}

}
