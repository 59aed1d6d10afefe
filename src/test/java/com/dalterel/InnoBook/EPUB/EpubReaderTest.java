/*
 * Opens an ePub book and checks that the activity on top is the VelmeLio reader, started with the
 * book's package name and a path to book.epub. It then opens that file as a zip archive and
 * requires the META-INF/container.xml entry that the EPUB format expects.
 */
package com.dalterel.InnoBook.EPUB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalterel.InnoBook.ReaderDriver;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velmelio.VelmeLio;

@RunWith(RobolectricTestRunner.class)
public class EpubReaderTest {

	@Test
	public void epubBookOpensVelmeLioWithTheBookFile() throws Exception {
		ReaderDriver d = new ReaderDriver();
		d.open("com.dalterel.book.planets");
		Activity reader = d.top();
		// If the check fails, the message names the activity that is actually on top.
		assertTrue(String.valueOf(reader), reader instanceof VelmeLio);
		assertEquals("com.dalterel.book.planets", reader.getIntent().getStringExtra("book_package_name"));
		File book = new File(reader.getIntent().getStringExtra("book_path"));
		assertEquals("book.epub", book.getName());
		try (ZipFile zip = new ZipFile(book)) {
			assertTrue(zip.getEntry("META-INF/container.xml") != null);
		}
	}
}
