/*
 * The first test drives the reader through ReaderDriver: it opens a book, picks the news item from
 * the menu, waits for the news screen to load, checks the rows and follows one row's link.
 * ReaderDriver keeps that link in its external list because the intent names no component. The
 * second test runs the app's xmlHandler over a small RSS string with a SAX reader and checks that
 * the descriptions come out whole, in item order.
 */
package com.dalterel.InnoBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.elletec.www.AppDriver;
import com.elletec.www.R;
import com.fenrovio.rss.xmlHandler;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class RssTest {

	@Test
	public void newsScreenListsTheNewsAndBookFeeds() throws Exception {
		// The constructor starts the book server if its port is free, makes the shelf folder and
		// builds the host activity that later opens the book.
		ReaderDriver d = new ReaderDriver();
		// Downloads and unpacks the book, opens it through OPDSFunction.openBook, then taps past
		// the cover splash if one shows.
		d.open("com.dalterel.book.luna");
		shadowOf(d.top()).clickMenuItem(R.id.menu_news);
		d.run(200);
		// The run above lets ReaderDriver.step start the screen that the menu item asked for; this
		// cast throws if that screen is not RSS.
		RSS rss = (RSS) d.top();
		// Polls at most 100 times for 100 ms each, about 10 s; if the loading view stays visible,
		// nothing fails here and the asserts below report it.
		for (int i = 0; i < 100 && rss.findViewById(R.id.loading).getVisibility() == View.VISIBLE; i++)
			d.run(100);
		List<String> texts = AppDriver.texts(rss.findViewById(R.id.layout));
		assertTrue(texts.toString(), texts.containsAll(List.of("News", "Mira Sol\nNew: Planets Around Us\nUS$2.99",
				"Tom Reed\nNew: Dancing Shapes\nFree", "Ada Green\nHappy Frog")));
		// The rating count is not fixed, so only its form is checked.
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("\\d+ Ratings")));
		// a tap on a news row opens its link
		((LinearLayout) rss.findViewById(R.id.layout)).getChildAt(2).performClick();
		// The row's intent has no component, so step puts it in external instead of starting it;
		// the newest entry is last.
		d.run(100);
		Intent view = d.external.get(d.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString(), view.getDataString().endsWith("restore_id=com.dalterel.book.planets"));
	}

	@Test
	public void descriptionArrivingInPiecesIsKeptWhole() throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		XMLReader xr = spf.newSAXParser().getXMLReader();
		xmlHandler feed = new xmlHandler();
		xr.setContentHandler(feed);
		// The entity sits inside the text, and a SAX parser may hand such text to characters() in
		// several pieces that the handler has to join.
		xr.parse(new InputSource(new StringReader("<rss><channel><item><title>A</title><description>Sun &amp; Moon</description></item>"
				+ "<item><title>B</title><description>Stars</description></item></channel></rss>")));
		assertEquals(List.of("Sun & Moon", "Stars"), feed.getParsedData().description);
	}
}
