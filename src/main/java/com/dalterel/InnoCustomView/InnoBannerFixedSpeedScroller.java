package com.dalterel.InnoCustomView;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller that ignores the duration it is asked for and always scrolls over a fixed, slower
 * time, so the store-front banner glides from page to page. StoreFrontFragment puts it into the
 * banner ViewPager's private mScroller field by reflection.
 */
public class InnoBannerFixedSpeedScroller extends Scroller {

	private static final int FIXED_DURATION = 1000;

	public InnoBannerFixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, FIXED_DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, FIXED_DURATION);
	}
}
