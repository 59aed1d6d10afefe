/*
 * Holds static display settings for the bookshelf, book detail, cover, storefront, category and
 * grid views; final booleans toggle visible elements while non-final numbers set sizes, ratios and
 * column and row counts.
 */
package com.dalterel.InnoSetting;

public class ViewSetting {

	//bookshelf
	public static final boolean bookshelfGridIsCustomBackground  		 	= true;
	public static final boolean bookshelfListCustomStyleProgressBar 	= true;
	
	//book detail
	public static final boolean bookDetailIsShowFileSize 					= false;
	
	//book cover setting
	public static final boolean IsShowBookCoverDropShadow 					= true;
	/**
	 * Width and height are floats so the division below keeps its fraction; as ints, 1024/768
	 * would truncate to 1.
	 */
	public static float bookScaleWidth 										= 1024;
	public static float bookScaleHeight 									= 768;
	/**
	 * Computed once at class initialization as 1024/768, about 1.333; later changes to width or
	 * height do not update it.
	 */
	public static float bookScale 											= bookScaleWidth/bookScaleHeight;
	public static float bookScaleWeb 										= 1.5f;
	
	//store front
	public static int numOfColumnInStore 			= 3;
	public static int numOfColumnInCategory 		= 2;
	public static int numOfColumnInSearch 			= 3;
	public static int numberOfRowsInStore 			= 5;
	public static int numberOfRowsInCategory 		= 3;
	public static int numberOfRowsInSearch 			= 10;
	public static int smallBannerOrientation		= 2;
	
	public static final boolean storeFrontIsShowAuthor 		= true;
	public static final boolean storeFrontIsShowTitle 		= true;
	public static final boolean storeFrontIsShowNewRibbon 	= true;
	public static final boolean storeFrontIsShowAgeGroup 	= true;
	public static final boolean storeFrontIsShowReadCount 	= true;
	public static final boolean storeFrontIsShowSmallRatingBar = true;
	
	//category
	public static float categoryImgRatio = 0.5467625899f;
	
	//book grid view
	public static int bookGridView = 6;
	
}
