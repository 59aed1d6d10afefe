/*
 * A search view whose close button empties the query text, drops focus, then calls
 * updateViewsVisibility(true).
 */
package com.dalterel.InnoCustomView;

import android.content.Context;

import com.actionbarsherlock.widget.SearchView;

public class InnoShelfSearchView extends SearchView {

	public InnoShelfSearchView(Context context) {
		super(context);
	}

	@Override
	protected void onCloseClicked() {
		//reset and focus quit
		mQueryTextView.setText("");
		clearFocus();
		updateViewsVisibility(true);
	}

}
