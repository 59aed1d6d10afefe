package com.dalterel.BookStore.Helper;

import java.util.Comparator;

/**
 * Orders shelf folders by their time text, newest first, so a book that has just been
 * downloaded comes first on the shelf, right after the running downloads. The text puts the
 * largest unit first, so text order is time order.
 */
public class CustomFileComparator implements Comparator<CustomFileList> {

	@Override
	public int compare(CustomFileList lhs, CustomFileList rhs) {
		return rhs.time.compareTo(lhs.time);
	}
}
