/*
 * Draws repeating shelf bands behind the grid's children, set up on the first draw and then
 * scrolled with the items. The first dispatchDraw picks a long or short nine-patch and 6 or 3
 * columns from a shared screen-size value, the orientation and a forced-landscape setting. It then
 * renders the nine-patch to a bitmap as wide as the view and caches the view size. Every draw
 * tiles that bitmap from the first child's top down to the cached height, then draws the children
 * over it.
 */
package com.dalterel.InnoCustomView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;

import com.dalterel.BookStore.InnoBookStore.StoreTabsPagerActivity;
import com.dalterel.InnoSetting.GeneralSetting;
import com.elletec.www.R;

public class InnoShelfGridView extends GridView {
	Context mContext;

	public InnoShelfGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	Bitmap shelfBitmap = null;
	private Bitmap background1;
	int background1Width;
	int background1Height;
	private Bitmap background2;
	int width;
	int height;
	/**
	 * Guards the one-time setup; width and height are captured then and not read again on later
	 * draws.
	 */
	boolean inited = false;

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int top = 0;
		// Row of the first visible item with three columns, redone below with six for the wide
		// layout; e.g. position 7 gives row 2, or row 1 with six.
		int row = getFirstVisiblePosition() / 3;
		if (getChildCount() > 0) {
			View firstItem = getChildAt(0);
			top = firstItem.getTop();
		}
		if (StoreTabsPagerActivity.screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE || GeneralSetting.forceLandscape)
			row = getFirstVisiblePosition() / 6;
		if (!inited) {
			inited = true;
			if (StoreTabsPagerActivity.screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE
					|| (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					|| GeneralSetting.forceLandscape) {
				shelfBitmap = getBookshelfNinepatch(R.drawable.bookshelf_shelf_long_nine, getWidth(),
						BitmapFactory.decodeResource(getResources(), R.drawable.bookshelf_shelf_long_nine).getHeight(),
						mContext);
				int gridWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
						mContext.getResources().getDisplayMetrics());
				setColumnWidth(gridWidth);
				setNumColumns(6);
			} else {
				shelfBitmap = getBookshelfNinepatch(R.drawable.bookshelf_shelf_short_nine, getWidth(),
						BitmapFactory.decodeResource(getResources(), R.drawable.bookshelf_shelf_short_nine).getHeight(),
						mContext);
				setNumColumns(3);
			}
			if (shelfBitmap != null) {
				background1 = shelfBitmap;
				background2 = shelfBitmap;
			}
			// Stretched to the view's width at its own height, so the inner x loops draw a single
			// tile per band.
			background1 = Bitmap.createScaledBitmap(background1, getWidth(), background1.getHeight(), false);
			background2 = Bitmap.createScaledBitmap(background2, getWidth(), background2.getHeight(), false);
			background1Width = background1.getWidth();
			background1Height = background1.getHeight();
			width = getWidth();
			height = getHeight();
		}
		// y starts at the first child's top, zero or negative once scrolled, so the bands move
		// with the items; each band is one shelf bitmap tall.
		for (int i = 0, y = top; y < height; y += background1Height, i++) {
			// Parity of the first visible row and of the band index i chooses background1 or
			// background2, which setup assigns from the same shelf bitmap.
			if (row % 2 == 0) {
				if (i % 2 == 0) {
					for (int x = 0; x < width; x += background1Width) {
						canvas.drawBitmap(background1, x, y, null);
					}
				} else {
					for (int x = 0; x < width; x += background1Width) {
						canvas.drawBitmap(background2, x, y, null);
					}
				}
			} else {
				if (i % 2 == 0) {
					for (int x = 0; x < width; x += background1Width) {
						canvas.drawBitmap(background2, x, y, null);
					}
				} else {
					for (int x = 0; x < width; x += background1Width) {
						canvas.drawBitmap(background1, x, y, null);
					}
				}
			}
		}
		// Children are drawn after the shelves so they appear on top.
		super.dispatchDraw(canvas);

	}

	/**
	 * Renders the nine-patch resource stretched to x by y pixels into a new ARGB_8888 bitmap; the
	 * chunk supplies the stretch regions, and an empty Rect serves as padding.
	 */
	public Bitmap getBookshelfNinepatch(int resource, int x, int y, Context mContext) {
		// The bitmap we want to use as the 9patch source.
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resource);

		final byte[] chunk = bitmap.getNinePatchChunk();
		final NinePatchDrawable np_drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
		np_drawable.setBounds(0, 0, x, y);
		// Create a bitmap to draw the np_drawable into
		Bitmap output_bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output_bitmap);
		// Draw the bitmap into the output_bitmap.
		np_drawable.draw(canvas);
		return output_bitmap;
	}
}
