/*
 * Tests the search screen opened from the reader without the keyboard enabled, so each test begins
 * with the prompt that offers the keyboard settings. setUp resets the statics and picker count,
 * starts the reader and opens search. find sets the query and waits until the progress bar is gone
 * before it reads the rows. The tests cover English book, chapter and verse queries, empty
 * results, opening a result in the reader, the path from settings to the picker, and the back
 * buttons of both screens.
 */
package org.lannovex.chb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PickerShadow.class)
public class SearchTest {

	private ActivityController<VersesActivity> reader;
	private ActivityController<SearchActivity> search;

	@Before
	public void openSearch() {
		AppDriver.freshProcess();
		PickerShadow.shown = 0;
		reader = AppDriver.start();
		search = AppDriver.openSearch(reader);
	}

	private static AlertDialog prompt() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Only part of the message is matched, so a change to the rest of the wording does not
		// break the check.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("enable EC Hindi Keyboard"));
		return dialog;
	}

	/** Types a search and returns the result rows. */
	private String find(String text) {
		((EditText) search.get().findViewById(R.id.search_editText)).setText(text);
		// A query that never shows the progress bar passes at once, so the rows read are those
		// present at that moment.
		AppDriver.waitUntil(() -> search.get().findViewById(R.id.searchProgressBar).getVisibility() != View.VISIBLE);
		return AppDriver.searchResults(search.get());
	}

	@Test
	public void englishSearchFindsBookChapterAndVerse() {
		prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		EditText field = search.get().findViewById(R.id.search_editText);
		assertEquals(search.get().getString(R.string.search_eng), field.getHint().toString());
		assertEquals(Typeface.DEFAULT, field.getTypeface());

		// "ruth" gives all six verses of the book, "Ruth 2" ignores case and keeps chapter 2, and
		// "ruth 1:2" gives a single verse.
		assertEquals("रूत 1:1\nरूत 1:2\nरूत 1:3\nरूत 2:1\nरूत 2:2\nरूत 2:3\n", find("ruth"));
		assertEquals("रूत 2:1\nरूत 2:2\nरूत 2:3\n", find("Ruth 2"));
		assertEquals("रूत 1:2\n", find("ruth 1:2"));
		String noResult = search.get().getString(R.string.no_result);
		for (String nothing : new String[] {"zzz", " "}) {
			// A query with no match and a query of one space both give no rows; the progress
			// layout stays visible and shows the no-result text instead.
			assertEquals("", find(nothing));
			assertEquals(View.VISIBLE, search.get().findViewById(R.id.llProgressBar).getVisibility());
			assertEquals(noResult, AppDriver.text(search.get().getWindow().getDecorView(), R.id.empty_text));
		}
	}

	@Test
	public void choosingResultOpensItInReader() {
		prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		find("genesis 1:5");
		((ListView) search.get().findViewById(R.id.book_list)).getChildAt(0).performClick();
		AppDriver.backToReader(reader, search);
		VersesActivity screen = reader.get();
		ListView verses = screen.findViewById(R.id.verses_list);
		// Verse 5 is at list position 4, so the reader has scrolled to the chosen verse.
		AppDriver.waitUntil(() -> verses.getFirstVisiblePosition() == 4);
		assertEquals("उत्पत्ति 1", AppDriver.title(screen));

		// The field is reassigned because find and backToReader act on the search screen held in
		// it.
		search = AppDriver.openSearch(reader);
		find("ruth 2:3");
		((ListView) search.get().findViewById(R.id.book_list)).getChildAt(0).performClick();
		AppDriver.backToReader(reader, search);
		AppDriver.waitUntil(() -> "रूत 2".equals(AppDriver.title(screen)));
		screen.findViewById(R.id.next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Ruth 2 is the last chapter here, so next is hidden and a click leaves the title
		// unchanged.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.next).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.prev).getVisibility());
		assertEquals("रूत 2", AppDriver.title(screen));
	}

	@Test
	public void keyboardPromptLeadsToSettingsAndThenPicker() {
		prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult settings = shadowOf(search.get()).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.intent.getAction());
		assertEquals(0, PickerShadow.shown);
		// Coming back from the settings screen, even as canceled, makes the screen show the
		// picker; 250 ms of looper time is enough for it, and before the return the count is still
		// 0.
		shadowOf(search.get()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals(1, PickerShadow.shown);
	}

	@Test
	public void cancelClosesPromptAndBackReturnsToReader() {
		AlertDialog dialog = prompt();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Cancel only closes the prompt and starts no other screen.
		assertEquals(null, shadowOf(search.get()).getNextStartedActivityForResult());
		search.get().findViewById(R.id.back).performClick();
		AppDriver.backToReader(reader, search);

		ActivityController<SettingsActivity> settings =
				AppDriver.openFromReader(reader, R.id.settings, SettingsActivity.class);
		settings.get().findViewById(R.id.back).performClick();
		AppDriver.backToReader(reader, settings);
	}
}
