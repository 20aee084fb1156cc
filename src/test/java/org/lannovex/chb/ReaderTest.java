/*
 * Tests the reader from a fresh start: the database copy and its version check, the stored reading
 * place and font size, chapter navigation with the bar that hides itself, and the drawer's books,
 * chapters and verses grids. Each test first clears DbManager's statics, so it begins as a new
 * process would, and stopProcess followed by start acts as a relaunch on the same files. Anything
 * loaded in the background is read only after waitUntil polling has seen it. Checks on the open
 * database use the static handle that openDb reads by reflection.
 */
package org.lannovex.chb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lannovex.chb.adapters.BooksListCursorAdapter;
import org.lannovex.chb.adapters.ChaptersListSimpleAdapter;
import org.lannovex.chb.adapters.VersesListSimpleAdapter;
import org.lannovex.chb.database.DbManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

	/**
	 * Opaque ARGB colours: maroon marks the selected book, chapter or verse, and black the others.
	 */
	private static final int MAROON = 0xFF800000;
	private static final int BLACK = 0xFF000000;

	@Before
	public void freshProcess() {
		AppDriver.freshProcess();
	}

	/**
	 * Bold can come from a bold typeface or from the paint's fake-bold flag; either counts, so the
	 * check holds whichever way the cell is styled.
	 */
	private static boolean bold(TextView view) {
		return view.getTypeface().isBold() || view.getPaint().isFakeBoldText();
	}

	/**
	 * The title can change before the new chapter's rows exist, so this also waits until the list
	 * has rows and laid-out children before later reads of it.
	 */
	private static void waitForTitle(VersesActivity reader, String title) {
		AppDriver.waitUntil(() -> title.equals(AppDriver.title(reader)));
		AppDriver.waitForVerses(reader);
	}

	private static SQLiteDatabase openDb() {
		// DbManager's static handle, opened by the app's start; it is null after freshProcess and
		// closed by stopProcess.
		return ReflectionHelpers.getStaticField(DbManager.class, "mDb");
	}

	@Test
	public void freshInstallCopiesDatabaseAndOpensStoredPlace() {
		// The app's database file in the app's database directory; it must be absent before the
		// first start and present after it.
		File db = RuntimeEnvironment.getApplication().getDatabasePath("hindi_bible.db.png");
		assertFalse(db.exists());
		VersesActivity reader = AppDriver.start().get();
		assertTrue(db.exists());
		assertEquals("उत्पत्ति 1", AppDriver.title(reader));
	}

	@Test
	public void secondStartKeepsReadingPlace() {
		VersesActivity reader = AppDriver.start().get();
		// Moving to chapter 2 stores the place; stopProcess closes the database and clears the
		// statics, so the second start can only learn the place from the file.
		reader.findViewById(R.id.next).performClick();
		waitForTitle(reader, "उत्पत्ति 2");
		AppDriver.stopProcess();
		assertEquals("उत्पत्ति 2", AppDriver.title(AppDriver.start().get()));
	}

	@Test
	public void installedCopyOfAnotherVersionIsReplacedFromAsset() {
		AppDriver.start();
		// The stored book is changed and the file is stamped version 3. After the relaunch, the
		// title is back at chapter 1 and the version reads 4, which shows the app copied the
		// database again and dropped the changed place.
		openDb().execSQL("UPDATE key_value SET value='मत्ती' WHERE key='selected_book'");
		openDb().setVersion(3);
		AppDriver.stopProcess();
		assertEquals("उत्पत्ति 1", AppDriver.title(AppDriver.start().get()));
		assertEquals(4, openDb().getVersion());
	}

	@Test
	public void readsChapterAtStoredFontSize() {
		VersesActivity reader = AppDriver.start().get();
		assertEquals("उत्पत्ति 1", AppDriver.title(reader));
		ListView verses = reader.findViewById(R.id.verses_list);
		// Chapter 1 of the bundled database has 24 verses.
		assertEquals(24, verses.getAdapter().getCount());
		View first = verses.getChildAt(0);
		assertEquals("1", AppDriver.text(first, R.id.textViewVerseNumber));
		assertEquals("किसान खेत में प्रेम से गीत गाते रहे।", AppDriver.text(first, R.id.textViewVerse));
		TextView verse = first.findViewById(R.id.textViewVerse);
		float density = reader.getResources().getDisplayMetrics().scaledDensity;
		// The stored size 12 is in sp, so the pixel size is 12 times scaledDensity; at
		// scaledDensity 1.5 that is 18 px, compared within 0.01.
		assertEquals(12 * density, verse.getTextSize(), 0.01);
		assertSame(DbManager.getInstance().getHindiTypeFace(reader), verse.getTypeface());
	}

	@Test
	public void nextAndPreviousStopAtBoundsAndBarHidesAfterThreeSeconds() {
		VersesActivity reader = AppDriver.start().get();
		View bar = reader.findViewById(R.id.navigationRL);
		View prev = reader.findViewById(R.id.prev);
		View next = reader.findViewById(R.id.next);
		assertEquals(View.GONE, bar.getVisibility());

		AppDriver.touchReadingArea(reader);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// At chapter 1 the previous arrow is invisible, and clicking it anyway leaves the title
		// unchanged.
		assertEquals(View.INVISIBLE, prev.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());

		prev.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("उत्पत्ति 1", AppDriver.title(reader));

		next.performClick();
		waitForTitle(reader, "उत्पत्ति 2");
		assertEquals(View.VISIBLE, prev.getVisibility());
		next.performClick();
		waitForTitle(reader, "उत्पत्ति 3");
		// Chapter 3 is the last here: next turns invisible, and a further click keeps the title at
		// chapter 3.
		assertEquals(View.INVISIBLE, next.getVisibility());
		next.performClick();
		waitForTitle(reader, "उत्पत्ति 3");

		AppDriver.touchReadingArea(reader);
		// The touch restarts the hide timer: 2900 ms later the bar still shows, and after 3900 ms
		// it is gone, so it hides somewhere in between.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.GONE, bar.getVisibility());
	}

	/**
	 * Tabs swap the grid's adapter, so this first waits for the expected adapter class and then
	 * for a laid-out cell whose given text view holds the value. It returns the last such cell; a
	 * value that is only off screen is never found, and waitUntil fails after 10 s.
	 */
	private static View gridRow(VersesActivity reader, Class<?> adapter, int id, String value) {
		GridView grid = reader.findViewById(R.id.gridView);
		// A one-slot array lets the lambda hand the found cell back out.
		View[] found = new View[1];
		AppDriver.waitUntil(() -> {
			if (!adapter.isInstance(grid.getAdapter())) return false;
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (AppDriver.text(grid.getChildAt(i), id).equals(value)) found[0] = grid.getChildAt(i);
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The text colour of a grid cell, which is itself the number's text view. */
	private static int color(View cell) {
		return ((TextView) cell).getCurrentTextColor();
	}

	private static VersesActivity openDrawer() {
		VersesActivity reader = AppDriver.start().get();
		((SlidingDrawer) reader.findViewById(R.id.slidingDrawer)).open();
		return reader;
	}

	@Test
	public void booksTabSwitchesTestamentsAndOpensChosenBook() {
		VersesActivity reader = openDrawer();
		TextView selected = gridRow(reader, BooksListCursorAdapter.class, R.id.textViewBookName, "उत्पत्ति")
				.findViewById(R.id.textViewBookName);
		assertEquals(MAROON, selected.getCurrentTextColor());
		assertTrue(bold(selected));
		// The old-testament button is hidden while old-testament books are shown.
		assertEquals(View.GONE, reader.findViewById(R.id.buttonOld).getVisibility());

		reader.findViewById(R.id.buttonNew).performClick();
		assertNotNull(gridRow(reader, BooksListCursorAdapter.class, R.id.textViewBookName, "मरकुस"));
		// The new testament in the bundled database has two books, and the two testament buttons
		// swap visibility.
		assertEquals(2, ((GridView) reader.findViewById(R.id.gridView)).getAdapter().getCount());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.buttonOld).getVisibility());
		assertEquals(View.GONE, reader.findViewById(R.id.buttonNew).getVisibility());

		reader.findViewById(R.id.buttonOld).performClick();
		selected = gridRow(reader, BooksListCursorAdapter.class, R.id.textViewBookName, "उत्पत्ति")
				.findViewById(R.id.textViewBookName);
		View exodus = gridRow(reader, BooksListCursorAdapter.class, R.id.textViewBookName, "निर्गमन");
		exodus.performClick();
		TextView exodusName = exodus.findViewById(R.id.textViewBookName);
		assertEquals(MAROON, exodusName.getCurrentTextColor());
		assertTrue(bold(exodusName));
		// One click moves the highlight: the new book turns maroon and bold while the old
		// selection returns to black and regular.
		assertEquals(BLACK, selected.getCurrentTextColor());
		assertFalse(bold(selected));
		assertNotNull(gridRow(reader, ChaptersListSimpleAdapter.class, R.id.textViewChapterNumber, "2"));
		waitForTitle(reader, "निर्गमन 1");
		// Once a book is chosen, the grid moves on to chapters and the testament buttons are
		// hidden.
		assertEquals(View.GONE, reader.findViewById(R.id.oldnewlayout).getVisibility());
	}

	@Test
	public void chaptersTabOpensChosenChapterAtFirstVerse() {
		VersesActivity reader = openDrawer();
		reader.findViewById(R.id.textViewTabChaptersTitle).performClick();
		assertEquals(MAROON, color(gridRow(reader, ChaptersListSimpleAdapter.class, R.id.textViewChapterNumber, "1")));
		View two = gridRow(reader, ChaptersListSimpleAdapter.class, R.id.textViewChapterNumber, "2");
		assertEquals(BLACK, color(two));
		// Choosing chapter 2 opens the verse grid with verse 1 marked as selected.
		two.performClick();
		assertEquals(BLACK, color(gridRow(reader, VersesListSimpleAdapter.class, R.id.textViewVerseNumber, "3")));
		assertEquals(MAROON, color(gridRow(reader, VersesListSimpleAdapter.class, R.id.textViewVerseNumber, "1")));
		waitForTitle(reader, "उत्पत्ति 2");
		assertEquals(1, DbManager.getInstance().getSelectedVerseNumber());
		// Choosing only a chapter stores verse 1 and leaves the list at its top.
		assertEquals(0, ((ListView) reader.findViewById(R.id.verses_list)).getFirstVisiblePosition());
	}

	@Test
	public void versesTabClosesDrawerAndScrollsToVerse() {
		VersesActivity reader = openDrawer();
		SlidingDrawer drawer = reader.findViewById(R.id.slidingDrawer);
		reader.findViewById(R.id.textViewTabVersesTitle).performClick();
		gridRow(reader, VersesListSimpleAdapter.class, R.id.textViewVerseNumber, "5").performClick();
		ListView verses = reader.findViewById(R.id.verses_list);
		// Verse 5 sits at list position 4, counting from zero; the drawer must close and the list
		// must show that verse first.
		AppDriver.waitUntil(() -> !drawer.isOpened() && verses.getFirstVisiblePosition() == 4);
	}
}
