/*
 * Stand-in for the VelmeLio e-book renderer's reader activity (org.velmelio); the renderer is
 * not rebuilt. It renders nothing and only shows which book it was asked to open.
 */
package org.velmelio;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class VelmeLio extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("e-book: " + getIntent().getStringExtra("book_path") + "\npackage: " + getIntent().getStringExtra("book_package_name"));
		setContentView(text);
	}
}
