/*
 * Follows the eCard flow from a book's contents menu: the card gallery, one card's editing screen,
 * saving the card as a picture, and reopening the gallery after the card's image file is gone. It
 * checks where the text box sits over the card image, the saved file's name and size, and the
 * toast that reports the path.
 */
package com.dalterel.InnoBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import com.elletec.www.AppDriver;
import com.elletec.www.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ECardTest {

	@Test
	public void eCardFromTheContentsMenuIsWrittenAndSaved() throws Exception {
		ReaderDriver d = new ReaderDriver();
		d.open("com.dalterel.book.sleepybear");
		assertTrue(AppDriver.menu(d.top()).findItem(R.id.menu_ib).isVisible());
		shadowOf(d.top()).clickMenuItem(R.id.menu_ib);
		d.run(200);
		iblist list = (iblist) d.top();
		Gallery cards = (Gallery) list.findViewById(R.id.gallery);
		assertEquals(1, cards.getAdapter().getCount());
		cards.performItemClick(cards.getChildAt(0), 0, 0);
		d.run(200);
		ib card = (ib) d.top();
		assertNotNull(((ImageView) card.findViewById(R.id.ibiv)).getDrawable());
		// the text box sits on the card's bubble (8, 10, 60 x 20), scaled by 1.5
		EditText text = (EditText) card.findViewById(R.id.et);
		// Worked numbers for the 1.5 scale: left 8 x 1.5 = 12, top 10 x 1.5 = 15, width 60 x 1.5 =
		// 90.
		assertEquals(12, text.getLeft());
		assertEquals(15, text.getTop());
		assertEquals(90, text.getWidth());
		text.setText("Hi");

		// Menu item 0 on the card screen saves the card; the expected file is card1.png in the
		// public Pictures directory.
		shadowOf(card).clickMenuItem(0);
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "card1.png");
		assertEquals("Saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
		// the picture is a snapshot of the card screen
		Bitmap out = BitmapFactory.decodeFile(saved.getPath());
		View screen = card.findViewById(R.id.rl);
		// The saved bitmap matches the size of the rl view rather than the size of the card image,
		// so it is taken from that view.
		assertEquals(screen.getWidth(), out.getWidth());
		assertEquals(screen.getHeight(), out.getHeight());

		// a card whose picture is missing keeps its place in the list, shown empty
		new File(ReaderDriver.bookPath() + card.getIntent().getStringExtra("Image")).delete();
		iblist again = d.start(list.getIntent());
		d.run(100);
		// One gallery child is still laid out for the card even though its picture cannot be
		// loaded.
		assertEquals(1, ((Gallery) again.findViewById(R.id.gallery)).getChildCount());
	}
}
