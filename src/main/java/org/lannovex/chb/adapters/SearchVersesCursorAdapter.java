/*
 * Shows search results as verse rows and highlights where the search word, chapter and verse terms
 * occur in them. getView inflates the result layout when nothing is recycled, applies the Hindi
 * typeface and sizes derived from DbManager's font size, and caches the views in a VerseViewHolder
 * tag. bindView lets SimpleCursorAdapter fill the columns. When the activity reports the Hindi
 * typeface as set, it then replaces each text containing a search term with a span that marks the
 * first occurrence. Each row's click listener stores the row's book, chapter and verse in
 * DbManager, looks up the book's chapter count off the UI thread and then finishes SearchActivity.
 */
package org.lannovex.chb.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.lannovex.chb.R;
import org.lannovex.chb.SearchActivity;
import org.lannovex.chb.data.VerseViewHolder;
import org.lannovex.chb.database.DbManager;

public class SearchVersesCursorAdapter extends SimpleCursorAdapter implements Filterable {
	SearchActivity mActivity;
	DbManager mDbManager = DbManager.getInstance();
	LayoutInflater layoutInflater;

	public SearchVersesCursorAdapter(SearchActivity context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		mActivity = context; 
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
	public Filter getFilter() {
		return super.getFilter();
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		return super.runQueryOnBackgroundThread(constraint);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// Every cursor swap calls the activity's progress bar setter with true, including swaps
		// made by the base adapter's filtering when a query result arrives.
		mActivity.setSearchProgressBar(true);
	}
	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		VerseViewHolder holder = new VerseViewHolder();


		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.search_verse, null);
			holder.textViewBookName = (TextView) convertView.findViewById(R.id.textViewBookName);
			holder.textViewChapterNumber = (TextView) convertView.findViewById(R.id.textViewChapterNumber);
			holder.textViewColon = (TextView) convertView.findViewById(R.id.textViewColon);
			holder.textViewVerseNumber = (TextView) convertView.findViewById(R.id.textViewVerseNumber);
			holder.textViewVerse = (TextView) convertView.findViewById(R.id.textViewVerse);

