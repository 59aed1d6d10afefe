/*
 * Stand-in for the MuPDF renderer's viewer activity (com.artifex.mupdf); the renderer is not
 * rebuilt. It renders nothing and only shows which file and page it was asked to open.
 */
package com.artifex.mupdf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("PDF: " + getIntent().getData() + "\npage: " + getIntent().getIntExtra("pagenumber", 0));
		setContentView(text);
	}
}
