package com.dalterel.BookStore.Helper;

import com.dalterel.BookStore.OPDS.OPDSEntry;

import java.util.Comparator;

/**
 * Orders the entries of a category feed by title, alphabetically and ignoring case (OPDSEntry
 * makes a missing title ""). The sort is stable, so equal titles keep the server's order.
 */
public class CategoryListComparator implements Comparator<OPDSEntry> {

	@Override
	public int compare(OPDSEntry lhs, OPDSEntry rhs) {
		return lhs.title.compareToIgnoreCase(rhs.title);
	}
}
