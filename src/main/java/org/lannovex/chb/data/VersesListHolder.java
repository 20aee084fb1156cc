/*
 * Plain holder with one public text view reference, set and read by outside code.
 */
package org.lannovex.chb.data;

import android.widget.TextView;

public class VersesListHolder {
	public TextView textViewVerseNumber;
}
