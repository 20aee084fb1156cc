/*
 * Tests the settings font slider end to end. Dragging previews the size in the label and the
 * sample verse without saving; release saves it to DbManager and to the key-value table. After
 * that, the reader's rows, the search results and a relaunch all use the saved size. touch turns a
 * progress value into an x position on the bar, so the SeekBar's own touch handling moves it.
 */
package org.lannovex.chb;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lannovex.chb.database.DbManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	@Before
	public void freshProcess() {
		AppDriver.freshProcess();
	}

	private static void touch(SeekBar bar, int action, int progress) {
		// Maps progress onto the track between the paddings; with 16 px padding on each side,
		// width 232 and max 40, progress 20 lands at 16 + 200 × 20 / 40 = 116.
		float x = bar.getPaddingLeft()
				+ (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
	}

	private static float sp(TextView view, int size) {
		// Converts sp to pixels the same way the views do, so the exact comparisons below use the
		// same float.
		return size * view.getResources().getDisplayMetrics().scaledDensity;
	}

	private static float firstVerseSize(ListView list) {
		return ((TextView) list.getChildAt(0).findViewById(R.id.textViewVerse)).getTextSize();
	}

	@Test
	public void fontSizeIsPreviewedWhileDraggingAndSavedOnRelease() {
		ActivityController<VersesActivity> reader = AppDriver.start();
		ActivityController<SettingsActivity> settings =
				AppDriver.openFromReader(reader, R.id.settings, SettingsActivity.class);
		SettingsActivity screen = settings.get();
		TextView label = screen.findViewById(R.id.textFontSize);
		TextView preview = screen.findViewById(R.id.text_verse);
		SeekBar bar = screen.findViewById(R.id.fontSeekBar);
		assertEquals("12", label.getText().toString());
		assertEquals(sp(preview, 12), preview.getTextSize(), 0.01);

		touch(bar, MotionEvent.ACTION_DOWN, 20);
		assertEquals("20", label.getText().toString());
		assertEquals(sp(preview, 20), preview.getTextSize(), 0.01);
		touch(bar, MotionEvent.ACTION_MOVE, 30);
		assertEquals("30", label.getText().toString());
		assertEquals(sp(preview, 30), preview.getTextSize(), 0.01);
		// While dragging, only the preview changes; the stored size is still 12.
		assertEquals(12, DbManager.getInstance().getFontSize());
		touch(bar, MotionEvent.ACTION_UP, 30);
		// Release updates the in-memory size at once, and the database write is awaited after it.
		assertEquals(30, DbManager.getInstance().getFontSize());
		AppDriver.waitUntil(() -> "30".equals(DbManager.getInstance().getDbKeyValue("font_size")));

		screen.findViewById(R.id.back).performClick();
		AppDriver.backToReader(reader, settings);
		ListView verses = reader.get().findViewById(R.id.verses_list);
		AppDriver.waitUntil(() -> firstVerseSize(verses) == sp(preview, 30));

		ActivityController<SearchActivity> search = AppDriver.openSearch(reader);
		ListView results = search.get().findViewById(R.id.book_list);
		((EditText) search.get().findViewById(R.id.search_editText)).setText("ruth");
		AppDriver.waitUntil(() -> results.getChildCount() > 0 && firstVerseSize(results) == sp(preview, 30));

		AppDriver.stopProcess();
		ListView restarted = AppDriver.start().get().findViewById(R.id.verses_list);
		// After stopProcess the size can only come from the database file, so 30 here proves it
		// was written.
		assertEquals(sp(preview, 30), firstVerseSize(restarted), 0.01);
	}
}
