/*
 * Reports full fading-edge strength on both horizontal sides, so any horizontal fading edge on
 * this pager is drawn at maximum intensity whatever the scroll position.
 */
package com.dalterel.InnoCustomView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class InnoBannerFadingViewPager extends ViewPager {

	public InnoBannerFadingViewPager(Context context) {
		super(context);
	}

	public InnoBannerFadingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float getRightFadingEdgeStrength() {
		// A fixed 1 replaces the scroll-dependent strength the base view would compute.
		return 1;
	}

	@Override
	protected float getLeftFadingEdgeStrength() {
		return 1; 
	}
}
