package com.dalterel.BookStore.Helper;

/**
 * A book folder on the shelf with its last-modified time as "yyyy-MM-dd kk:mm:ss"
 * (InnoStoreFunction), to be sorted with CustomFileComparator.
 */
public class CustomFileList {
	public String path;
	public String time;
}
