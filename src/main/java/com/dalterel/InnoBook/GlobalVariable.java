/*
 * Shared static book paths and links, all null until some code assigns them.
 */
package com.dalterel.InnoBook;

public class GlobalVariable {
	public static String bookPath = null;
	public static String bookPackageNameNow = null;
	public static String bookPathNow = null;
	public static String epubReaderLink = null;
	public static String epubLink = null;
}
