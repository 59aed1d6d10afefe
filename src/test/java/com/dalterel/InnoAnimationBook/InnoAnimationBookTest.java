/*
 * Tests of the animated-book screen. Before each test, a bare activity opens the dance book
 * through OPDSFunction.openBook, and the setup polls until InnoAnimationBook is on top and laid
 * out. After each test, every activity the driver holds is destroyed, newest first. engine calls
 * InnoAnimationBook.showDialog the way the page calls back into Java: a command name plus one
 * comma-separated argument string. It then idles the main looper, so effects can be checked at
 * once. The tests derive expected layout from the static scale, paddingwidth and paddingwidthWeb
 * fields, and check the started intents, toasts, saved files and preferences each command leaves.
 */
package com.dalterel.InnoAnimationBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.InnoSetting.ViewSetting;
import com.elletec.www.AppDriver;
import com.elletec.www.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InnoAnimationBookTest {
	/**
	 * The package id of the animated book opened before every test.
	 */
	static final String BOOK = "com.dalterel.book.dance";

	AppDriver driver;
	Activity shelf;
	InnoAnimationBook book;

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startBookServer();
	}

	/**
	 * Opens the animated book the way the bookshelf does on a phone held upright (the book asks for
	 * landscape), and waits until its frame is laid out.
	 */
	@Before
	public void openBook() throws Exception {
		driver = new AppDriver();
		// A plain Activity run through setup() gives openBook a live context to launch from.
		shelf = Robolectric.buildActivity(Activity.class).setup().get();
		String path = Environment.getExternalStorageDirectory() + "/Dalterel/" + shelf.getPackageName() + "/" + BOOK;
		OPDSFunction.openBook(shelf, BOOK, path, 1);
		// Polls at most 40 times, 50 ms each, about two seconds. If the book never comes to the
		// top, the cast or the resourcePath check below fails.
		for (int i = 0; i < 40 && !(driver.top() instanceof InnoAnimationBook); i++) {
			driver.run(50);
		}
		book = (InnoAnimationBook) driver.top();
		assertEquals(path, book.getIntent().getStringExtra("resourcePath"));
		// One more run lets the book's frame be laid out, so the tests can read real widths and
		// heights.
		driver.run(100);
	}

	/** The book is left, as when the engine ends it. */
	@After
	public void closeBook() {
		// Walks from the newest controller down, so each activity is destroyed after the ones
		// started above it.
		for (int i = driver.activities.size() - 1; i >= 0; i--) {
			driver.activities.get(i).pause().stop().destroy();
		}
	}

	/** What the engine does when the page calls back into Java. */
	void engine(String message, String title) throws Exception {
		// The order is swapped: engine takes the command first, but showDialog takes the argument
		// string before the command.
		InnoAnimationBook.showDialog(book, title, message);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page picture, moved to the gallery folder under the app's photo name. */
	static File savedPhoto(File ext) {
		for (File f : new File(ext, "Pictures").listFiles()) {
			// The photo name is BelugaBloo followed by exactly 14 digits and .jpg; the first
			// matching file is returned.
			if (f.getName().matches("BelugaBloo\\d{14}\\.jpg")) {
				return f;
			}
		}
		throw new AssertionError("no photo saved");
	}

	@Test
	public void openBookShowsTheEngineViewFramedToThePageShape() {
		// Opening the book sets the inAnimationBook preference.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(shelf).getBoolean("inAnimationBook", false));
		View main = book.findViewById(R.id.rvMain);
		int w = main.getWidth(), h = main.getHeight();
		assertTrue(w > h);
		// The side margin is the width left over after a page h * bookScale wide, halved. For
		// example, with w 1280, h 720 and bookScale 1.5, the page is 1080, frame is 100, each side
		// background is 102 wide, the right one starts at 1178, and paddingwidth is 101.
		int frame = (int) ((w - h * ViewSetting.bookScale) / 2);
		assertEquals(frame + 2, book.findViewById(R.id.backgroundiv1).getWidth());
		assertEquals(frame + 2, book.findViewById(R.id.backgroundiv2).getWidth());
		assertEquals(w - frame - 2, book.findViewById(R.id.backgroundiv2).getLeft());
		assertEquals(frame + 1, InnoAnimationBook.paddingwidth);
		// The scale maps page units to pixels: view height divided by bookScaleHeight.
		assertEquals((float) h / ViewSetting.bookScaleHeight, InnoAnimationBook.scale, 0.0001f);
		assertEquals(View.VISIBLE, book.findViewById(R.id.game_gl_surfaceview).getVisibility());
	}

	@Test
	public void noteOnThePageIsPlacedOnThePageAndSharedAsAPhoto() throws Exception {
		// Of the fields, index 1 (400) is the note width and indexes 3 and 4 (100, 50) place the
		// note. Index 7 (600) places the button, and indexes 11 and 12 are the share subject and
		// text. With scale 0.5 and paddingwidth 101, the note is 200 wide at left 151 and top 25,
		// and the button sits at 401.
		engine("have_view_ctrl", "x,400,200,100,50,120,60,600,600,x,x,My page,Look at this");
		EditText et = (EditText) book.findViewById(R.id.et);
		View bt = book.findViewById(R.id.bt);
		assertEquals(View.VISIBLE, et.getVisibility());
		assertEquals(View.VISIBLE, bt.getVisibility());
		float scale = InnoAnimationBook.scale;
		assertEquals((int) (400 * scale), et.getWidth());
		assertEquals((int) (100 * scale) + InnoAnimationBook.paddingwidth, et.getLeft());
		assertEquals((int) (50 * scale), et.getTop());
		assertTrue(et.getLeft() >= 0 && et.getRight() <= book.findViewById(R.id.rvMain).getWidth());
		assertEquals((int) (600 * scale) + InnoAnimationBook.paddingwidth, bt.getLeft());

		// the engine has saved the page picture; the reader writes a note and presses the button
		File ext = Environment.getExternalStorageDirectory();
		// A small JPEG written to temp.jpg takes the place of the page picture the engine saves,
		// which the button then moves and shares.
		Bitmap page = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (OutputStream out = new FileOutputStream(new File(ext, "temp.jpg"))) {
			page.compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		et.setText("Hello");
		// A share target for image/jpg is registered so the button starts a chooser instead of
		// reporting that sharing is unavailable.
		IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
		share.addDataType("image/jpg");
		share.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName app = new ComponentName("com.example.share", "com.example.share.Share");
		shadowOf(book.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(book.getPackageManager()).addIntentFilterForActivity(app, share);
		bt.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent chooser = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("My page", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Look at this", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
		// temp.jpg is gone and a non-empty BelugaBloo photo exists in Pictures, so the picture was
		// moved rather than copied.
		assertFalse(new File(ext, "temp.jpg").exists());
		assertTrue(savedPhoto(ext).length() > 0);
		assertEquals(View.INVISIBLE, book.findViewById(R.id.iv).getVisibility());

		// not_have_view_ctrl hides the note and button with GONE, not INVISIBLE.
		engine("not_have_view_ctrl", "");
		assertEquals(View.GONE, et.getVisibility());
		assertEquals(View.GONE, bt.getVisibility());
	}

	@Test
	public void engineCommandsPlaceVideoAndWebFramesOnThePage() throws Exception {
		int w = book.findViewById(R.id.rvMain).getWidth(), h = book.findViewById(R.id.rvMain).getHeight();
		int pad = InnoAnimationBook.paddingwidth;
		// The fields are the path, the source size (1024 x 768), a position (512, 384) and a size
		// (256, 192), each scaled against the page area. For example, with w 1280 and pad 101, the
		// page is 1078 wide, the frame is 269 + 2 = 271 wide, and the left edge is 539 + 101 =
		// 640.
		engine("playVideo", "/book/clip.mp4,1024,768,512,384,256,192");
		View video = book.findViewById(R.id.videoFrame);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals((int) (256f / 1024 * (w - pad * 2)) + 2, video.getWidth());
		assertEquals((int) (192f / 768 * h), video.getHeight());
		assertEquals((int) (512f / 1024 * (w - pad * 2)) + pad, video.getLeft(), 1);
		assertEquals(h / 2, video.getTop(), 1);
		engine("removeVideo", "");
		// removeVideo shrinks the frame to 1 px wide instead of hiding it.
		assertEquals(1, video.getWidth());
		// A different source size with the same proportions puts the frame in the same place: half
		// the page across and half the height down.
		engine("playVideo", "/book/clip.mp4,960,640,480,320,240,160");
		assertEquals((int) (480f / 960 * (w - pad * 2)) + pad, video.getLeft(), 1);
		assertEquals(h / 2, video.getTop(), 1);
		engine("removeVideo", "");

		// The web frame starts at paddingwidthWeb, fills the full height and loads the given URL
		// in the shared static webView.
		engine("addWebView", "http://localhost:8089/,x,x,0,0,1152,768");
		View web = book.findViewById(R.id.webviewFrame);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(InnoAnimationBook.paddingwidthWeb, web.getLeft());
		assertEquals(h, web.getHeight());
		assertEquals("http://localhost:8089/", shadowOf(InnoAnimationBook.webView).getLastLoadedUrl());
		engine("removeWebView", "");
		assertEquals(View.GONE, web.getVisibility());

		engine("openURL", "http://books.example/more");
		assertEquals(Uri.parse("http://books.example/more"), shadowOf(book).getNextStartedActivity().getData());

		// a link that no installed app opens leaves the book as it is
		shadowOf(book.getApplication()).checkActivities(true);
		engine("openURL", "market://details?id=com.dalterel.book.luna");
		assertTrue(shadowOf(InnoAnimationBook.webView).getWebViewClient().shouldOverrideUrlLoading(InnoAnimationBook.webView, "market://details?id=com.dalterel.book.luna"));
	}

	@Test
	public void leavingTheBookBringsBackTheLockScreen() {
		KeyguardManager.KeyguardLock lock = ((KeyguardManager) book.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test");
		assertFalse(shadowOf(lock).isEnabled());
		// Closing the book destroys every activity and restores the lock. Clearing the list leaves
		// nothing for the @After method to destroy again.
		closeBook();
		driver.activities.clear();
		assertTrue(shadowOf(lock).isEnabled());
	}

	@Test
	public void closeCommandsLeaveWordForTheStore() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(book);
		// The book's package id arrives as the argument. It is stored as closeBookPackageID with
		// the detail flag set, and the go-to-store flag stays false.
		engine("closeBookAndOpenBookDetail", "com.dalterel.book.luna");
		assertEquals("com.dalterel.book.luna", prefs.getString("closeBookPackageID", null));
		assertTrue(prefs.getBoolean("closeBookAndOpenBookDetail", false));
		assertFalse(prefs.getBoolean("closeBookAndGoToStore", false));
		engine("closeBookAndGoToStore", "");
		assertTrue(prefs.getBoolean("closeBookAndGoToStore", false));
	}

	@Test
	public void sharingWithoutAnyAppSaysSo() throws Exception {
		// No app is registered for sharing or email in this test, so each command ends in a toast
		// shown after roughly a second of driver time.
		engine("shareApp", "Dancing Shapes,Try this book,x,http://books.example/dance");
		driver.run(1100);
		assertEquals("Sharing function is unavailiable.", ShadowToast.getTextOfLatestToast());

		File ext = Environment.getExternalStorageDirectory();
		try (OutputStream out = new FileOutputStream(new File(ext, "temp.jpg"))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		// Even with no share app, screenCapAndShare moves temp.jpg into the gallery and confirms
		// with a toast.
		engine("screenCapAndShare", "My page,Look");
		driver.run(1100);
		assertEquals("Photo saved to gallery!", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(ext, "temp.jpg").exists());
		assertTrue(savedPhoto(ext).length() > 0);

		engine("sendFeedback", "help@books.example,Dancing Shapes,1.0");
		driver.run(1100);
		assertEquals("Email function is unavailiable.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackGoesToAnEmailApp() throws Exception {
		// A mailto SENDTO handler is registered so sendFeedback starts a chooser instead of
		// showing the unavailable toast.
		IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
		mail.addDataScheme("mailto");
		mail.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName app = new ComponentName("com.example.mail", "com.example.mail.Compose");
		shadowOf(book.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(book.getPackageManager()).addIntentFilterForActivity(app, mail);
		engine("sendFeedback", "help@books.example,Dancing Shapes,1.0");
		Intent chooser = shadowOf(book).getNextStartedActivity();
		assertNotNull(chooser);
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("help@books.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The subject joins the second and third fields with a space; the first field is the
		// recipient.
		assertEquals("Dancing Shapes 1.0", sent.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
