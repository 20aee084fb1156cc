/*
 * Starts the app the way the launcher does, prints the reader's title and the visible verses, then
 * draws the whole window into a bitmap and writes it to target/start.png. It asserts nothing, so
 * it fails only when a step throws.
 */
package org.lannovex.chb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: Robolectric hosts it as Android would. Run with mvn -B test -Dtest=StartApp;
 * it prints what the reader shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		VersesActivity reader = AppDriver.start().get();
		TextView book = reader.findViewById(R.id.textViewCustomBookTitle);
		TextView chapter = reader.findViewById(R.id.textViewCustomChapterNumber);
		System.out.println("Book: " + book.getText() + "  Chapter: " + chapter.getText());
		ListView verses = reader.findViewById(R.id.verses_list);
		for (int i = 0; i < verses.getChildCount(); i++) {
			View row = verses.getChildAt(i);
			System.out.println(((TextView) row.findViewById(R.id.textViewVerseNumber)).getText() + " "
					+ ((TextView) row.findViewById(R.id.textViewVerse)).getText());
		}
		View screen = reader.getWindow().getDecorView();
		// The bitmap is sized to the laid-out window; a window of zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist;
		// try-with-resources closes the file even if compress fails.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
