/*
 * Checks how PDF books hand off to the MuPDF activity: from a contents row, from a picked section,
 * and from a saved bookmark. Each case reads the starting intent for the file path, the zero-based
 * "pagenumber" extra and the project name. The second test writes its own manifest with a two-part
 * chapter, then stores a bookmark straight into shared preferences in the JSON form that the
 * reader keeps. It reuses the long-press helper from the JPG tests to check that deleting asks
 * first.
 */
package com.dalterel.InnoBook.PDF;

import static com.dalterel.InnoBook.ReaderDriver.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;
import com.artifex.mupdf.MuPDFActivity;
import com.dalterel.InnoBook.JPG.JpgReaderTest;
import com.dalterel.InnoBook.ReaderDriver;
import com.elletec.www.AppDriver;
import com.elletec.www.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PdfReaderTest {
	/**
	 * Package name of the sample PDF book.
	 */
	static final String STARS = "com.dalterel.book.stars";

	@Test
	public void pdfBookOpensMuPdfWithTheFileAndChapterPage() throws Exception {
		ReaderDriver d = new ReaderDriver();
		String dir = d.install(STARS);
		d.reopen(STARS);
		TOC toc = (TOC) d.top();
		// a book without eCards or FunCamera frames shows neither item, also on a device with a camera
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		MenuBuilder menu = AppDriver.menu(d.top());
		assertFalse(menu.findItem(R.id.menu_ib).isVisible());
		assertFalse(menu.findItem(R.id.menu_photos).isVisible());
		List<String> texts = AppDriver.texts(toc.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("Counting Stars", "Chapter 1", "P.1")));
		tapRow((ListView) toc.findViewById(R.id.list), 1);
		d.run(200);
		Activity pdf = d.top();
		assertTrue(String.valueOf(pdf), pdf instanceof MuPDFActivity);
		File file = new File(pdf.getIntent().getData().getPath());
		// Canonical paths are compared so that a path built differently, for example one with
		// "..", still matches the same file.
		assertEquals(new File(dir + STARS + "/pdf/book.pdf").getCanonicalPath(), file.getCanonicalPath());
		// Chapter 1 starts at P.1, which is page 0 when counted from zero; the default of -9 makes
		// a missing extra distinguishable from any real page.
		assertEquals(0, pdf.getIntent().getIntExtra("pagenumber", -9));
		assertEquals(STARS, pdf.getIntent().getStringExtra("project_name"));
	}

	@Test
	public void sectionPickAndBookmarkOpenMuPdfAtTheirPages() throws Exception {
		ReaderDriver d = new ReaderDriver();
		String dir = d.install(STARS);
		// Each part holds one page of the same PDF, with PageNumber written as a string: Part A is
		// page 1 and Part B is page 2.
		String page = "<dict><key>PDFFilename</key><string>book.pdf</string><key>PageNumber</key><string>%d</string></dict>";
		String sub = "<dict><key>SectionFullLabel</key><string>%s</string><key>SectionContentArray</key><array>%s</array></dict>";
		// Here hasSubSection is the string "true", while the JPG test writes it as <true/>; both
		// forms are expected to mark a chapter as having sections.
		String item = "<dict><key>SectionFullLabel</key><string>Chapter 1</string><key>hasSubSection</key><string>true</string>"
				+ "<key>SectionIcon</key><string>i1.png</string><key>SectionContentArray</key><array><dict><key>ItemArray</key><array>"
				+ String.format(sub, "Part A", String.format(page, 1)) + String.format(sub, "Part B", String.format(page, 2))
				+ "</array></dict></array></dict>";
		String toc = "<dict><key>SectionArray</key><array><dict><key>ItemArray</key><array>" + item + "</array></dict></array></dict>";
		// PDFFolderPath "pdf" puts the file at <dir><package>/pdf/book.pdf, the same location the
		// first test checks.
		String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>BookType</key><string>PDF</string>"
				+ "<key>BookInfo</key><dict><key>Title</key><string>Parts</string></dict><key>Content</key><dict>"
				+ "<key>FrontCoverImage</key><dict><key>iPhone</key><string>cover.png</string><key>iPad</key><string>cover.png</string></dict>"
				+ "<key>TitleBarImage</key><string>bar.png</string>"
				+ "<key>PDFFolderPath</key><dict><key>iPhone</key><string>pdf</string><key>iPad</key><string>pdf</string></dict>"
				+ "<key>TOC</key><dict><key>Version</key><dict><key>Full</key><dict><key>PDF</key><dict>"
				+ "<key>iPhone</key>" + toc + "<key>iPad</key>" + toc + "</dict></dict></dict></dict></dict></dict></plist>";
		try (FileOutputStream o = new FileOutputStream(dir + STARS + "_Manifest.plist")) {
			o.write(plist.getBytes(StandardCharsets.UTF_8));
		}
		d.reopen(STARS);
		TOC pdfToc = (TOC) d.top();
		tapRow((ListView) pdfToc.findViewById(R.id.list), 1);
		ListView parts = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		parts.performItemClick(null, 1, 1);
		d.run(200);
		// Part B's PageNumber of 2 arrives as pagenumber 1, one less.
		assertEquals(1, d.top().getIntent().getIntExtra("pagenumber", -9));
		// Finishing MuPDF returns to pdfToc, whose bookmark menu is used next.
		d.top().finish();
		d.run(200);

		// a bookmark on the second page (as the PDF reader keeps them) opens that page
		PreferenceManager.getDefaultSharedPreferences(pdfToc).edit().putString(STARS + ".bookmarks",
				"[{\"date\":\"2014-06-01 10:00:00\",\"pageString\":\"2\",\"title\":\"Chapter 1\",\"chapter\":0,\"section\":1,\"subpage\":0}]").commit();
		shadowOf(pdfToc).clickMenuItem(R.id.menu_bookmark);
		d.run(200);
		bookmark bm = (bookmark) d.top();
		List<String> texts = AppDriver.texts(bm.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("Chapter 1", "P.2")));
		// a long press asks before deleting, and leaves the list open
		ListView list = (ListView) bm.findViewById(R.id.bookmarklist);
		JpgReaderTest.longPress(list.getChildAt(0), list);
		assertFalse(bm.isFinishing());
		// Dismissing the dialog keeps the bookmark, so the row can still be opened below.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		tapRow((ListView) bm.findViewById(R.id.bookmarklist), 0);
		d.run(200);
		assertTrue(String.valueOf(d.top()), d.top() instanceof MuPDFActivity);
		assertEquals(1, d.top().getIntent().getIntExtra("pagenumber", -9));
	}
}
