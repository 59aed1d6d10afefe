/*
 * Stand-in for the touchgallery library's GalleryViewPager (ru.truba.touchgallery, not served by
 * any repository): a plain support-v4 ViewPager that remembers the page view shown now.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GalleryViewPager extends ViewPager {

	// The primary page's view; LocalPagerAdapter sets it.
	public PageImageView mCurrentView;

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
