package com.dalterel.BookStore.Helper;

import com.dalterel.InnoBook.InnoBookmarkObject;

import java.util.Comparator;

/**
 * Orders bookmarks by their date text ("yyyy-MM-dd kk:mm:ss"), newest first. The text puts the
 * largest unit first, so text order is time order.
 */
public class BookBookTimeComparator implements Comparator<InnoBookmarkObject> {

	@Override
	public int compare(InnoBookmarkObject lhs, InnoBookmarkObject rhs) {
		return rhs.date.compareTo(lhs.date);
	}
}
