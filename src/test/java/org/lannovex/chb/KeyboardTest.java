/*
 * Drives the app's Hindi input method directly and through the search screen. setUp builds the
 * service under Robolectric, inflates its key view by hand and shows its window so touches reach
 * the keys. bindTo attaches the service to an EditText's input connection, and type turns key
 * labels into a tap at each key's centre, so every character arrives through onKey as it would on
 * a device. The tests check committed text, the delete and done keys, a Hindi search with
 * highlighted matches, and what the search screen does when the keyboard is enabled but not
 * chosen. PickerShadow.shown is static and shared by all tests, so setUp resets it.
 */
package org.lannovex.chb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lannovex.chb.database.DbManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PickerShadow.class)
public class KeyboardTest {

	/** The keyboard, with the system's side of "hide yourself" recorded. */
	public static class ObservedKeyboard extends HindiKeyboard {
		/**
		 * Starts false and is set only by the override below, so it turns true exactly when a key
		 * asks the service to hide itself.
		 */
		boolean hidden;

		@Override
		public void requestHideSelf(int flags) {
			// Recording before calling super means the flag is set whatever the inherited hide
			// then does.
			hidden = true;
			super.requestHideSelf(flags);
		}
	}

	private ObservedKeyboard keyboard;
	private KeyboardView keys;

