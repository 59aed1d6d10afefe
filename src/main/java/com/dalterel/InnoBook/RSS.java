/*
 * Fetches a news feed and a book feed on a background thread and fills the R.id.layout container
 * with a tappable row per entry. onCreate reads both feed addresses from string resources, sets
 * the content view and starts the thread. The thread parses each feed with SAX, downloads every
 * row icon over HTTP, and hands each header and row to the UI thread with View.post, so they
 * appear in posting order. The R.id.loading text is hidden on success, or replaced by an error
 * message if any step throws.
 */
package com.dalterel.InnoBook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenrovio.rss.ParsedxmlDataSet;
import com.fenrovio.rss.xmlHandler;
import com.elletec.www.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RSS extends Activity {

	/**
	 * Parsed news feed and parsed book feed; written only by the background thread, then read by
	 * the posted runnables and the row click listeners.
	 */
	ParsedxmlDataSet myParsedDataSet, myParsedDataSetB;
	/**
	 * Feed addresses, loaded from string resources in onCreate before the thread starts, so the
	 * thread always sees them set.
	 */
	String newsurl, bookurl;
	/**
	 * Set by the catch block so the code after it leaves the loading text in place, still showing
	 * the error message.
	 */
	boolean error = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newsurl = getString(R.string.newsurl);
		bookurl = getString(R.string.bookurl);
		setContentView(R.layout.rss);
		// All network access and parsing run here rather than on the main thread; every change to
		// the visible layout is deferred with post so it executes on the UI thread.
		Thread t = new Thread() {

			public void run() {
				try {

					URL url = null;

					// Namespace awareness is turned on before the parser is created; one reader
					// and one handler are then reused for both feeds, news first.
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);

					url = new URL(newsurl);

					SAXParser sp = spf.newSAXParser();

					XMLReader xr = sp.getXMLReader();

					xmlHandler myXMLHandler = new xmlHandler();

					xr.setContentHandler(myXMLHandler);

					try (InputStream news = url.openStream()) {
						xr.parse(new InputSource(news));
					}

					// The news result is read from the handler before the same reader and handler
					// parse the book feed.
					myParsedDataSet = myXMLHandler.getParsedData();

					url = new URL(bookurl);

					try (InputStream books = url.openStream()) {
						xr.parse(new InputSource(books));
					}
					myParsedDataSetB = myXMLHandler.getParsedData();

					// Header block: a full-width, horizontally centred label with larger text; its
					// text is set and it is attached inside the posted runnable.
					LinearLayout ll = (LinearLayout) RSS.this
							.findViewById(R.id.layout);
					LinearLayout.LayoutParams llma = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					llma.gravity = Gravity.CENTER_HORIZONTAL;
					final TextView title = new TextView(RSS.this);
					title.setPadding(5, 15, 5, 15);
					title.setTextSize(25);
					title.setTextColor(Color.WHITE);
					title.setBackgroundColor(Color.rgb(173, 180, 160));

					title.setGravity(Gravity.CENTER_HORIZONTAL);
					ll.post(new Runnable() {
						@Override
						public void run() {
							title.setText(R.string.BookList);
							((LinearLayout) RSS.this.findViewById(R.id.layout))
									.addView(title, llma);
						}
					});

					// Smaller section label posted right after the header, so it lands directly
					// below it, because posted runnables run in the order they were posted.
					LinearLayout ll2 = (LinearLayout) RSS.this
							.findViewById(R.id.layout);
					LinearLayout.LayoutParams llma2 = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					final TextView separator = new TextView(RSS.this);
					separator.setPadding(5, 5, 5, 5);
					separator.setTextSize(20);
					separator.setTextColor(Color.WHITE);
					separator.setBackgroundColor(Color.rgb(173, 184, 192));
					ll2.post(new Runnable() {
						@Override
						public void run() {
							separator.setText(R.string.News);
							((LinearLayout) RSS.this.findViewById(R.id.layout))
									.addView(separator, llma2);
						}
					});

					// One row per news item, for indexes 0 to no_of_item minus 1; if a parsed list
					// holds fewer entries than no_of_item, get throws and the catch below reports
					// the error, leaving rows already posted on screen.
					for (int i = 0; i < myParsedDataSet.no_of_item; i++) {
						// Copy of the loop index that the click listener and the runnable can
						// capture, since they need a final value.
						final int item = i;
						LinearLayout layout = (LinearLayout) RSS.this
								.findViewById(R.id.layout);
						LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						LinearLayout.LayoutParams gravityma = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT);
						LinearLayout.LayoutParams llma3 = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						LinearLayout.LayoutParams imgma = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.FILL_PARENT);
						imgma.gravity = Gravity.CENTER_VERTICAL;
						gravityma.gravity = Gravity.CENTER_HORIZONTAL;
						final LinearLayout li = new LinearLayout(RSS.this);
						li.setOrientation(LinearLayout.HORIZONTAL);
						// Stripes rows by index: even items (0, 2, ...) get the darker grey
						// 151,152,155 and odd ones the lighter 172,173,175.
						if (item % 2 == 0) {
							li.setBackgroundColor(Color.rgb(151, 152, 155));
						} else {
							li.setBackgroundColor(Color.rgb(172, 173, 175));
						}
						final TextView tv = new TextView(RSS.this);
						final ImageView iv = new ImageView(RSS.this);
						tv.setPadding(5, 5, 5, 5);
						tv.setTextSize(16);
						tv.setTextColor(Color.BLACK);

						iv.setPadding(5, 5, 5, 5);
						iv.setAdjustViewBounds(true);
						// With adjusted view bounds the icon keeps its aspect ratio while being
						// capped at 200 pixels wide.
						iv.setMaxWidth(200);

						// The icon is downloaded and decoded on this thread before the row is
						// posted, so each row waits for its image; a failed download throws into
						// the catch block.
						final URL iconUrl = new URL(
								myParsedDataSet.Icon.get(item));
						HttpURLConnection iconConnection = (HttpURLConnection) iconUrl
								.openConnection();
						InputStream iconStream = iconConnection.getInputStream();
						final Bitmap iconBitmap = BitmapFactory
								.decodeStream(iconStream);
						iconStream.close();

						iv.setImageBitmap(iconBitmap);
						li.addView(iv, imgma);

						tv.setAutoLinkMask(Linkify.WEB_URLS);
						// Tapping anywhere on the row opens the item's link through an ACTION_VIEW
						// intent, letting the system pick the app that handles that URI.
						li.setOnClickListener(new View.OnClickListener() {

							public void onClick(View arg0) {

								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);

								intent.setData(Uri
										.parse(myParsedDataSet.link.get(item)));
								startActivity(intent);

							}
						});
						// The icon was added to li first, so it sits left of the text, which shows
						// author, title and price on three lines.
						layout.post(new Runnable() {
							@Override
							public void run() {

								tv.setText(myParsedDataSet.Author.get(item)
										+ "\n" + myParsedDataSet.title.get(item)
										+ "\n" + myParsedDataSet.Price.get(item));
								li.addView(tv, textParams);
								((LinearLayout) RSS.this
										.findViewById(R.id.layout)).addView(li,
										llma3);
							}
						});
					}

					// Book section label, posted after every news row so it appears below the news
					// list.
					LinearLayout ll1 = (LinearLayout) RSS.this
							.findViewById(R.id.layout);
					LinearLayout.LayoutParams llma1 = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					final TextView title1 = new TextView(RSS.this);
					title1.setPadding(5, 5, 5, 5);
					title1.setTextSize(20);
					title1.setTextColor(Color.WHITE);
					title1.setBackgroundColor(Color.rgb(173, 184, 192));

					ll1.post(new Runnable() {
						@Override
						public void run() {
							title1.setText(R.string.BookList);
							((LinearLayout) RSS.this.findViewById(R.id.layout))
									.addView(title1, llma1);
						}
					});
					// Counts the book rows actually shown across both loops below, so the striping
					// carries on without a break from the Android list into the rest.
					int j = 0;

					// First pass shows only books whose SupportAndroid value is exactly "Yes"
					// (case-sensitive); the second pass shows the remaining ones, so all Android
					// books come first.
					for (int i = 0; i < myParsedDataSetB.no_of_item; i++) {
						final int item = i;
						if (myParsedDataSetB.SupportAndroid.get(i).equals("Yes")) {
							j = j + 1;
							LinearLayout layout = (LinearLayout) RSS.this
									.findViewById(R.id.layout);
							LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							LinearLayout.LayoutParams lltxtma = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							LinearLayout.LayoutParams gravityma = new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT);
							LinearLayout.LayoutParams llma3 = new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT);
							LinearLayout.LayoutParams imgma = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.FILL_PARENT);
							imgma.gravity = Gravity.CENTER_VERTICAL;
							// Weight 1 makes the text column take the width left between the cover
							// on the left and the two platform badges on the right.
							textParams.weight = 1;
							gravityma.gravity = Gravity.CENTER_HORIZONTAL;
							final LinearLayout li = new LinearLayout(RSS.this);
							LinearLayout li2 = new LinearLayout(RSS.this);
							LinearLayout li3 = new LinearLayout(RSS.this);
							li.setOrientation(LinearLayout.HORIZONTAL);
							li2.setOrientation(LinearLayout.VERTICAL);
							li3.setOrientation(LinearLayout.HORIZONTAL);

							// Stripes by shown-row count rather than index: with books A (Yes), B
							// (No), C (Yes), A gets j=1 and the darker grey, C gets j=2 and the
							// lighter, then B in the second pass gets j=3 and the darker again.
							if (j % 2 == 1) {
								li.setBackgroundColor(Color.rgb(151, 152, 155));
							} else {
								li.setBackgroundColor(Color.rgb(172, 173, 175));
							}

							final TextView tv = new TextView(RSS.this);
							final ImageView iv = new ImageView(RSS.this);
							tv.setPadding(5, 5, 5, 5);
							tv.setTextSize(16);
							tv.setTextColor(Color.BLACK);
							iv.setPadding(5, 5, 5, 5);
							final TextView tv2 = new TextView(RSS.this);

							tv2.setPadding(5, 0, 5, 5);
							tv2.setTextSize(12);
							tv2.setTextColor(Color.BLACK);

							final URL iconUrl = new URL(
									myParsedDataSetB.Icon.get(i));
							HttpURLConnection iconConnection = (HttpURLConnection) iconUrl
									.openConnection();
							InputStream iconStream = iconConnection.getInputStream();
							final Bitmap iconBitmap = BitmapFactory
									.decodeStream(iconStream);
							iconStream.close();
							iv.setImageBitmap(iconBitmap);

							tv.setAutoLinkMask(Linkify.WEB_URLS);
							li.setOnClickListener(new View.OnClickListener() {

								public void onClick(View arg0) {

									Intent intent = new Intent();
									intent.setAction(android.content.Intent.ACTION_VIEW);

									intent.setData(Uri
											.parse(myParsedDataSetB.link
													.get(item)));
									startActivity(intent);

								}
							});

							// Fixed 100-pixel-wide slot for the small five-star bar, placed beside
							// the rating count in li3.
							LinearLayout.LayoutParams ratingLparam = new LinearLayout.LayoutParams(
									100, LayoutParams.WRAP_CONTENT);
							ratingLparam.gravity = Gravity.FILL_HORIZONTAL;

							final RatingBar ratingBar = new RatingBar(RSS.this,
									null, android.R.attr.ratingBarStyleSmall);
							ratingBar.setPadding(5, 0, 5, 5);
							ratingBar.setNumStars(5);

							final ImageView androidIcon = new ImageView(RSS.this);
							final ImageView iosIcon = new ImageView(RSS.this);
							// Always true in this pass, since only Android books reach here, so
							// each row shows the Android badge; a row without iOS support keeps an
							// empty iosIcon that still takes a slot.
							if (myParsedDataSetB.SupportAndroid.get(item)
									.equals("Yes")) {
								androidIcon.setPadding(5, 5, 5, 5);

								androidIcon.setImageDrawable(getResources()
										.getDrawable(R.drawable.forandroid));

							}
							if (myParsedDataSetB.SupportiOS.get(item).equals(
									"Yes")) {
								iosIcon.setPadding(5, 5, 5, 5);

								iosIcon.setImageDrawable(getResources().getDrawable(
										R.drawable.forios));

							}
							// Builds the row on the UI thread: li holds cover, text column, then
							// both badges; the text column li2 stacks author and title over li3,
							// which pairs the rating bar with the ratings count.
							layout.post(new Runnable() {
								@Override
								public void run() {
									tv.setText(myParsedDataSetB.Author.get(item)
											+ "\n"
											+ myParsedDataSetB.title.get(item));
									// The rating text is parsed to a float when this runnable
									// runs, and the bar shows it on the five-star scale.
									ratingBar.setRating(Float
											.parseFloat(myParsedDataSetB.Rating
													.get(item)));
									tv2.setText(myParsedDataSetB.NumRatings
											.get(item) + " Ratings");
									li3.addView(ratingBar, ratingLparam);
									li3.addView(tv2, lltxtma);
									li2.addView(tv, lltxtma);
									li2.addView(li3, lltxtma);
									li.addView(iv, imgma);
									li.addView(li2, textParams);
									li.addView(androidIcon, imgma);
									li.addView(iosIcon, imgma);
									((LinearLayout) RSS.this
											.findViewById(R.id.layout))
											.addView(li, llma3);
								}
							});
						}
					}

					// books without Android support are listed after the Android ones
					for (int i = 0; i < myParsedDataSetB.no_of_item; i++) {
						final int item = i;
						// Complement of the first pass's test, so each book appears once: any
						// value other than exactly "Yes" lands here, and j keeps counting from the
						// first pass.
						if (!myParsedDataSetB.SupportAndroid.get(i).equals("Yes")) {
							j = j + 1;
							LinearLayout layout = (LinearLayout) RSS.this
									.findViewById(R.id.layout);
							LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							LinearLayout.LayoutParams lltxtma = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							LinearLayout.LayoutParams gravityma = new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT);
							LinearLayout.LayoutParams llma3 = new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT);
							LinearLayout.LayoutParams imgma = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.FILL_PARENT);
							imgma.gravity = Gravity.CENTER_VERTICAL;
							textParams.weight = 1;
							gravityma.gravity = Gravity.CENTER_HORIZONTAL;
							final LinearLayout li = new LinearLayout(RSS.this);
							LinearLayout li2 = new LinearLayout(RSS.this);
							LinearLayout li3 = new LinearLayout(RSS.this);
							li.setOrientation(LinearLayout.HORIZONTAL);
							li2.setOrientation(LinearLayout.VERTICAL);
							li3.setOrientation(LinearLayout.HORIZONTAL);

							if (j % 2 == 1) {
								li.setBackgroundColor(Color.rgb(151, 152, 155));
							} else {
								li.setBackgroundColor(Color.rgb(172, 173, 175));
							}

							final TextView tv = new TextView(RSS.this);
							final ImageView iv = new ImageView(RSS.this);
							tv.setPadding(5, 5, 5, 5);
							tv.setTextSize(16);
							tv.setTextColor(Color.BLACK);
							iv.setPadding(5, 5, 5, 5);
							final TextView tv2 = new TextView(RSS.this);

							tv2.setPadding(5, 0, 5, 5);
							tv2.setTextSize(12);
							tv2.setTextColor(Color.BLACK);

							final URL iconUrl = new URL(
									myParsedDataSetB.Icon.get(i));
							HttpURLConnection iconConnection = (HttpURLConnection) iconUrl
									.openConnection();
							InputStream iconStream = iconConnection.getInputStream();
							final Bitmap iconBitmap = BitmapFactory
									.decodeStream(iconStream);
							iconStream.close();
							iv.setImageBitmap(iconBitmap);

							tv.setAutoLinkMask(Linkify.WEB_URLS);
							li.setOnClickListener(new View.OnClickListener() {

								public void onClick(View arg0) {

									Intent intent = new Intent();
									intent.setAction(android.content.Intent.ACTION_VIEW);

									intent.setData(Uri
											.parse(myParsedDataSetB.link
													.get(item)));
									startActivity(intent);

								}
							});

							LinearLayout.LayoutParams ratingLparam = new LinearLayout.LayoutParams(
									100, LayoutParams.WRAP_CONTENT);
							ratingLparam.gravity = Gravity.FILL_HORIZONTAL;

							final RatingBar ratingBar = new RatingBar(RSS.this,
									null, android.R.attr.ratingBarStyleSmall);
							ratingBar.setPadding(5, 0, 5, 5);
							ratingBar.setNumStars(5);

							final ImageView androidIcon = new ImageView(RSS.this);
							final ImageView iosIcon = new ImageView(RSS.this);
							// Never true in this pass, so androidIcon stays an ImageView with no
							// image and no padding.
							if (myParsedDataSetB.SupportAndroid.get(item)
									.equals("Yes")) {
								androidIcon.setPadding(5, 5, 5, 5);

								androidIcon.setImageDrawable(getResources()
										.getDrawable(R.drawable.forandroid));

							}
							if (myParsedDataSetB.SupportiOS.get(item).equals(
									"Yes")) {
								iosIcon.setPadding(5, 5, 5, 5);

								iosIcon.setImageDrawable(getResources().getDrawable(
										R.drawable.forios));

							}
							layout.post(new Runnable() {
								@Override
								public void run() {
									tv.setText(myParsedDataSetB.Author.get(item)
											+ "\n"
											+ myParsedDataSetB.title.get(item));
									ratingBar.setRating(Float
											.parseFloat(myParsedDataSetB.Rating
													.get(item)));
									tv2.setText(myParsedDataSetB.NumRatings
											.get(item) + " Ratings");
									li3.addView(ratingBar, ratingLparam);
									li3.addView(tv2, lltxtma);
									li2.addView(tv, lltxtma);
									li2.addView(li3, lltxtma);
									li.addView(iv, imgma);
									li.addView(li2, textParams);
									li.addView(androidIcon, imgma);
									li.addView(iosIcon, imgma);
									((LinearLayout) RSS.this
											.findViewById(R.id.layout))
											.addView(li, llma3);
								}
							});
						}
					}
				}

				catch (Exception e) {
					// Any exception from parsing, downloads or list lookups stops the whole build
					// here; rows already posted stay visible and the loading text is replaced.
					final TextView loading =(TextView) RSS.this.findViewById(R.id.loading);
					error = true;
					loading.post(new Runnable() {
						@Override
						public void run() {
							((TextView) RSS.this.findViewById(R.id.loading)).setText("No internet connection");
						}
					});
				}
				// Reached after the try completes or after the catch; only a run without errors
				// hides the loading text, and GONE also removes its space from the layout.
				if(error==false){
					final TextView loading =(TextView) RSS.this.findViewById(R.id.loading);
					loading.post(new Runnable() {
						@Override
						public void run() {
							((TextView) RSS.this.findViewById(R.id.loading)).setVisibility(View.GONE);
						}
					});
				}
				
			}
		};
		t.start();

	}
	/**
	 * Finishes the activity, then calls trandummy.overridePendingTransition with the zoom enter
	 * and exit animations, the same ones the splash screen uses when it closes on a tap.
	 */
	public void onBackPressed() {
		  finish();
		 trandummy.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
		  return;
		 
		}
}
