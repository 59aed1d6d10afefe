/*
 * Stand-in for the touchgallery library's page view (ru.truba.touchgallery, not served by any
 * repository). It shows the whole page without zoom, so it is always at both sides and has
 * nothing to pan.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.widget.ImageView;

public class PageImageView extends ImageView {

	public PageImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public boolean getOnLeftSide() {
		return true;
	}

	public boolean getOnRightSide() {
		return true;
	}

	public void toLeftSide() {
	}

	public void toRightSide() {
	}
}
