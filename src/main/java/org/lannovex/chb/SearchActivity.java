/*
 * Shows verses that match what the user types into a search box, and checks whether this package's
 * own keyboard is enabled and set as the default. A background thread fetches the first cursor.
 * handleMessage then builds the adapter on the main thread and installs a FilterQueryProvider.
 * From then on, each text change runs that provider, which splits the text into a word, a chapter
 * and a verse and asks DbManager for a new cursor. Background threads change views only by posting
 * messages to mHandler, and every cursor fetched is kept in cursorList until onDestroy closes it.
 */
package org.lannovex.chb;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lannovex.chb.adapters.SearchVersesCursorAdapter;
import org.lannovex.chb.database.DbManager;
import org.lannovex.chb.util.Const;
import org.lannovex.chb.util.Util;

public class SearchActivity extends Activity implements Handler.Callback, View.OnClickListener {

	/**
	 * Message codes read by handleMessage. Worker threads post these so that view changes run on
	 * the thread that created mHandler in onCreate.
	 */
	private static final int MESSAGE_HANDLER_INIT = 0;
	private static final int MESSAGE_HANDLER_UPDATE_TYPEFACE = 1;
	private static final int MESSAGE_HANDLER_UPDATE_SEARCH_BAR = 2;
	private static final int MESSAGE_HANDLER_SHOW_KEYBAORD_PICKER = 3;

	/**
	 * Written by the init thread and the filter's worker thread, so the list is synchronized.
	 * Iterating over it still needs the lock taken in onDestroy.
	 */
	List<Cursor> cursorList = Collections.synchronizedList(new ArrayList<Cursor>());

	InputMethodManager imManager;
	ListView mListView;
	TextView textViewCustomBookTitle;
	TextView textViewCustomChapterTitle;

	DbManager mDbManager = DbManager.getInstance();
	Util mUtil = Util.getInstance();

	TextView mEmptyTextView;
	EditText mSearchEditTextView;
	LinearLayout llLoading;
	ProgressBar mProgressBar;
	ProgressBar mSearchProgressBar;
	Handler mHandler;
	Thread mSearchThread;

	SearchVersesCursorAdapter mSearchVersesCursorAdapter;
	/**
	 * Latest cursor fetched. It is written from background threads and read in handleMessage to
	 * build the adapter.
	 */
	Cursor mCursor;

	/**
	 * Parts of the last non-blank query. Chapter and verse are held as the decimal text of an int,
	 * which may be Const.UNDEFINED.
	 */
	String mSearchWord;
	String mSearchChapter;
	String mSearchVerse;

	/**
	 * Query text used for the first listing and whenever the search box is blank.
	 */
	String mDummyUnsearchable;
	String mFullSearchString;
	ImageView backImageView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		textViewCustomBookTitle = (TextView) findViewById(R.id.textViewCustomBookTitle);
		textViewCustomChapterTitle = (TextView) findViewById(R.id.textViewCustomChapterNumber);
		mListView = (ListView) findViewById(R.id.book_list);
		llLoading = (LinearLayout) findViewById(R.id.llProgressBar);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mSearchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		mEmptyTextView = (TextView) findViewById(R.id.empty_text);
		mSearchEditTextView = (EditText) findViewById(R.id.search_editText);
		// Typing before MESSAGE_HANDLER_INIT has arrived filters nothing, because the listener
		// skips a null adapter.
		mSearchEditTextView.addTextChangedListener(new SearchEditorListener());

		mProgressBar.setVisibility(View.INVISIBLE);
		mEmptyTextView.setText(R.string.no_result);
		mListView.setEmptyView(llLoading);

		backImageView = (ImageView) findViewById(R.id.back);

		mHandler = new Handler(this);
		imManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		mDummyUnsearchable = getString(R.string.dummy_unsearchable);

