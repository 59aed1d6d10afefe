/*
 * Holds the store's server request URLs as static strings, each built by appending query
 * parameters to one base link. The base link is made from a host name read from the app's string
 * resources when the class loads.
 */
package com.dalterel.Api;

import com.dalterel.BookStore.InnoBookStore.InnoStoreApplication;
import com.elletec.www.R;

public class Api {
	public static String deviceFilter = "";
	public static int defaultLanguage = 2;
	public static String ageAPI = "";
	public static String serverLanguage = "&book_language=zh-cn";
	public static final String serverAddress = "http://"+InnoStoreApplication.app.getString(R.string.serverAddress) + "/" ;
        		
	/**
	 * This captures serverLanguage and ageAPI as they are at class load. Assigning either field
	 * later does not change weblink or any URL built from it.
	 */
	public static final String weblink = serverAddress + "?feed=opds" + serverLanguage + ageAPI;
	public static final String SampleAPI = weblink + "&search=sample";
	public static final String navigationAPI = Api.weblink + "&cat_name=search_by_nav";
	/**
	 * This URL and several below end in an empty parameter such as "&id=", so a value appended
	 * directly becomes that parameter's value.
	 */
	public static final String downcountAPI = Api.weblink + "&api=download_count&id=";
	/**
	 * The xxx, yyy and zzz markers stay literal here; nothing in this class replaces them.
	 */
	public static String changeStarRatingAPI = Api.weblink + "&api=star_rate_renew&id=xxx&old_value=yyy&new_value=zzz";
	public static String addStarRatingAPI = Api.weblink + "&api=star_rate&id=xxx&value=yyy";
	public static String readCountAPI = Api.weblink + "&api=read_count&id=";
	public static String viewCountAPI = Api.weblink + "&api=view_count&id=";
	public static String searchAPI = weblink + "&search=term&value=";
	public static String faceBookLink = Api.weblink + "&api=like_facebook";
	public static String findingLinkByBookPackageId = Api.weblink + "&restore_id=";
	public static String checkUpdateVersionStatus = weblink + "&setting=all";
	

	/**
	 * A format pattern with one %s slot; it is not joined to weblink.
	 */
	public static String deviceFilterAPI = "&api_version=5&device_type=%s";
	

}
