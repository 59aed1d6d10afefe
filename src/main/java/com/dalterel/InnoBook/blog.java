/*
 * Lists the posts of the blog feed named by R.string.blogurl. A background thread parses the Atom
 * feed with com.fenrovio.blog.xmlHandler; the feed title becomes the header and every entry a row
 * with its title, publishing time and the text of its content. A tap on a row opens the entry's
 * link in the browser. It uses the rss layout: rows go into the LinearLayout "layout", and
 * "loading" is hidden when done or shows "No internet connection" on any failure.
 */
package com.dalterel.InnoBook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovio.blog.ParsedxmlDataSet;
import com.fenrovio.blog.xmlHandler;
import com.elletec.www.R;

import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class blog extends Activity {

	ParsedxmlDataSet myParsedDataSet;
	String blogurl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		blogurl = getString(R.string.blogurl);
		setContentView(R.layout.rss);
		Thread t = new Thread() {

			public void run() {
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					// The handler matches on localName, which the parser fills only when it is
					// namespace aware (an Atom feed declares a default namespace).
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					xmlHandler myXMLHandler = new xmlHandler();
					xr.setContentHandler(myXMLHandler);
					xr.parse(new InputSource(new URL(blogurl).openStream()));
					myParsedDataSet = myXMLHandler.getParsedData();
				} catch (Exception e) {
					myParsedDataSet = null;
				}
				final TextView loading = (TextView) blog.this.findViewById(R.id.loading);
				loading.post(new Runnable() {
					@Override
					public void run() {
						if (myParsedDataSet == null) {
							loading.setText("No internet connection");
						} else {
							showPosts();
							loading.setVisibility(View.GONE);
						}
					}
				});
			}
		};
		t.start();
	}

	/**
	 * Runs on the UI thread. The data set keeps parallel lists that may differ in length (see
	 * xmlHandler), so each value is taken only where its list has that slot.
	 */
	void showPosts() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		LinearLayout.LayoutParams llma = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		TextView header = new TextView(this);
		header.setPadding(5, 15, 5, 15);
		header.setTextSize(25);
		header.setTextColor(Color.WHITE);
		header.setBackgroundColor(Color.rgb(173, 180, 160));
		header.setGravity(Gravity.CENTER_HORIZONTAL);
		header.setText(myParsedDataSet.toptitle != null ? myParsedDataSet.toptitle : "BLOG");
		layout.addView(header, llma);

		for (int i = 0; i < myParsedDataSet.no_of_item; i++) {
			final int item = i;
			LinearLayout li = new LinearLayout(this);
			li.setOrientation(LinearLayout.VERTICAL);
			li.setPadding(5, 5, 5, 5);
			if (item % 2 == 0) {
				li.setBackgroundColor(Color.rgb(151, 152, 155));
			} else {
				li.setBackgroundColor(Color.rgb(172, 173, 175));
			}

			TextView title = new TextView(this);
			title.setTextSize(18);
			title.setTextColor(Color.BLACK);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			title.setText(valueAt(myParsedDataSet.title, item));
			li.addView(title, llma);

			TextView time = new TextView(this);
			time.setTextSize(12);
			time.setTextColor(Color.DKGRAY);
			time.setText(valueAt(myParsedDataSet.time, item));
			li.addView(time, llma);

			TextView content = new TextView(this);
			content.setTextSize(14);
			content.setTextColor(Color.BLACK);
			content.setText(Html.fromHtml(valueAt(myParsedDataSet.content, item)));
			li.addView(content, llma);

			final String link = valueAt(myParsedDataSet.link, item);
			if (link.length() > 0) {
				li.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						startActivity(intent);
					}
				});
			}
			layout.addView(li, llma);
		}
	}

	static String valueAt(java.util.ArrayList<String> list, int i) {
		if (i < list.size() && list.get(i) != null) {
			return list.get(i);
		}
		return "";
	}

	public void onBackPressed() {
		finish();
		trandummy.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
	}
}