		textViewCustomBookTitle.setText(R.string.search);
		textViewCustomBookTitle.setTypeface(mDbManager
				.getHindiTypeFace(SearchActivity.this));
		mListView.setDivider(null);
		mListView.setDividerHeight(0);

		backImageView.setOnClickListener(this);

		// If no enabled input method belongs to this package, a dialog offers the input method
		// settings. If one is enabled but is not the default, the system picker is shown.
		if (!checkforIMEOptions())
			mUtil.showAlertDialog(SearchActivity.this,
					new IMESettingClickListener());
		else if (!checkIfHindiKeboardIsDefault()) {
			imManager.showInputMethodPicker();
			// Re-checking posts a fresh MESSAGE_HANDLER_UPDATE_TYPEFACE for the current default.
			checkIfHindiKeboardIsDefault();
		}

		// Runs last, after mHandler and mDummyUnsearchable are set, since the thread needs both.
		startInit();
	}

	protected void onDestroy() {
		super.onDestroy();

		// Closes each cursor handed out during the session, including ones the adapter has already
		// swapped out. Null entries are skipped. A filter thread adding meanwhile waits.
		synchronized (cursorList) {
			for (Cursor cursor : cursorList) {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	};

	/**
	 * Keeps the database query off the main thread. isHindiTypefaceSet also posts a typeface
	 * update as a side effect.
	 */
	private void startInit() {
		new Thread() {
			public void run() {
				Cursor cursor = mDbManager.getSearchVerseCursor(
						mDummyUnsearchable, isHindiTypefaceSet());
				cursorList.add(cursor);
				mCursor = cursor;
				mHandler.sendEmptyMessage(MESSAGE_HANDLER_INIT);
			};
		}.start();
	}

	/**
	 * Must run after the adapter exists; handleMessage calls it right after creating the adapter.
	 */
	private void setListeners() {

		mSearchVersesCursorAdapter
				.setFilterQueryProvider(new FilterQueryProvider() {

					// Filter runs this on a worker thread. For example, "john 3:16" becomes word
					// "john", chapter 3 and verse 16, and DbManager receives both the full string
					// and the three parts.
					public Cursor runQuery(CharSequence constraint) {
						Cursor cursor;
						if (constraint != null
								&& constraint.toString().trim().length() > 0) {

							mFullSearchString = constraint.toString().trim();
							String[] searches = procesearchString(mFullSearchString);
							mSearchWord = searches[0];
							mSearchChapter = searches[1];
							mSearchVerse = searches[2];

							cursor = mDbManager.getSearchVerseCursor(
									mFullSearchString, mSearchWord,
									getIntNumber(mSearchChapter),
									getIntNumber(mSearchVerse),
									isHindiTypefaceSet());
						} else {
							// A blank constraint stores the raw text and queries with the dummy
							// string again, which brings back the first listing.
							mFullSearchString = mSearchWord = constraint
									.toString();

							cursor = mDbManager.getSearchVerseCursor(
									mDummyUnsearchable, isHindiTypefaceSet());
						}
						// Kept so that onDestroy can close it; the adapter may swap it out later.
						cursorList.add(cursor);
						mCursor = cursor;

						return mCursor;
					}
				});
	}

	private class SearchEditorListener implements TextWatcher {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Shown on every edit and hidden again only when MESSAGE_HANDLER_UPDATE_SEARCH_BAR is
			// handled.
			mSearchProgressBar.setVisibility(View.VISIBLE);
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (mSearchVersesCursorAdapter != null) {
				Filter filter = mSearchVersesCursorAdapter.getFilter();

				if (filter != null) {
					filter.filter(s);
				}
			}
		}
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_HANDLER_INIT:
			mSearchVersesCursorAdapter = new SearchVersesCursorAdapter(
					SearchActivity.this, R.layout.verse, mCursor,
					new String[] { "BookNameHin",
							"ChepterNo", "VerseNo",
							"Verse" }, new int[] {
							R.id.textViewBookName, R.id.textViewChapterNumber,
							R.id.textViewVerseNumber, R.id.textViewVerse });
			mListView.setAdapter(mSearchVersesCursorAdapter);

			setListeners();
			mUtil.dismissProgressDialog();

			// With no rows the list falls back to llLoading as its empty view, so the text is
			// switched to the no-result message.
			if (mSearchVersesCursorAdapter.getCount() <= 0) {
				mProgressBar.setVisibility(View.GONE);
				mEmptyTextView.setVisibility(View.VISIBLE);
				mEmptyTextView.setText(R.string.no_result);
			} else {
				mProgressBar.setVisibility(View.INVISIBLE);
				mEmptyTextView.setVisibility(View.GONE);
				mEmptyTextView.setText(R.string.loading);
			}
			break;

		case MESSAGE_HANDLER_UPDATE_TYPEFACE:
			// arg1 is HINDI_TYPEFACE when this package's keyboard is the default, giving the Hindi
			// typeface and hint. With DEFAULT_TYPEFACE, the default typeface and English hint are used.
			if (msg.arg1 == Const.HINDI_TYPEFACE) {
				mSearchEditTextView.setTypeface(mDbManager
						.getHindiTypeFace(SearchActivity.this));
				mSearchEditTextView.setHint(R.string.search);
			} else if (msg.arg1 == Const.DEFAULT_TYPEFACE) {
				mSearchEditTextView.setTypeface(Typeface.DEFAULT);
				mSearchEditTextView.setHint(R.string.search_eng);
			}

			break;
		case MESSAGE_HANDLER_UPDATE_SEARCH_BAR:
			mSearchProgressBar.setVisibility(View.INVISIBLE);
			break;
		case MESSAGE_HANDLER_SHOW_KEYBAORD_PICKER:
			imManager.showInputMethodPicker();
			break;

		default:
			break;
		}

		return false;
	}

	/**
	 * Returns true as soon as any enabled input method's package name matches this app's package
	 * name, ignoring case. It also refreshes imManager.
	 */
	private boolean checkforIMEOptions() {
		imManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		List<InputMethodInfo> imeslist = imManager.getEnabledInputMethodList();
		boolean isHindiKeyboardEnabled = false;

		for (InputMethodInfo inputMethodInfo : imeslist) {
			if (inputMethodInfo.getPackageName().equalsIgnoreCase(
					getPackageName())) {
				isHindiKeyboardEnabled = true;
				break;
			}

		}
		return isHindiKeyboardEnabled;
	}

	/**
	 * Compares each enabled method of this package with the default method id from secure
	 * settings. It posts a typeface message on both outcomes, so every call restyles the search
	 * box.
	 */
	private boolean checkIfHindiKeboardIsDefault() {

		List<InputMethodInfo> imeslist = imManager.getEnabledInputMethodList();
		boolean isDefault = false;

		String defaultInputMethodId = Settings.Secure.getString(
				getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		for (InputMethodInfo inputMethodInfo : imeslist) {

			if (inputMethodInfo.getPackageName().equalsIgnoreCase(
					getPackageName())
					&& inputMethodInfo.getId().equals(defaultInputMethodId)) {
				isDefault = true;
				break;
			}
		}

		if (isDefault) {
			Message message = new Message();
			message.what = MESSAGE_HANDLER_UPDATE_TYPEFACE;
			message.arg1 = Const.HINDI_TYPEFACE;
			mHandler.sendMessage(message);
		} else {
			Message message = new Message();
			message.what = MESSAGE_HANDLER_UPDATE_TYPEFACE;
			message.arg1 = Const.DEFAULT_TYPEFACE;
			mHandler.sendMessage(message);
		}

		return isDefault;
	}

	private class IMESettingClickListener implements
			DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			// Request code 0; returning from settings lands in onActivityResult.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				SearchActivity.this
						.startActivityForResult(new Intent(
								Settings.ACTION_INPUT_METHOD_SETTINGS), 0);

			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				dialog.cancel();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On RESULT_CANCELED, if this keyboard is still not the default, the picker is shown 200
		// ms later through mHandler.
		if (resultCode == RESULT_CANCELED) {
			if (!checkIfHindiKeboardIsDefault())
				mHandler.sendEmptyMessageDelayed(
						MESSAGE_HANDLER_SHOW_KEYBAORD_PICKER, 200);
		}
	}

	/**
	 * Returns {word, chapter, verse}, with chapter and verse as the text of an int and
	 * Const.UNDEFINED when absent or unparseable. With three or more ":" parts, the word stays the
	 * dummy string.
	 */
	private String[] procesearchString(String string) {

		String word = getString(R.string.dummy_unsearchable);
		int chapter = Const.UNDEFINED;
		int verse = Const.UNDEFINED;

		String[] parts = TextUtils.split(string.trim(), ":");

		// One part: the token after the last space is read as the chapter and dropped from the
		// word, even when it is not a number. "love 3" gives "love" and 3, while "god is love"
		// gives "god is" and UNDEFINED.
		if (parts.length == 1) {
			word = parts[0].trim();
			// Split off a trailing chapter number after the last space
			int lastindex = word.lastIndexOf(" ");
			if (lastindex != -1) {
				String sWordTemp = word.substring(0, lastindex).trim();

				String lastString = word.substring(lastindex + 1,
						(word.length())).trim();
				if (lastString != null) {
					try {
						chapter = Integer.parseInt(lastString
								.replaceAll(" ", ""));
					} catch (Exception e) {

					}
				}
				word = sWordTemp;
			}
		} else if (parts.length == 2) {

			word = parts[0].trim();

			String tempVerse = parts[1].trim();

			tempVerse = tempVerse.replaceAll(" ", "");

			int lastindex = word.lastIndexOf(" ");
			if (lastindex != -1) {
				String sWordTemp = word.substring(0, lastindex);

				String tempChapter = word.substring(lastindex + 1,
						(word.length()));
				tempChapter = tempChapter.trim();
				tempChapter = tempChapter.replaceAll(" ", "");
				if (tempChapter != null && tempChapter.length() > 0) {
					try {
						chapter = Integer.parseInt(tempChapter);
					} catch (Exception e) {

					}
				}

				if (tempVerse != null && tempVerse.length() > 0) {
					try {
						verse = Integer.parseInt(tempVerse);
					} catch (Exception e) {

					}
				}

				word = sWordTemp;
			}
		}

		mUtil.log("SEARCH", "" + word + ", " + chapter + ", " + verse);

		return new String[] { word, String.valueOf(chapter),
				String.valueOf(verse) };
	}

	/**
	 * Any parse failure, including null or empty input, yields Const.UNDEFINED.
	 */
	private int getIntNumber(String number) {
		int num = Const.UNDEFINED;
		try {
			num = Integer.parseInt(number);
		} catch (Exception e) {

		}

		return num;
	}

	public String getFullSearchString() {
		return mFullSearchString;
	}

	public String getSearchWord() {
		return mSearchWord;
	}

	/**
	 * String.valueOf on a null String gives "null" before any non-blank search has run.
	 */
	public String getSearchChapter() {
		return String.valueOf(mSearchChapter);
	}

	public String getSearchVerse() {
		return String.valueOf(mSearchVerse);
	}

	/**
	 * Called from worker threads, which is safe for the views because the typeface change travels
	 * through mHandler.
	 */
	public boolean isHindiTypefaceSet() {
		return checkIfHindiKeboardIsDefault();
	}

	/**
	 * Whatever the argument, this posts a message that hides the search bar, so any thread may
	 * call it.
	 */
	public void setSearchProgressBar(boolean searchInProcess) {
		mHandler.sendEmptyMessage(MESSAGE_HANDLER_UPDATE_SEARCH_BAR);
	}

	public void onClick(View v) {
		if (v == backImageView) {
			finish();
		}
	}

}