	@Before
	public void setUp() {
		// Clears DbManager's and Util's statics so a database opened by an earlier test in the
		// same JVM is not reused.
		AppDriver.freshProcess();
		// Without this reset, the zero and one picker counts asserted below would include pickers
		// shown in earlier tests.
		PickerShadow.shown = 0;
		keyboard = Robolectric.buildService(ObservedKeyboard.class).create().get();
		// No system binds this service here, so the input view is made by calling
		// onCreateInputView directly, and setInputView places it in the service's window.
		keys = (KeyboardView) keyboard.onCreateInputView();
		keyboard.setInputView(keys);
		// Adding a window requires a token, so the window gets a fresh Binder as one through
		// reflection before show() is called.
		ReflectionHelpers.callInstanceMethod(keyboard.getWindow(), "setToken",
				ClassParameter.from(android.os.IBinder.class, new android.os.Binder()));
		keyboard.getWindow().show();
		// Runs pending main-looper work so the shown key view is measured and laid out before any
		// touch is dispatched to it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What a person does in the system settings: enables the keyboard, and perhaps chooses it. */
	private static void enableKeyboard(boolean chosen) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// get(0) needs at least one service that answers the input-method intent, and the first
		// one found is taken as the app's keyboard.
		ResolveInfo service = app.getPackageManager().queryIntentServices(
				new Intent(InputMethod.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		InputMethodInfo info = new InputMethodInfo(app, service);
		// The keyboard counts as enabled once it is the only entry in the input method manager
		// shadow's enabled list.
		shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
				.setEnabledInputMethodInfoList(Collections.singletonList(info));
		if (chosen) {
			// Being chosen means the secure default-input-method setting holds this keyboard's id;
			// with chosen false the keyboard stays enabled but not default, the case the last test
			// covers.
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
		}
	}

	/**
	 * Does what the system does when a field gains focus: the service's non-public doStartInput
	 * receives the field's own InputConnection, so getCurrentInputConnection in onKey returns it
	 * and commits land in this field. The false argument marks a new start rather than a restart.
	 */
	private void bindTo(EditText field) {
		field.requestFocus();
		EditorInfo editorInfo = new EditorInfo();
		ReflectionHelpers.callInstanceMethod(keyboard, "doStartInput",
				ClassParameter.from(android.view.inputmethod.InputConnection.class,
						field.onCreateInputConnection(editorInfo)),
				ClassParameter.from(EditorInfo.class, editorInfo), ClassParameter.from(boolean.class, false));
	}

	/** Touches each key in turn, by its label. */
	private void type(String... labels) {
		// Any label that matches no key leaves found null, and the centre calculation then throws,
		// failing the test.
		for (String label : labels) {
			Keyboard.Key found = null;
			for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
				// String.valueOf turns a key with no label into "null" instead of throwing, so
				// such keys are skipped rather than matched.
				if (label.equals(String.valueOf(key.label))) found = key;
			}
			// Aims at the key's centre; for example, a key at x 40 that is 36 wide is touched at x
			// 58.
			float x = found.x + found.width / 2f;
			float y = found.y + found.height / 2f;
			long now = SystemClock.uptimeMillis();
			keys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			// Down, then up 40 ms later at the same point, makes a tap; KeyboardView reports the
			// key's primary code to onKey on release.
			keys.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	@Test
	public void keysTypeDeleteAndClose() {
		EditText field = new EditText(Robolectric.setupActivity(android.app.Activity.class));
		bindTo(field);
		type("प", "्", "र", "े", "म", "रिक्त", "2", ":", "रिक्त");
		// The key labelled "रिक्त" commits a space, so the field ends with a trailing space after
		// the colon.
		assertEquals("प्रेम 2: ", field.getText().toString());
		// Each delete removes one character before the cursor: the first takes the trailing space,
		// the second the colon.
		type("मिटाएँ", "मिटाएँ");
		assertEquals("प्रेम 2", field.getText().toString());
		assertFalse(keyboard.hidden);
		type("ठीक");
		assertTrue(keyboard.hidden);
	}

	@Test
	public void hindiSearchThroughKeyboardFindsAndHighlightsWords() throws Exception {
		ActivityController<VersesActivity> reader = AppDriver.start();
		// The keyboard is enabled and chosen before search opens, so the screen shows no prompt
		// and no picker, and switches the field to the Hindi hint and typeface.
		enableKeyboard(true);
		ActivityController<SearchActivity> search = AppDriver.openSearch(reader);
		SearchActivity screen = search.get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, PickerShadow.shown);
		EditText field = screen.findViewById(R.id.search_editText);
		assertEquals("खोजें", field.getHint().toString());
		// assertSame requires the very Typeface instance that DbManager hands out, not an equal
		// one.
		assertSame(DbManager.getInstance().getHindiTypeFace(screen), field.getTypeface());

		bindTo(field);
		// The virama and vowel sign are separate keys; the five commits together spell "प्रेम".
		type("प", "्", "र", "े", "म");
		String expected = "उत्पत्ति 1:1\nउत्पत्ति 1:7\nउत्पत्ति 1:13\nउत्पत्ति 1:19\nउत्पत्ति 2:1\n"
				+ "निर्गमन 1:1\nरूत 1:1\nमत्ती 1:1\nमरकुस 1:1\nमरकुस 3:1\n";
		ListView results = screen.findViewById(R.id.book_list);
		// Results arrive from background work, so the test polls until the rows match exactly: ten
		// rows in book, chapter and verse order.
		AppDriver.waitUntil(() -> expected.equals(AppDriver.searchResults(screen)));
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			TextView verse = results.getAdapter().getView(i, null, results).findViewById(R.id.textViewVerse);
			Spanned text = (Spanned) verse.getText();
			BackgroundColorSpan[] marks = text.getSpans(0, text.length(), BackgroundColorSpan.class);
			assertEquals(1, marks.length);
			// Each row's verse text must carry exactly one background-colour span, covering
			// exactly the searched word.
			assertEquals("प्रेम", text.subSequence(text.getSpanStart(marks[0]), text.getSpanEnd(marks[0])).toString());
		}

		// Five deletes remove the five characters of the word. The field then holds a Hindi book
		// name with chapter and verse, which narrows the results to one row.
		type("मिटाएँ", "मिटाएँ", "मिटाएँ", "मिटाएँ", "मिटाएँ", "र", "ू", "त", "रिक्त", "2", ":", "3");
		AppDriver.waitUntil(() -> "रूत 2:3\n".equals(AppDriver.searchResults(screen)));
		// Choosing the row finishes search; the reader then comes back and shows the chosen book
		// and chapter in its title.
		results.getAdapter().getView(0, null, results).performClick();
		AppDriver.backToReader(reader, search);
		AppDriver.waitUntil(() -> "रूत 2".equals(AppDriver.title(reader.get())));
	}

	@Test
	public void enabledButNotChosenShowsPickerAndStaysEnglish() throws Exception {
		ActivityController<VersesActivity> reader = AppDriver.start();
		// Enabled but not default: the screen opens the picker exactly once, shows no dialog, and
		// keeps the English hint and default typeface.
		enableKeyboard(false);
		SearchActivity screen = AppDriver.openSearch(reader).get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, PickerShadow.shown);
		EditText field = screen.findViewById(R.id.search_editText);
		assertEquals(screen.getString(R.string.search_eng), field.getHint().toString());
		assertEquals(Typeface.DEFAULT, field.getTypeface());
	}
}
