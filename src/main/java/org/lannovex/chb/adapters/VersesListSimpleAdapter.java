/*
 * Lists the verse numbers and highlights the row whose position matches DbManager's selected verse
 * number. getView inflates the verse number layout when nothing is recycled and caches its text
 * view in a VersesListHolder tag. It then styles the row by position and attaches a click listener
 * before SimpleCursorAdapter binds the data. A click parses the number shown, stores it as the
 * selected verse and asks VersesActivity to reload its verse view with true.
 */
package org.lannovex.chb.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.lannovex.chb.R;
import org.lannovex.chb.VersesActivity;
import org.lannovex.chb.data.VersesListHolder;
import org.lannovex.chb.database.DbManager;

public class VersesListSimpleAdapter extends SimpleCursorAdapter {
	DbManager mDbManager = DbManager.getInstance();
	LayoutInflater layoutInflater;
	VersesActivity mVersesActivity;

	public VersesListSimpleAdapter(VersesActivity context, int layout, Cursor c, String[] from, int[] to) {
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
		VersesListHolder holder = new VersesListHolder();

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.verse_list, null);
			holder.textViewVerseNumber = (TextView) convertView.findViewById(R.id.textViewVerseNumber);

			convertView.setTag(holder);
		} else {
			holder = (VersesListHolder) convertView.getTag();
		}

		/**
		 * Highlight selected verse number
		 */
		if((position + 1) == mDbManager.getSelectedVerseNumber()) {
			// Position is zero-based and verse numbers start at 1, so position 4 is highlighted
			// when verse 5 is selected.
			holder.textViewVerseNumber.setTextColor(mVersesActivity.getResources().getColor(R.color.maroon_start));
			holder.textViewVerseNumber.setTypeface(mDbManager.getHindiTypeFace(mVersesActivity), Typeface.BOLD);
		} else {
			holder.textViewVerseNumber.setTextColor(mVersesActivity.getResources().getColor(R.color.black));
			holder.textViewVerseNumber.setTypeface(mDbManager.getHindiTypeFace(mVersesActivity), Typeface.NORMAL);
		}

		// A fresh listener replaces any earlier one on recycled rows and reads the holder from the
		// clicked view's tag.
		convertView.setOnClickListener(new VerseClickListener());
		return super.getView(position, convertView, parent);
	}

	private class VerseClickListener implements OnClickListener {
		public void onClick(View v) {
			VersesListHolder holder = (VersesListHolder) v.getTag();
			// Non-numeric text leaves the selected verse unchanged, but the verse view below is
			// reloaded anyway.
			try {
				int verseNumber = Integer.parseInt(holder.textViewVerseNumber.getText().toString());
				mDbManager.setSelectedVerseNumber(verseNumber);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			mVersesActivity.loadVerseView(true);
		}
	}
}
