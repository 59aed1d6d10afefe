/*
 * Runs the quiz screens the way a book opens them. downloadedBook unpacks the book's zip, taken
 * from the book server's Python module, onto the SD card. intro starts the quiz intro for a quiz
 * file of that book, and waitFor runs the app until a new screen of the wanted kind is on top. The
 * tests walk through questions by clicking buttons found by their shown text, and they check the
 * report, explanations, navigation back and the answer-driven jumps. The question screens are not
 * driven by a result loop, so the tests hand result code 1 back by hand to close the chain.
 */
package com.dalterel.InnoMctest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.InnoBook.JPG.TOC;
import com.elletec.www.AppDriver;
import com.elletec.www.R;
import com.fenrovio.Plist.MCPlist;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
	static final String BOOK = "com.dalterel.book.atlas";
	/**
	 * A path relative to the book; with "atlas.plist" the extra becomes
	 * "com.dalterel.book.atlas/MultipleChoice/atlas.plist".
	 */
	static final String QUIZZES = BOOK + "/MultipleChoice/";

	AppDriver driver;

	@Before
	public void device() {
		// A fresh driver per test resets the app's statics before each test.
		driver = new AppDriver();
	}

	/** The book as the store leaves it on the SD card: the stand-in server's zip, unpacked. */
	public static String downloadedBook(android.content.Context activity) throws Exception {
		// The same folder layout, Dalterel/<pkg>/<id>, that the shelf opens books from.
		File dir = new File(Environment.getExternalStorageDirectory(), "Dalterel/" + activity.getPackageName() + "/" + BOOK);
		// Python prints the zip bytes from the server module's ZIPS table under the key ('book',
		// BOOK); the module path is relative, so the tests must run from the project root.
		Process zip = new ProcessBuilder("python3", "-c", "import sys; sys.path.insert(0, 'stubs/bookserver'); import server;"
				+ " sys.stdout.buffer.write(server.ZIPS[('book', '" + BOOK + "')])").start();
		try (InputStream in = zip.getInputStream(); ZipInputStream z = new ZipInputStream(in)) {
			// Each entry is written under dir by its own name, creating parent folders first.
			for (ZipEntry e; (e = z.getNextEntry()) != null;) {
				File f = new File(dir, e.getName());
				f.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(f)) {
					// On a ZipInputStream, transferTo copies only the bytes of the current entry.
					z.transferTo(out);
				}
			}
		}
		// If Python failed, the stream was empty and the loop wrote nothing; the exit code catches
		// that case.
		assertEquals(0, zip.waitFor());
		return dir.getPath();
	}

	/** Waits until the app shows a new screen of the given kind. */
	<T extends Activity> T waitFor(Class<T> type) throws Exception {
		Activity before = driver.top();
		// At most 60 runs of 50 ms, about 3 s; the screen must also differ from the one on top
		// before, so waiting for the next mctest does not return the current one.
		for (int i = 0; i < 60 && (!type.isInstance(driver.top()) || driver.top() == before); i++) {
			driver.run(50);
		}
		assertTrue(String.valueOf(driver.top()), type.isInstance(driver.top()));
		return type.cast(driver.top());
	}

	static List<String> texts(Activity activity) {
		return AppDriver.texts(activity.getWindow().getDecorView());
	}

	static void click(Activity activity, String text) {
		Button button = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text + " in " + texts(activity), button);
		assertTrue(button.performClick());
	}

	static Button find(View view, String text) {
		// The text must match exactly, and isShown skips buttons inside hidden parents.
		if (view instanceof Button && ((Button) view).getText().toString().equals(text) && view.isShown()) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = find(((ViewGroup) view).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Opens a quiz as a book's table of contents does. */
	mctestIntro intro(String file) throws Exception {
		// The plain activity is only the intent's context; driver.start opens the intro, so
		// driver.top follows the screens from here.
		Activity toc = Robolectric.buildActivity(Activity.class).setup().get();
		Intent i = new Intent(toc, mctestIntro.class).putExtra("MultipleChoicePath", QUIZZES + file);
		return driver.start(i);
	}

	@Test
	public void quizRowOfTheContentsRunsTheQuizToItsReport() throws Exception {
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		OPDSFunction.openBook(shelf, BOOK, downloadedBook(shelf), 0);
		TOC toc = waitFor(TOC.class);
		ListView rows = (ListView) toc.findViewById(R.id.list);
		// The row view is built from the adapter, not taken from the list on screen.
		assertEquals("Quiz", ((TextView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.text)).getText().toString());
		// Passes position 3 and id 3 with no row view.
		rows.performItemClick(null, 3, 3);

		mctestIntro intro = waitFor(mctestIntro.class);
		assertEquals(QUIZZES + "atlas.plist", intro.getIntent().getStringExtra("MultipleChoicePath"));
		List<String> shown = texts(intro);
		assertTrue(shown.toString(), shown.containsAll(List.of("Atlas Quiz", "Before you start", "Two questions about the maps in this book.",
				"You pass with half of them right.")));
		// click also asserts that performClick found a click listener.
		click(intro, intro.getString(R.string.start));

		mctest first = waitFor(mctest.class);
		assertTrue(texts(first).toString(), texts(first).contains("Which is the largest ocean?\n"));
		click(first, "Pacific");
		assertTrue(texts(first).contains("Answered:Pacific"));
		click(first, first.getString(R.string.explanation));
		mctestExplanation why = waitFor(mctestExplanation.class);
		// The WebView shadow records the data of the last loadDataWithBaseURL call.
		assertEquals("<p>The Pacific covers about a third of the Earth.</p>", shadowOf((WebView) why.findViewById(R.id.Explanation)).getLastLoadDataWithBaseURL().data);
		// top skips finishing activities, so the next click goes to the first question again.
		why.finish();
		click(first, first.getString(R.string.next));

		mctest second = waitFor(mctest.class);
		assertTrue(texts(second).contains("Which continent is the largest?\n"));
		// The second question of this quiz hides its explanation button.
		assertEquals(View.INVISIBLE, second.findViewById(R.id.ExplanationBtn).getVisibility());
		click(second, "Africa");
		click(second, second.getString(R.string.next));

		mctestReport report = waitFor(mctestReport.class);
		shown = texts(report);
		// One of two right gives 50%, which the intro says is enough to pass.
		assertTrue(shown.toString(), shown.containsAll(List.of("Atlas Quiz", "Questions: 2", "Answered:\t\t\t2", "Unanswered:\t\t0",
				"Score: 50%", "Correct:\t\t\t1", "Incorrect:\t\t1")));
		assertEquals("Passed", report.getIntent().getStringExtra("PassFail"));
		assertTrue(second.isFinishing());
		// the finished question hands result 1 back, and the chain closes
		shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivityForResult().intent, 1, null);
		assertTrue(first.isFinishing());
	}

	@Test
	public void independentQuestionsKeepChoicesAndScoreOnlyAnswers() throws Exception {
		mctestIntro intro = intro("atlas.plist");
		// This quiz shows the second start button; route.plist hides it.
		assertEquals(View.VISIBLE, intro.findViewById(R.id.IntroBtnB).getVisibility());
		click(intro, intro.getString(R.string.start));
		mctest first = waitFor(mctest.class);
		click(first, "Atlantic");
		click(first, first.getString(R.string.next));
		mctest second = waitFor(mctest.class);
		click(second, "Asia");
		// Back keeps the choice for when the question opens again
		click(second, second.getString(R.string.back));
		assertTrue(second.isFinishing());
		click(first, first.getString(R.string.next));
		mctest again = waitFor(mctest.class);
		// The reopened question still shows the choice made before Back.
		assertTrue(texts(again).contains("Answered:Asia"));

		// Exit from the menu closes the chain like the end of the quiz
		shadowOf(again).clickMenuItem(0);
		assertTrue(again.isFinishing());
		// The same hand-fed result 1 as in the first test closes the first question.
		shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivityForResult().intent, 1, null);
		assertTrue(first.isFinishing());

		// a question left unanswered counts for nothing: 0 of 2 is below the passing score
		intro = intro("atlas.plist");
		click(intro, intro.getString(R.string.start));
		first = waitFor(mctest.class);
		click(first, "Atlantic");
		click(first, first.getString(R.string.next));
		second = waitFor(mctest.class);
		click(second, second.getString(R.string.next));
		mctestReport report = waitFor(mctestReport.class);
		// Atlantic is wrong and the second question stays empty, so the score is 0 of 2 with one
		// answer counted as incorrect.
		assertTrue(texts(report).containsAll(List.of("Answered:\t\t\t1", "Unanswered:\t\t1", "Score: 0%", "Correct:\t\t\t0", "Incorrect:\t\t1")));
		assertEquals("Failed", report.getIntent().getStringExtra("PassFail"));
	}

	@Test
	public void missingQuizFileIsReportedAsSuch() {
		// The missing file surfaces as a RuntimeException whose cause is the
		// FileNotFoundException.
		RuntimeException e = assertThrows(RuntimeException.class, () -> new MCPlist(QUIZZES + "none.plist", RuntimeEnvironment.getApplication()));
		assertTrue(String.valueOf(e), e.getCause() instanceof FileNotFoundException);
	}

	@Test
	public void guidedPathGoesWhereTheAnswerPoints() throws Exception {
		mctestIntro intro = intro("route.plist");
		assertEquals(View.GONE, intro.findViewById(R.id.IntroBtnB).getVisibility());
		click(intro, intro.getString(R.string.start));
		mctest first = waitFor(mctest.class);
		// On this quiz, Next without a choice shows a message and opens no new screen, as the next
		// two asserts check.
		click(first, first.getString(R.string.next));
		assertTrue(texts(first).contains("Should answer this question"));
		// The same check as asserting that first is still on top.
		assertFalse(driver.top() != first);

		click(first, "South");
		click(first, first.getString(R.string.next));
		mctest end = waitFor(mctest.class);
		// The South answer leads to the question whose QuestionNow extra is 2.
		assertEquals(2, end.getIntent().getIntExtra("QuestionNow", -1));
		assertTrue(texts(end).contains("You reach Antarctica.\n"));
		assertEquals(View.GONE, end.findViewById(R.id.NextBtn).getVisibility());
		click(end, end.getString(R.string.back));
		// Back on the end question leaves result code 1, the code that closes the chain.
		assertEquals(1, shadowOf(end).getResultCode());
	}

	@Test
	public void weightedSumShowsTheBandHoldingTheTotal() throws Exception {
		mctestIntro intro = intro("traveller.plist");
		// Only the shuffled start is offered for this quiz.
		assertEquals(View.GONE, intro.findViewById(R.id.IntroBtn).getVisibility());
		click(intro, intro.getString(R.string.startShuffled));
		for (int q = 0; q < 2; q++) {
			mctest question = waitFor(mctest.class);
			// The order is shuffled, so the answer is picked by which question is showing.
			click(question, texts(question).contains("How often do you fly?\n") ? "Sometimes" : "A climb");
			click(question, question.getString(R.string.next));
		}
		mctestExplanation band = waitFor(mctestExplanation.class);
		// The band page is loaded with a script tag whose asset path is built from the package
		// name.
		assertEquals("<script src=\"file:///android_asset/" + band.getPackageName() + "/MultipleChoice/jquery-1.5.2.min.js\"></script><p>You are an explorer.</p>",
				shadowOf((WebView) band.findViewById(R.id.Explanation)).getLastLoadDataWithBaseURL().data);
		assertTrue(texts(band).contains("What Traveller Are You?"));
	}
}
