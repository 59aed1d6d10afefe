/*
 * A search view whose close button empties the query text, drops focus, then shows the collapsed
 * view (setIconified(true) collapses once the query is empty).
 */
package com.dalterel.InnoCustomView;

import android.content.Context;
import android.view.View;

import com.actionbarsherlock.widget.SearchView;

public class InnoShelfSearchView extends SearchView {

	public InnoShelfSearchView(Context context) {
		super(context);
		findViewById(com.actionbarsherlock.R.id.abs__search_close_btn).setOnClickListener(new OnClickListener() { public void onClick(View v) { onCloseClicked(); } });
	}

	protected void onCloseClicked() {
		//reset and focus quit
		setQuery("", false);
		clearFocus();
		setIconified(true);
	}

}
