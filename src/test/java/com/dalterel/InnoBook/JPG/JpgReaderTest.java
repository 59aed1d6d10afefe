/*
 * Exercises the reader for image-page (JPG) books using one sample book: the contents screen, the
 * paged viewer, thumbnails, bookmarks, right-to-left order, chapters split into sections, and a
 * manifest that cannot be read. Each test reaches the viewer through a contents row and then waits
 * with reader(d) until the pager has an adapter before it checks page indices, which are
 * zero-based. Some tests rewrite the installed book's manifest plist and reopen the book, so the
 * contents come from the edited file. Pages are turned by calling the activity's button handlers
 * with a null view, and each turn is followed by a driver run before the index is read.
 */
package com.dalterel.InnoBook.JPG;

import static com.dalterel.InnoBook.ReaderDriver.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.dalterel.InnoBook.InnoBookmarkObject;
import com.dalterel.InnoBook.ReaderDriver;
import com.dalterel.InnoBook.Splash;
import com.elletec.www.AppDriver;
import com.elletec.www.R;
import com.fenrovio.Plist.Plist;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

@RunWith(RobolectricTestRunner.class)
public class JpgReaderTest {
	/**
	 * Package name of the sample book that these tests install and open.
	 */
	static final String LUNA = "com.dalterel.book.luna";

	/**
	 * The cast holds only while the JPG reader is on top; with any other activity on top this
	 * throws ClassCastException.
	 */
	static GalleryViewPager pager(ReaderDriver d) {
		return (GalleryViewPager) ((InnoBookJPG) d.top()).findViewById(R.id.viewer);
	}

	/** The page reader on top, once its pages are loaded. */
	static InnoBookJPG reader(ReaderDriver d) throws Exception {
		// The type test comes first, and && skips pager(d) until the cast inside it is valid.
		d.runUntil(() -> d.top() instanceof InnoBookJPG && pager(d).getAdapter() != null);
		return (InnoBookJPG) d.top();
	}

	@Test
	public void imageBookOpensTurnsPagesAndResumesAtTheLastPage() throws Exception {
		ReaderDriver d = new ReaderDriver();
		d.install(LUNA);
		d.reopen(LUNA);
		// the cover splash came first, with the book's cover
		assertNotNull(((ImageView) d.activities.get(1).get().findViewById(R.id.text)).getDrawable());
		assertTrue(d.activities.get(1).get() instanceof Splash);
		TOC toc = (TOC) d.top();
		List<String> texts = AppDriver.texts(toc.getWindow().getDecorView());
		// containsAll ignores order and extra texts; the chapter rows show their first pages, P.1
		// and P.3, so chapter 2 starts on the third of the four pages.
		assertTrue(texts.toString(), texts.containsAll(List.of("La Luna", "Chapter 1", "P.1", "Chapter 2", "P.3")));

		// Row 1 is chapter 1 (row 2 opens chapter 2 in the next test), so the pager starts at
		// index 0.
		tapRow((ListView) toc.findViewById(R.id.list), 1);
		InnoBookJPG jpg = reader(d);
		GalleryViewPager pager = pager(d);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		jpg.rightBtn(null);
		jpg.rightBtn(null);
		d.run(200);
		// Two turns right from 0 give index 2; one turn left then gives 1, which the header shows
		// one-based as "Page 2 of 4".
		assertEquals(2, pager.getCurrentItem());
		jpg.leftBtn(null);
		d.run(200);
		assertEquals(1, pager.getCurrentItem());
		assertNotNull(pager.mCurrentView.getDrawable());
		// The menu key is what brings up the header text read on the next line.
		jpg.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals("Page 2 of 4", ((TextView) jpg.findViewById(R.id.pichead)).getText().toString());

		// back to the contents and out of the book; opening it again goes straight to page 2
		jpg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.run(200);
		// Back from the viewer returns to the same contents instance rather than to a new one.
		assertSame(toc, d.top());
		toc.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Reopening after backing out of the contents resumes directly in the viewer at the stored
		// index 1.
		d.reopen(LUNA);
		reader(d);
		assertEquals(1, pager(d).getCurrentItem());

		// a book left on its last page opens at the contents again
		((InnoBookJPG) d.top()).rightBtn(null);
		((InnoBookJPG) d.top()).rightBtn(null);
		d.run(200);
		// From index 1, two turns reach 3, the last of the four pages; after two backs, the reopen
		// then lands on the contents instead of resuming.
		assertEquals(3, pager(d).getCurrentItem());
		d.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.run(200);
		d.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.reopen(LUNA);
		assertTrue(String.valueOf(d.top()), d.top() instanceof TOC);
	}

