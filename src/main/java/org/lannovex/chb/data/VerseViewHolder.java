/*
 * Plain holder of five public text view references, set and read by outside code.
 */
package org.lannovex.chb.data;

import android.widget.TextView;

public class VerseViewHolder {
	public TextView textViewBookName;
	public TextView textViewChapterNumber;
	public TextView textViewColon;
	public TextView textViewVerse;
	public TextView textViewVerseNumber;
}
