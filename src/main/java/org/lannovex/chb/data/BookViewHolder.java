/*
 * Plain holder of public references to three text views and a relative layout, filled and read by
 * outside code.
 */
package org.lannovex.chb.data;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class BookViewHolder {
	public TextView textViewBookName;
	public TextView textViewBookEngName;
	public TextView textViewBookChapterCount;
	public RelativeLayout relativeLayout;
	
}