	@Test
	public void contentsRowAndThumbnailJumpToTheirPages() throws Exception {
		ReaderDriver d = new ReaderDriver();
		d.open(LUNA);
		// a book without eCards or FunCamera frames shows neither item, also on a device with a camera
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		MenuBuilder menu = AppDriver.menu(d.top());
		assertFalse(menu.findItem(R.id.menu_ib).isVisible());
		assertFalse(menu.findItem(R.id.menu_photos).isVisible());
		// Row 2 is chapter 2, which starts at index 2 (P.3).
		tapRow((ListView) d.top().findViewById(R.id.list), 2);
		InnoBookJPG jpg = reader(d);
		assertEquals(2, pager(d).getCurrentItem());

		jpg.bottomBtn(null);
		d.run(100);
		thumbnails tn = (thumbnails) d.top();
		Gallery g = (Gallery) tn.findViewById(R.id.gallery);
		d.runUntil(() -> g.getAdapter() != null);
		assertEquals(4, g.getAdapter().getCount());
		// The label shows the current index 2 as the one-based "P.3".
		assertEquals("P.3", ((TextView) tn.findViewById(R.id.pageno)).getText().toString());
		assertNotNull(((ImageView) g.getSelectedView().findViewById(R.id.image)).getDrawable());
		g.performItemClick(g.getChildAt(0), 0, 0);
		d.run(300);
		// Picking a thumbnail returns to the same viewer instance, now at the picked index 0.
		assertSame(jpg, d.top());
		assertEquals(0, pager(d).getCurrentItem());

		// leaving the thumbnails without a pick keeps the page
		jpg.bottomBtn(null);
		d.run(300);
		d.top().onBackPressed();
		d.run(300);
		assertSame(jpg, d.top());
		assertEquals(0, pager(d).getCurrentItem());
	}

	@Test
	public void bookmarksAreAddedListedOpenedAndDeleted() throws Exception {
		ReaderDriver d = new ReaderDriver();
		d.open(LUNA);
		TOC toc = (TOC) d.top();
		shadowOf(toc).clickMenuItem(R.id.menu_bookmark);
		// With no bookmarks saved, the item only shows a toast, and the contents stay on top for
		// the steps below.
		assertEquals(toc.getString(R.string.NoBookmarks), ShadowToast.getTextOfLatestToast());

		tapRow((ListView) toc.findViewById(R.id.list), 2);
		InnoBookJPG jpg = reader(d);
		jpg.rightBtn(null);
		d.run(200);
		shadowOf(jpg).clickMenuItem(R.id.menujpg_bookmark);
		// The bookmark is added on index 3, the second page of chapter 2, which the list shows as
		// "Chapter 2" and "P.4".
		assertEquals(jpg.getString(R.string.Added_Bookmark), ShadowToast.getTextOfLatestToast());
		jpg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.run(200);

		shadowOf(toc).clickMenuItem(R.id.menu_bookmark);
		d.run(300);
		bookmark bm = (bookmark) d.top();
		List<String> texts = AppDriver.texts(bm.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("Chapter 2", "P.4")));
		ListView list = (ListView) bm.findViewById(R.id.bookmarklist);
		tapRow(list, 0);
		reader(d);
		// Opening the bookmark lands on the page it was added on.
		assertEquals(3, pager(d).getCurrentItem());
		// the same page's bookmark button now takes the bookmark away again, and puts it back
		shadowOf(d.top()).clickMenuItem(R.id.menujpg_bookmark);
		assertEquals(jpg.getString(R.string.Cancel_Bookmark), ShadowToast.getTextOfLatestToast());
		shadowOf(d.top()).clickMenuItem(R.id.menujpg_bookmark);
		assertEquals(jpg.getString(R.string.Added_Bookmark), ShadowToast.getTextOfLatestToast());
		d.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.run(200);

