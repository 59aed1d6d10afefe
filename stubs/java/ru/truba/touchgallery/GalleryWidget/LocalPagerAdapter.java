/*
 * Stand-in for the touchgallery library's LocalPagerAdapter (ru.truba.touchgallery, not served
 * by any repository): one page per image file path. Encrypted pages are not decoded here; they
 * stay blank.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class LocalPagerAdapter extends PagerAdapter {

	public boolean encrypted;

	private final Context context;
	private final String[] paths;

	public LocalPagerAdapter(Context context, String[] paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return paths.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PageImageView view = new PageImageView(context);
		if (!encrypted)
			view.setImageBitmap(BitmapFactory.decodeFile(paths[position]));
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = (PageImageView) object;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
