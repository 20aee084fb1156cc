/*
 * Lists the chapter numbers and highlights the row whose position matches DbManager's selected
 * chapter. getView inflates the chapter layout when no view is recycled and caches the number text
 * view in a ChapterViewHolder tag. It then styles the row by position, attaches a click listener
 * and leaves the cursor binding to SimpleCursorAdapter. A click parses the row's chapter number,
 * stores it together with the default verse number, then reloads the verse tab and the verse view.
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
import org.lannovex.chb.data.ChapterViewHolder;
import org.lannovex.chb.database.DbManager;
import org.lannovex.chb.util.Const;

public class ChaptersListSimpleAdapter extends SimpleCursorAdapter {
	DbManager mDbManager = DbManager.getInstance();
	LayoutInflater layoutInflater;
	VersesActivity mVersesActivity;
	
	public ChaptersListSimpleAdapter(VersesActivity context, int layout, Cursor c, String[] from, int[] to) {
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
		ChapterViewHolder holder = new ChapterViewHolder();
		
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.chapter, null);
			holder.textViewChapterNumber = (TextView) convertView.findViewById(R.id.textViewChapterNumber);
			convertView.setTag(holder);
		} else {
			holder = (ChapterViewHolder) convertView.getTag();
		}

		/**
		 * Check for selected chapter and alter text color
		 */
		if((position + 1) == mDbManager.getSelectedChapter()) {
			// Positions are zero-based while chapters start at 1, so position 0 stands for chapter
			// 1; e.g. position 2 is highlighted when chapter 3 is selected.
			holder.textViewChapterNumber.setTextColor(mVersesActivity.getResources().getColor(R.color.maroon_start));
			holder.textViewChapterNumber.setTypeface(mDbManager.getHindiTypeFace(mVersesActivity), Typeface.BOLD);
		} else {
			holder.textViewChapterNumber.setTextColor(mVersesActivity.getResources().getColor(R.color.black));
			holder.textViewChapterNumber.setTypeface(mDbManager.getHindiTypeFace(mVersesActivity), Typeface.NORMAL);
		}

		// A new listener is attached on every call, replacing any earlier one on a recycled view;
		// it finds the holder through the row's tag.
		convertView.setOnClickListener(new ChapterClickListener());
		return super.getView(position, convertView, parent);
	}
	
	private class ChapterClickListener implements OnClickListener {
		public void onClick(View v) {
			ChapterViewHolder holder = (ChapterViewHolder) v.getTag();
			// Non-numeric chapter text leaves the stored chapter and verse unchanged, yet the
			// verse tab and verse view below still reload.
			try {
				int chapterNumber = Integer.parseInt(holder.textViewChapterNumber.getText().toString());
				mDbManager.setSelectedChapter(chapterNumber);
				mDbManager.setSelectedVerseNumber(Const.DEFAULT_VERSE_NUMBER);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			mVersesActivity.loadTabVerses();
			mVersesActivity.loadVerseView(false);
		}
	}
}
