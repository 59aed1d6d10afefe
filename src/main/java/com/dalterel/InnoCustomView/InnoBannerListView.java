/*
 * A ListView that declines to intercept touches landing vertically inside the on-screen bounds of
 * an assigned head view, so those gestures reach the children; elsewhere, or while head is null,
 * interception works as usual.
 */
package com.dalterel.InnoCustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class InnoBannerListView extends ListView {

	/**
	 * Assigned by callers; while null the override never changes interception.
	 */
	public View head;

	public InnoBannerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFadingEdgeLength(0);
	}


	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(head != null) {
			int[] location = new int[2];
			head.getLocationOnScreen(location);
			// Raw Y and getLocationOnScreen both use screen coordinates; both bounds are
			// exclusive.
			if(ev.getRawY() > location[1] && ev.getRawY() < location[1] + head.getHeight()) {
				// in  the range of banner 
				return false;
			} else {
				return super.onInterceptTouchEvent(ev);
			}
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

}
