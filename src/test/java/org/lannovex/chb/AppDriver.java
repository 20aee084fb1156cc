package org.lannovex.chb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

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
		ReflectionHelpers.setStaticField(DbManager.class, "mDb", null);
		ReflectionHelpers.setStaticField(DbManager.class, "mDbHelper", null);
		ReflectionHelpers.setStaticField(DbManager.class, "_instance", null);
		ReflectionHelpers.setStaticField(Util.class, "_instance", null);
	}

	/** Runs the main looper, 10 ms of its clock at a time, until background work makes the condition hold. */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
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

	static void waitForVerses(VersesActivity reader) {
		ListView list = reader.findViewById(R.id.verses_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& list.getChildCount() > 0);
	}
}