		// a long press asks before deleting, and leaves the list open
		shadowOf(toc).clickMenuItem(R.id.menu_bookmark);
		d.run(300);
		bm = (bookmark) d.top();
		list = (ListView) bm.findViewById(R.id.bookmarklist);
		// The helper presses long enough to trigger the row's long-click handling, and deleting
		// must ask first instead of closing the list.
		longPress(list.getChildAt(0), list);
		assertFalse(bm.isFinishing());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the button click before the adapter count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		// Bookmarks are kept in the default shared preferences under "<package>.bookmarks" as a
		// JSON array, so deleting the only one leaves "[]".
		assertEquals("[]", PreferenceManager.getDefaultSharedPreferences(bm).getString(LUNA + ".bookmarks", null));
	}

	@Test
	public void rightToLeftBookReadsFromTheRightEnd() throws Exception {
		ReaderDriver d = new ReaderDriver();
		// install returns the book directory, and the manifest sits beside the book folder as
		// <package>_Manifest.plist.
		String manifest = d.install(LUNA) + LUNA + "_Manifest.plist";
		String text = new String(Files.readAllBytes(Paths.get(manifest)), StandardCharsets.UTF_8);
		// The direction is rewritten in upper case, so the reader is expected to accept "RTL" in
		// that spelling.
		Files.write(Paths.get(manifest), text.replace("<string>ltr</string>", "<string>RTL</string>").getBytes(StandardCharsets.UTF_8));
		d.reopen(LUNA);
		tapRow((ListView) d.top().findViewById(R.id.list), 1);
		InnoBookJPG jpg = reader(d);
		GalleryViewPager pager = pager(d);
		// Pages run in reverse order, so the page number is 4 minus the index: chapter 1's first
		// page is index 3, and one turn left gives index 2, page 2.
		assertEquals(3, pager.getCurrentItem());
		jpg.leftBtn(null);
		d.run(100);
		assertEquals(2, pager.getCurrentItem());
		jpg.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals("Page 2 of 4", ((TextView) jpg.findViewById(R.id.pichead)).getText().toString());
		shadowOf(jpg).clickMenuItem(R.id.menujpg_bookmark);
		InnoBookmarkObject[] marks = InnoBookmarkObject.getSavedBookmark(LUNA, jpg);
		// Page 2 is the second page of chapter 1, so the mark stores pageString "2" with a
		// zero-based subpage of 1.
		assertEquals("2", marks[0].pageString);
		assertEquals(1, marks[0].subpage);

		// the thumbnails run the same way; the leftmost is the last page
		jpg.bottomBtn(null);
		d.run(100);
		Gallery g = (Gallery) d.top().findViewById(R.id.gallery);
		d.runUntil(() -> g.getAdapter() != null);
		assertEquals("P.2", ((TextView) d.top().findViewById(R.id.pageno)).getText().toString());
		thumbnails tn = (thumbnails) d.top();
		// Gallery child 0 is the last page, index 0 in the reversed pager.
		g.performItemClick(g.getChildAt(0), 0, 0);
		// handed back as the last page, chapter 2's second
		assertEquals(1, shadowOf(tn).getResultIntent().getIntExtra("Chapter", -1));
		assertEquals(1, shadowOf(tn).getResultIntent().getIntExtra("Page", -1));
		d.run(100);
		assertEquals(0, pager.getCurrentItem());
		// One turn right from index 0 moves to index 1, the third page, which is the position the
		// reopened book should resume at.
		jpg.rightBtn(null);
		d.run(100);

		// reopened, the book resumes at the third page
		jpg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.run(100);
		d.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.reopen(LUNA);
		reader(d);
		assertEquals(1, pager(d).getCurrentItem());
	}

	@Test
	public void unreadableManifestIsReportedAsSuch() {
		// A package with no manifest file makes the Plist constructor throw a RuntimeException
		// whose cause is the FileNotFoundException from opening that file.
		RuntimeException e = assertThrows(RuntimeException.class, () -> new Plist(RuntimeEnvironment.getApplication(), "com.dalterel.book.none", null));
		assertTrue(String.valueOf(e), e.getCause() instanceof FileNotFoundException);
	}

	/**
	 * Presses at the row's centre in the list's coordinates and lets the main looper run for the
	 * long-press timeout plus the tap timeout plus a 100 ms margin, so the long-press callback
	 * fires before the release. The final idle runs whatever the long press posted. The events are
	 * sent to the list, which does its own hit testing on the row.
	 */
	public static void longPress(View row, ListView list) {
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chapterWithSectionsOpensThePickedSection() throws Exception {
		ReaderDriver d = new ReaderDriver();
		String dir = d.install(LUNA);
		// The format strings build one chapter marked hasSubSection with two parts, Part A holding
		// p1 and p2 and Part B holding p3 and p4.
		String pages = "<key>SectionContentArray</key><array>%s</array>";
		String page = "<dict><key>ImageFilename</key><string>p%d</string><key>ImageExtension</key><string>png</string></dict>";
		String sub = "<dict><key>SectionFullLabel</key><string>%s</string>" + pages + "</dict>";
		String item = "<dict><key>SectionFullLabel</key><string>Chapter 1</string><key>hasSubSection</key><true/>"
				+ "<key>SectionIcon</key><string>i1.png</string><key>SectionContentArray</key><array><dict><key>ItemArray</key><array>"
				+ String.format(sub, "Part A", String.format(page, 1) + String.format(page, 2))
				+ String.format(sub, "Part B", String.format(page, 3) + String.format(page, 4)) + "</array></dict></array></dict>";
		String toc = "<dict><key>SectionArray</key><array><dict><key>ItemArray</key><array>" + item + "</array></dict></array></dict>";
		// The manifest keeps only what the JPG reader reads here, a cover, a title bar, the image
		// folder and the TOC, and the same TOC is given under both the iPhone and iPad keys.
		String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>BookType</key><string>JPG</string>"
				+ "<key>BookInfo</key><dict><key>Title</key><string>Parts</string></dict><key>Content</key><dict>"
				+ "<key>FrontCoverImage</key><dict><key>iPhone</key><string>cover.png</string><key>iPad</key><string>cover.png</string></dict>"
				+ "<key>TitleBarImage</key><string>bar.png</string>"
				+ "<key>JPGImagesFolderPath</key><dict><key>iPhone</key><string>pages</string><key>iPad</key><string>pages</string></dict>"
				+ "<key>TOC</key><dict><key>Type</key><string>Full</string><key>Version</key><dict><key>Full</key><dict><key>JPG</key><dict>"
				+ "<key>iPhone</key>" + toc + "<key>iPad</key>" + toc + "</dict></dict></dict></dict></dict></dict></plist>";
		// This overwrites the installed manifest, so the reopen below builds its contents from
		// these two parts.
		try (FileOutputStream o = new FileOutputStream(dir + LUNA + "_Manifest.plist")) {
			o.write(plist.getBytes(StandardCharsets.UTF_8));
		}
		d.reopen(LUNA);
		// Tapping a chapter that has sections opens a dialog listing its parts instead of the
		// viewer.
		tapRow((ListView) d.top().findViewById(R.id.list), 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView parts = dialog.getListView();
		assertEquals("Part B", ((TextView) parts.getAdapter().getView(1, null, parts)).getText().toString());
		parts.performItemClick(null, 1, 1);
		reader(d);
		// Part B begins with p3, and Part A's two pages come before it, so the viewer opens at
		// index 2.
		assertEquals(2, pager(d).getCurrentItem());
	}
}
