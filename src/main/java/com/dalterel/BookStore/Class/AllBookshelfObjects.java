/*
 * Pairs two lists of shelf entries, one for books and one for downloads, and reports their sizes
 * separately or summed.
 */
package com.dalterel.BookStore.Class;

import java.util.ArrayList;

public class AllBookshelfObjects {
	private ArrayList<BookShelfInfo> bookObjectArrayList;
	private ArrayList<BookShelfInfo> downloadObjectArrayList;
	
	/**
	 * Stores the given list references as they are, so later changes made through the caller's
	 * lists show up here too.
	 */
	public AllBookshelfObjects(ArrayList<BookShelfInfo> pbookObjectArrayList,ArrayList<BookShelfInfo> pdownloadObjectArrayList){
		this.bookObjectArrayList = pbookObjectArrayList;
		this.downloadObjectArrayList = pdownloadObjectArrayList;
	}
	
	public ArrayList<BookShelfInfo> getBookObjectArrayList(){
		return this.bookObjectArrayList;
	}
	
	public ArrayList<BookShelfInfo> getDownloadObjectArrayList(){
		return  this.downloadObjectArrayList;
	}
	
	public void setBookObjectArrayList(ArrayList<BookShelfInfo> pbookObjectArrayList){
		this.bookObjectArrayList = pbookObjectArrayList;
	}
	
	public void setDownloadObjectArrayList(ArrayList<BookShelfInfo> pdownloadObjectArrayList){
		this.downloadObjectArrayList = pdownloadObjectArrayList;
	}
	
	/**
	 * The size getters throw NullPointerException when the list they read is null.
	 */
	public int getBookObjectSize(){
		return this.bookObjectArrayList.size();
	}
	
	public int getDownloadObjectSize(){
		return this.downloadObjectArrayList.size();
	}
	
	/**
	 * For 3 books and 2 downloads this returns 5.
	 */
	public int getAllObjectsSize(){
		return this.bookObjectArrayList.size() + this.downloadObjectArrayList.size();
	}

	/**
	 * Builds a new holder over the same two list objects rather than copies. Adding to a list
	 * through the clone also changes the source's list.
	 */
	public static AllBookshelfObjects clone(AllBookshelfObjects mAllBookshelfObjects){
		return new AllBookshelfObjects(mAllBookshelfObjects.getBookObjectArrayList(), mAllBookshelfObjects.getDownloadObjectArrayList());
	}
	
	public static AllBookshelfObjects newInstance(ArrayList<BookShelfInfo> bookObjectArrayList, ArrayList<BookShelfInfo> downloadObjectArrayList){
		return new AllBookshelfObjects(bookObjectArrayList,downloadObjectArrayList);
	}
	
	
}
