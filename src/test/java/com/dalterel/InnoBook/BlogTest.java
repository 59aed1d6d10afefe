/*
 * Drives the reader from a book's contents menu into the blog screen and checks what that screen
 * renders from the feed, then checks the feed parser on its own. The first test opens the menu
 * item, waits until the loading view is hidden, reads the window's texts in order and taps a post
 * to capture the view intent it sends out. The second test passes a literal Atom document through
 * a namespace-aware SAX reader, with xmlHandler as the content handler, and reads back the titles
 * it collected.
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
import com.fenrovio.blog.xmlHandler;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class BlogTest {

	@Test
	public void contentsMenuOpensTheBlogPosts() throws Exception {
		ReaderDriver d = new ReaderDriver();
		d.open("com.dalterel.book.happyfrog");
		// the contents menu as the window builds it shows the blog item
		assertTrue(AppDriver.menu(d.top()).findItem(R.id.menu_eblog).isVisible());
		shadowOf(d.top()).clickMenuItem(R.id.menu_eblog);
		d.run(100);
		blog b = (blog) d.top();
		// The texts are read only after the loading view reaches GONE, so the assertions below see
		// the laid-out posts rather than the screen as it was while loading.
		d.runUntil(() -> b.findViewById(R.id.loading).getVisibility() == View.GONE);
		List<String> texts = AppDriver.texts(b.getWindow().getDecorView());
		// the feed title, then the newest post with its date and its whole text (the escaped markup
		// arrives in several pieces)
		assertEquals("Blog", texts.get(0));
		// Indices 1 and 2 hold the newest post's title and its date, which is kept as the raw
		// timestamp string.
		assertEquals(List.of("Planets Around Us", "2014-06-01T10:00:00Z"), texts.subList(1, 3));
		assertEquals("The Sun and its planets, in English and Chinese: an ePub book.\n\nMira Sol", texts.get(3).trim());
		LinearLayout posts = (LinearLayout) b.findViewById(R.id.layout);
		// The count is one leading child plus the ten posts, so index 1 in the tap below is the
		// first post.
		assertEquals(1 + 10, posts.getChildCount());
		posts.getChildAt(1).performClick();
		// The tap starts no screen inside the app; it hands a VIEW intent on, which the shadow
		// records as the next started activity.
		Intent open = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://localhost:8089/?feed=opds&restore_id=com.dalterel.book.planets", open.getDataString());
	}

	@Test
	public void titlesArrivingInPiecesAreKeptWhole() throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		XMLReader xr = spf.newSAXParser().getXMLReader();
		xmlHandler feed = new xmlHandler();
		xr.setContentHandler(feed);
		// SAX parsers may deliver character data in several calls around an entity such as &amp;,
		// so the handler has to join the pieces; a handler that kept only the last piece would
		// yield " Notes" or "& Notes" here.
		xr.parse(new InputSource(new StringReader("<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>News &amp; Notes</title>"
				+ "<entry><title>Sun &amp; Moon</title><content>Light</content></entry></feed>")));
		// toptitle is the feed-level title, while title is the list of entry titles, one per
		// entry.
		assertEquals("News & Notes", feed.getParsedData().toptitle);
		assertEquals(List.of("Sun & Moon"), feed.getParsedData().title);
	}
}
