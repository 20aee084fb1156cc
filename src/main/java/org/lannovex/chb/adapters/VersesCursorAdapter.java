/*
 * Renders the verses of the current chapter, each row holding the verse text and its number, sized
 * from DbManager's font size. getView inflates the verse layout only when no view is recycled, so
 * the typeface and sizes are set once per inflated view. It caches the views in a VerseViewHolder
 * tag and routes touches on every row to VersesActivity, while SimpleCursorAdapter does the column
 * binding.
 */
package org.lannovex.chb.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.lannovex.chb.R;
import org.lannovex.chb.VersesActivity;
import org.lannovex.chb.data.VerseViewHolder;
import org.lannovex.chb.database.DbManager;

public class VersesCursorAdapter extends SimpleCursorAdapter {

	LayoutInflater layoutInflater;
	DbManager mDbManager = DbManager.getInstance();
	VersesActivity mVersesActivity;
	TextView mFootNoteTextView;
	
	public VersesCursorAdapter(VersesActivity context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		
		mVersesActivity = context; 
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return super.getCount();
	}
	
	public Object getItem(int position) {
		return super.getItem(position);
	}
	
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VerseViewHolder holder = new VerseViewHolder();
		
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.verse, null);
			holder.textViewVerse = (TextView) convertView.findViewById(R.id.textViewVerse);
			holder.textViewVerseNumber = (TextView) convertView.findViewById(R.id.textViewVerseNumber);
			holder.textViewVerse.setTypeface(mDbManager.getHindiTypeFace(mVersesActivity));
			int fontSize = mDbManager.getFontSize();
			holder.textViewVerse.setTextSize(fontSize);
			// The number is drawn 4 smaller than the verse text when the font size is above 2,
			// e.g. 18 gives 14, and a size of 2 or less is used unchanged.
			holder.textViewVerseNumber.setTextSize(fontSize > 2 ? fontSize - 4 : fontSize);
			// The minimum width adds a third of the font size using integer division; e.g. 18
			// gives 18 + 6 = 24.
			holder.textViewVerseNumber.setMinimumWidth(fontSize + (fontSize / 3));
			convertView.setTag(holder);
		} else {
			holder = (VerseViewHolder) convertView.getTag();
		}
		
		// The activity itself is the touch listener and is set on both new and recycled rows.
		convertView.setOnTouchListener(mVersesActivity);
		
		return super.getView(position, convertView, parent);
	}
}