			/**
			 * Set custom Hindi type face and font size
			 * 
			 */
			holder.textViewBookName.setTypeface(mDbManager.getHindiTypeFace(mActivity));
			holder.textViewVerse.setTypeface(mDbManager.getHindiTypeFace(mActivity));
			// Sizes are offsets from the stored font size; e.g. with 16 the book name gets 22, the
			// chapter, colon and verse number get 18, and the verse text gets 16.
			int textSize = mDbManager.getFontSize();
			holder.textViewBookName.setTextSize(textSize + 6);
			holder.textViewChapterNumber.setTextSize(textSize + 2);
			holder.textViewColon.setTextSize(textSize + 2);
			holder.textViewVerseNumber.setTextSize(textSize + 2);
			holder.textViewVerse.setTextSize(textSize);
			
			
			convertView.setTag(holder);
		} else {
			holder = (VerseViewHolder) convertView.getTag();
		}

		// The base adapter binds the cursor row into this view by calling bindView below.
		return super.getView(position, convertView, parent);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The base binding first writes the plain column texts, and the spans below overwrite only
		// the views whose text contains a term, so all other views keep their plain text.
		super.bindView(view, context, cursor);
		
		// These column names must be present in the search result cursor for the lookups to work.
		String verseText = cursor.getString(cursor.getColumnIndex("Verse"));
		String bookName = cursor.getString(cursor.getColumnIndex("BookNameHin"));
		String chapterNumber = cursor.getString(cursor.getColumnIndex("ChepterNo"));
		String verseNumber = cursor.getString(cursor.getColumnIndex("VerseNo"));
		
		// Highlighting runs only when the activity reports its Hindi typeface as set, but the
		// click listener at the end is attached either way.
		if(mActivity.isHindiTypefaceSet()) {
			
		String searchText = mActivity.getSearchWord();
		String searchChapter = mActivity.getSearchChapter();
		String searchVerse = mActivity.getSearchVerse();
		
		/**
		 * Highlight search settings for text.
		 */
		if(verseText != null && searchText != null) {
			Spannable textSpan = new SpannableString(verseText);
			// indexOf is case-sensitive and finds only the first match; e.g. verse text "abcab"
			// with search word "ab" gets yellow on indices 0 to 2 while the second "ab" stays
			// plain.
			int startIndex = verseText.indexOf(searchText);
			if(startIndex != -1) {
				// The exclusive-exclusive flag keeps the span from growing if text is inserted at
				// either of its ends.
				textSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), startIndex, startIndex + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView)view.findViewById(R.id.textViewVerse)). setText(textSpan);
			}
		}
		
		/**
		 * Highlight search settings for book name.
		 */
		if(bookName != null && searchText != null) {
			Spannable bookNameSpan = new SpannableString(bookName);
			// The book name is matched against the same search word as the verse text but
			// highlighted in green.
			int startIndex = bookName.indexOf(searchText);
			if(startIndex != -1) {
				bookNameSpan.setSpan(new BackgroundColorSpan(Color.GREEN), startIndex, startIndex + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView)view.findViewById(R.id.textViewBookName)). setText(bookNameSpan);
			}
		}
		
		/**
		 * Highlight search settings for chapter.
		 */
		if(chapterNumber != null && searchChapter != null) {
			Spannable chapterSpan = new SpannableString(chapterNumber);
			// Chapter and verse numbers are matched as substrings; e.g. search chapter "1"
			// highlights the "1" inside chapter "12".
			int startIndex = chapterNumber.indexOf(searchChapter);
			if(startIndex != -1) {
				chapterSpan.setSpan(new BackgroundColorSpan(Color.GREEN), startIndex, startIndex + searchChapter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView)view.findViewById(R.id.textViewChapterNumber)). setText(chapterSpan);
			}
		}
		
		/**
		 * Highlight search settings for verse number.
		 */
		if(verseNumber != null && searchVerse != null) {
			Spannable verseSpan = new SpannableString(verseNumber);
			int startIndex = verseNumber.indexOf(searchVerse);
			if(startIndex != -1) {
				verseSpan.setSpan(new BackgroundColorSpan(Color.GREEN), startIndex, startIndex + searchVerse.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView)view.findViewById(R.id.textViewVerseNumber)). setText(verseSpan);
			}
		}

	}
		
		// A new listener is created on each bind and captures this row's values, so a recycled
		// view opens the book it currently shows.
		view.setOnClickListener(new SearchVerseClickListener(bookName, chapterNumber, verseNumber));
	}
	
	private class SearchVerseClickListener implements OnClickListener {
		String book;
		String chapter;
		String verseNumber;
		
		public SearchVerseClickListener(String book, String chapter, String verseNumber) {
			super();
			this.book = book;
			this.chapter = chapter;
			this.verseNumber = verseNumber;
		}
		
		@Override
		public void onClick(View v) {
			mDbManager.setSelectedBookName(book);
			int selectedChapter = 0;
			// A non-numeric chapter falls back to 0, which is still stored, and the verse number
			// below is handled the same way.
			try {
				selectedChapter = Integer.parseInt(chapter);
				mDbManager.setSelectedChapter(selectedChapter);
			} catch(Exception e) {
				mDbManager.setSelectedChapter(selectedChapter);
				e.printStackTrace();
			}
			
			int selectedVerseNumber = 0;
			try {
				selectedVerseNumber = Integer.parseInt(verseNumber);
				mDbManager.setSelectedVerseNumber(selectedVerseNumber);
			} catch(Exception e) {
				mDbManager.setSelectedVerseNumber(selectedVerseNumber);
				e.printStackTrace();
			}
			
			// The chapter count lookup runs on a background thread. If it fails, the error is
			// swallowed and the stored count is left as it was. finish is posted back to the UI
			// thread in either case.
			new Thread() {
				public void run() {
					int chapterCount = 0;
					try {
						chapterCount = mDbManager.getChapterCount(book);
						mDbManager.setSelectedBookChapterCount(chapterCount);
					} catch(Exception e) {
					}
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mActivity.finish();
						}
					});
				}
			}.start();
			
		}
	}
	
}
