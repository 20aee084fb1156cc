package org.lannovex.chb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.lannovex.chb.database.DbManager;
import org.lannovex.chb.util.Util;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Does the host's part of a start: launcher activity, its started intent, the reader. */
final class AppDriver {

	private AppDriver() {
	}

	/** Forgets the previous test's open database, as a new process would. */
	static void freshProcess() {
		// These names must match the statics of DbManager and Util. A rename only shows up when
		// the tests run, as a reflection failure.
		ReflectionHelpers.setStaticField(DbManager.class, "mDb", null);
		ReflectionHelpers.setStaticField(DbManager.class, "mDbHelper", null);
		ReflectionHelpers.setStaticField(DbManager.class, "_instance", null);
		ReflectionHelpers.setStaticField(Util.class, "_instance", null);
	}

	/** Ends the running "process": its database is closed and its statics forgotten. */
	static void stopProcess() {
		// The handle is closed before its field is cleared, because it cannot be reached
		// afterwards. This needs a prior start, since a null mDb makes close() throw.
		ReflectionHelpers.<SQLiteDatabase>getStaticField(DbManager.class, "mDb").close();
		freshProcess();
	}

	/** Runs the main looper, 10 ms of its clock at a time, until background work makes the condition hold. */
	static void waitUntil(BooleanSupplier condition) {
		// The 10 s limit is wall-clock time, not looper time, because the app's background work
		// runs on real threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Posted results are delivered before the condition is checked, so work finished in
			// the last pass counts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				// The real sleep gives background threads time to post their results.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the splash screen's InitTask and returns the intent it started. */
	static Intent splash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent[] next = new Intent[1];
		// The lambda stores the intent in the array, since a captured local must be effectively
		// final.
		waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the app from its launcher and waits until the reader shows its verses. */
	static ActivityController<VersesActivity> start() {
		ActivityController<VersesActivity> reader =
				Robolectric.buildActivity(VersesActivity.class, splash()).setup();
		waitForVerses(reader.get());
		return reader;
	}

	/** A finger put down on the first verse, which shows the navigation bar. */
	static void touchReadingArea(VersesActivity reader) {
		ListView verses = reader.findViewById(R.id.verses_list);
		long now = SystemClock.uptimeMillis();
		verses.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a screen from the reader's navigation bar, as the user does; the reader stops behind it. */
	static <T extends Activity> ActivityController<T> openFromReader(ActivityController<VersesActivity> reader,
			int imageId, Class<T> screen) {
		touchReadingArea(reader.get());
		reader.get().findViewById(imageId).performClick();
		Intent intent = shadowOf(reader.get()).getNextStartedActivity();
		// This fails at once if the button opened some other screen, rather than later on a wrong
		// cast.
		if (!intent.getComponent().getClassName().equals(screen.getName())) throw new AssertionError(intent);
		// Emptying this queue means a later getNextStartedActivityForResult sees only starts made
		// after this point.
		while (shadowOf(reader.get()).getNextStartedActivityForResult() != null) {
			// the same starts, as startActivityForResult records them
		}
		// The reader stops before the new screen is created, as in a real switch of activities.
		reader.pause().stop();
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Opens the search screen from the reader and waits for its first, empty, result list. */
	static ActivityController<SearchActivity> openSearch(ActivityController<VersesActivity> reader) {
		ActivityController<SearchActivity> search = openFromReader(reader, R.id.search, SearchActivity.class);
		ListView results = search.get().findViewById(R.id.book_list);
		waitUntil(() -> results.getAdapter() != null);
		return search;
	}

	/** Once a screen has finished, the reader comes back to the front and reloads its verses. */
	static void backToReader(ActivityController<VersesActivity> reader, ActivityController<?> screen) {
		waitUntil(() -> screen.get().isFinishing());
		screen.pause().stop().destroy();
		// The reader goes through restart, not create, so it keeps its state and reloads from it.
		reader.restart().resume();
		waitForVerses(reader.get());
	}

	/** The search results, made as the list makes its rows, as "book chapter:verse" lines. */
	static String searchResults(SearchActivity search) {
		ListView results = search.findViewById(R.id.book_list);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			// A null convertView builds each row fresh, so rows scrolled off screen are included
			// too.
			View row = results.getAdapter().getView(i, null, results);
			rows.append(text(row, R.id.textViewBookName)).append(' ').append(text(row, R.id.textViewChapterNumber))
					.append(':').append(text(row, R.id.textViewVerseNumber)).append('\n');
		}
		return rows.toString();
	}

	/** The reader's title bar: book name, a space, chapter number. */
	static String title(VersesActivity reader) {
		View screen = reader.getWindow().getDecorView();
		return text(screen, R.id.textViewCustomBookTitle) + " " + text(screen, R.id.textViewCustomChapterNumber);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void waitForVerses(VersesActivity reader) {
		ListView list = reader.findViewById(R.id.verses_list);
		// The child count becomes nonzero only after layout, and callers then touch getChildAt(0).
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& list.getChildCount() > 0);
	}
}
