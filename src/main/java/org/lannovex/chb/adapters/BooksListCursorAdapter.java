/*
 * Shows the books as rows of a cursor-backed list and keeps the row whose name matches DbManager's
 * selected book in bold maroon, with the other rows in plain black. getView inflates the book
 * layout when no view is recycled and stores its text views in a BookViewHolder tag.
 * SimpleCursorAdapter then fills the mapped columns, and bindView styles the row against the
 * selected name. A click stores the new book, the default chapter and verse, and the parsed
 * chapter count in the shared DbManager singleton. It then restyles the old and new rows and asks
 * VersesActivity to reload its chapter tab and verse view.
 */
package org.lannovex.chb.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.lannovex.chb.R;
import org.lannovex.chb.VersesActivity;
import org.lannovex.chb.data.BookViewHolder;
import org.lannovex.chb.database.DbManager;
import org.lannovex.chb.util.Const;

public class BooksListCursorAdapter extends SimpleCursorAdapter {

	DbManager mDbManager = DbManager.getInstance();
	LayoutInflater layoutInflater;
	VersesActivity mVersesActivity;
	/**
	 * Holder of the row last styled as selected, set either by bindView or by a click; the click
	 * listener returns it to plain black before marking the newly clicked row.
	 */
	BookViewHolder mPevSelectedBookViewHolder;
	
	public BooksListCursorAdapter(VersesActivity context, int layout, Cursor c, String[] from, int[] to) {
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
		// A fresh holder is built on each call but only kept when a new view is inflated; a
		// recycled view replaces it with the holder stored in its tag.
		BookViewHolder holder = new BookViewHolder();
		
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.book, null);
			
			holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rlView);
			holder.textViewBookChapterCount = (TextView) convertView.findViewById(R.id.textViewChapterCount);
			holder.textViewBookEngName = (TextView) convertView.findViewById(R.id.textViewEngName);
			holder.textViewBookName = (TextView) convertView.findViewById(R.id.textViewBookName);
			// The book name uses DbManager's Hindi typeface; bindView sets it again later with a
			// bold or normal style.
			holder.textViewBookName.setTypeface(mDbManager.getHindiTypeFace(mVersesActivity));
			convertView.setTag(holder);
		} else {
			holder = (BookViewHolder) convertView.getTag();
		}
		// The listener and the holder tag go on the inner relative layout, so the click handler
		// reads the holder from the clicked layout's own tag.
		holder.relativeLayout.setOnClickListener(new BookClickListener());
		holder.relativeLayout.setTag(holder);
		
		// Handing over the prepared view lets the base adapter reuse it, move the cursor to this
		// position and call bindView, which fills the columns and then applies the selection
		// style.
		return super.getView(position, convertView, parent);
	}
	
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The base binding must run first so that the name text view already holds this row's book
		// name when it is compared.
		super.bindView(view, context, cursor);
		
		BookViewHolder holder = (BookViewHolder) view.getTag();
		String searchBookName = holder.textViewBookName.getText().toString();
		String selectedBookName = mDbManager.getSelectedBookName();
		Log.i("CHB", searchBookName + " book selected: " + selectedBookName);
		
		// The comparison ignores case, so a row whose name differs from the stored selection only
		// in letter case is still drawn maroon and bold.
		if (searchBookName.equalsIgnoreCase(selectedBookName)) {
			mPevSelectedBookViewHolder = holder;
			holder.textViewBookName.setTextColor(mVersesActivity.getResources().getColor(R.color.maroon_start));
			holder.textViewBookName.setTypeface(mDbManager.getHindiTypeFace(mVersesActivity), Typeface.BOLD);
		} else {
			holder.textViewBookName.setTextColor(mVersesActivity.getResources().getColor(R.color.black));
			holder.textViewBookName.setTypeface(mDbManager.getHindiTypeFace(mVersesActivity), Typeface.NORMAL);
		}
	}
	
	
	private class BookClickListener implements OnClickListener {
		public void onClick(View v) {
			BookViewHolder holder = (BookViewHolder) v.getTag();
			String bookName = holder.textViewBookName.getText().toString();

			if (bookName != null) {
				
				// The name is stored only when it changes, but clicking the already selected book
				// still runs the rest of the handler, which resets the chapter and verse to their
				// defaults.
				if(!bookName.equalsIgnoreCase(mDbManager.getSelectedBookName())) {
					mDbManager.setSelectedBookName(bookName);
				} 
				
				if(mPevSelectedBookViewHolder != null) {
					mPevSelectedBookViewHolder.textViewBookName.setTextColor(mVersesActivity.getResources().getColor(R.color.black));
					mPevSelectedBookViewHolder.textViewBookName.setTypeface(mDbManager.getHindiTypeFace(mVersesActivity), Typeface.NORMAL);
				}
				mPevSelectedBookViewHolder = holder;
				holder.textViewBookName.setTextColor(mVersesActivity.getResources().getColor(R.color.maroon_start));
				holder.textViewBookName.setTypeface(mDbManager.getHindiTypeFace(mVersesActivity), Typeface.BOLD);
				int chapterCount = 0;
				// If the chapter count text is not a number, the exception is printed and the
				// count stays 0, which is then stored.
				try {
					 chapterCount = Integer.parseInt(holder.textViewBookChapterCount.getText().toString());
				} catch(Exception e) {
					e.printStackTrace();
				}
				// All selection state is written to DbManager before the activity reloads its
				// chapter tab and verse view.
				mDbManager.setSelectedChapter(Const.DEFAULT_CHAPTER);
				mDbManager.setSelectedVerseNumber(Const.DEFAULT_VERSE_NUMBER);
				mDbManager.setSelectedBookChapterCount(chapterCount);
				
				mVersesActivity.loadTabChapters();
				mVersesActivity.loadVerseView(false);
			}
		}
	
	}
}
