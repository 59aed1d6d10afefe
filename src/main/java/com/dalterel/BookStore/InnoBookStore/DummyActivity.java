/*
 * Shows dummy_layout and finishes in onCreate, so the activity closes as soon as it opens.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.app.Activity;
import android.os.Bundle;

import com.elletec.www.R;

public class DummyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dummy_layout);
		finish();
	}

}
