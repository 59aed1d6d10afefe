/*
 * Shows a title and an HTML body taken from the Title and Explanation extras, using an empty
 * string for both when the intent carries no extras; the view's background and the title's
 * padding, size and colours are set in code.
 */
package com.dalterel.InnoMctest;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elletec.www.R;

public class mctestExplanation extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explanation);

		LinearLayout explanationLayout = (LinearLayout) findViewById(R.id.qlayout);
		explanationLayout.setBackgroundResource(R.drawable.my_border);

		TextView title = (TextView) findViewById(R.id.Title);
		title.setText(getIntent().getExtras() != null ? getIntent().getExtras().getString("Title") : "");
		title.setPadding(5, 15, 5, 15);
		title.setTextSize(18);
		title.setTextColor(Color.WHITE);
		title.setBackgroundColor(Color.rgb(173, 180, 160));
		String explanation = getIntent().getExtras() != null ? getIntent().getExtras().getString("Explanation") : "";
		WebView ExplanationView = (WebView) findViewById(R.id.Explanation);
		// With an empty base URL, asset references in the HTML must already be absolute, as mctest
		// makes them before sending.
		ExplanationView.loadDataWithBaseURL("", explanation, "text/html" , "utf-8", "");
	}
}
