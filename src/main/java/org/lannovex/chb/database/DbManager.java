/*
 * Process-wide singleton that opens the bundled database and serves every query the app makes on
 * it. init must run first: it sets Const.DB_PATH, loads the Hindi typeface, copies and opens the
 * database through CHBDatabaseHelper, and then restores the selected book, chapter and font size
 * from the key_value table. The cursor methods return null on failure and leave closing the cursor
 * to the caller. The setters for book, chapter and font size update the in-memory field and then
 * save it to key_value on an AsyncTask.
 */
package org.lannovex.chb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;

import java.io.IOException;

import org.lannovex.chb.util.Const;
import org.lannovex.chb.util.Util;

public class DbManager implements CHBDbTag {
	/**
	 * These are static, so a later init reuses the helper and handle that are already open.
	 */
	private static CHBDatabaseHelper mDbHelper;
	private static SQLiteDatabase mDb = null;
	private static DbManager _instance;
	static {
		_instance = new DbManager();
	}
	
	Context mContext;

	private int mSelectedBookChapterCount;

	Typeface mHindiTypeFace;
	private String mSelectedBookName;
	private int mSelectedChapter;
	private int mSelectedVerseNumber;
	private int mFontSize;

	public static DbManager getInstance() { 
		if(  _instance == null ) {
			_instance = new DbManager();
		}
		return _instance;
	}
	
	public void init(Context context) {
		mContext = context;
		
		// CHBDatabaseHelper builds paths as DB_PATH + DB_NAME, so the trailing slash is needed and
		// the path must be set before openDatabase.
		Const.DB_PATH = mContext.getDatabasePath(DB_NAME).getParent() + "/";
		
		initFont(context);
		// initSelectedBook must run after this, because getDbKeyValue returns null while mDb is
		// null.
		openDatabase();
		initSelectedBook();
	}
	
	private void openDatabase() {
		// The database is reopened only when there is no handle or the handle has been closed.
		if( mDb == null || !mDb.isOpen() ) {
			Util.getInstance().log("DB", "Opening DB");
			if( mDbHelper == null ) {
				mDbHelper = new CHBDatabaseHelper(mContext, DB_NAME,
						null, DB_VERSION);
			}
			try {
				// Copies the asset when no readable database exists or when its version differs
				// from DB_VERSION.
				mDbHelper.createDataBase();
				Util.getInstance().log("DB", "Created DB");
			} catch (IOException ioe) {
				Util.getInstance().log("DB", "Unable to create database");
				throw new Error("Unable to create database");
			}

			try {
				mDb = mDbHelper.openDataBase();
				Util.getInstance().log("DB", "Open Databse successfull");
			} catch (SQLException sqle) {
				throw sqle;
			}
		}
	}
	
	private void initSelectedBook() { 
		mSelectedBookName = getDbKeyValue(DbManager.KEY_SELECTED_BOOK);
		String chapter = getDbKeyValue(DbManager.KEY_SELECTED_CHAPTER);
		String fontsize = getDbKeyValue(DbManager.KEY_FONT_SIZE);
		int cp = 0;
		try {
			cp = Integer.parseInt(chapter);
		} catch(Exception e) {
		}
		// A missing or non-numeric value leaves cp at 0, which picks Const.DEFAULT_CHAPTER; for
		// example "5" gives 5 and "0" gives the default.
		mSelectedChapter = cp < 1 ? Const.DEFAULT_CHAPTER : cp;

		// This is Const.UNDEFINED when no book is saved or the book is not found.
		int chapterCount = getChapterCount(mSelectedBookName);
		setSelectedBookChapterCount(chapterCount);
		
		// Falls back to 12 when the value is missing or unparsable; any parsed number, including
		// 0, is kept as it is.
		int fs = 12;
		try {
			fs = Integer.parseInt(fontsize);
			
		} catch(Exception e) {
		}
		mFontSize = fs;
	}
	
	private void initFont(Context context) { 
		mHindiTypeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/mfdev010.ttf");		
	}
	
	public Typeface getHindiTypeFace(Context context) {		
		// Loads the typeface lazily if init has not run.
		if (mHindiTypeFace == null) {
			initFont(context);			
		}		
		return mHindiTypeFace;		
	}
	
	public Cursor getAllBooksCursor() {
	
		Cursor c = null;
		
		try {
			// Returns every ContentMaster row, or null if the query throws, for example while mDb
			// is still null.
			c = mDb.query(TABLE_CONTENT_MASTER, null, null, null, null, null, null);
			
		} catch(Exception e) {
		}
		
		return c;
	}
	
	public Cursor getBooksCursor(String which) {
				
		Cursor c = null;
		
		try {
			
			// With orderBy null, the "ORDER BY" text inside the selection ends up as the
			// statement's final clause. A null which binds the text "null".
			c = mDb.query(TABLE_CONTENT_MASTER, null, COL_CONTENT_TYPE + "=? ORDER BY ContID ASC ", new String[] {String.valueOf(which)},
					null, null, null);
		} catch(Exception e) {
		}
		
		return c;
	}
	
	public Cursor getChapterCursor(String bookName) {
		
		Cursor cursor = null;
		try {
			String[] values = new String[] {bookName} ;
			// GROUP BY gives one row per chapter number above 0, and its other columns come from
			// one arbitrary row of that chapter.
			cursor = mDb.rawQuery("SELECT * FROM " + TABLE_BOOK_DETAILS + " where " + COL_DETAILS_BOOK_NAME_HINDI + " =? AND "+COL_DETAILS_CHAPTER_NO+" > 0 GROUP BY " + COL_DETAILS_CHAPTER_NO, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	public Cursor getVerseCursor(String bookName, int chapterNumber) {
		
		Cursor cursor = null;
		try {
			cursor = mDb.query(TABLE_BOOK_DETAILS, null, COL_DETAILS_BOOK_NAME_HINDI + " =? AND " + COL_DETAILS_CHAPTER_NO + " =? ORDER BY " + COL_DETAILS_VERSE_NO + " ASC", 
					new String[] {bookName, String.valueOf(chapterNumber)}, null, null, null);
		} catch (Exception e) {
		}
		
		return cursor;
	}
	
	public Cursor getSearchVerseCursor(String value,boolean isSensitive){
		
		// Uses the single term both as the verse text and as the book pattern, with
		// Const.UNDEFINED for both chapter and verse.
		return getSearchVerseCursor(value, value,Const.UNDEFINED,Const.UNDEFINED, isSensitive);
	}
	
	public Cursor getSearchVerseCursor(String completeName,String bookName, int chapterNumber, int verseNum, boolean isSensitive) {
		
		Cursor cursor = null;
		Cursor pragmaCursor = null;
		
		try {
			String[] selectionArgs = new String[] {"%"+bookName+"%"};
			StringBuffer sql = new StringBuffer();
			
			// Case-insensitive mode matches only book names: English names through the subquery,
			// mapped to their Hindi names. completeName is unused on this path.
			if(!isSensitive){
				pragmaCursor =  mDb.rawQuery("PRAGMA case_sensitive_like = false", null);
				String subquery = " select "+COL_CONTENT_BOOK_HINDI_NAME+" from "+TABLE_CONTENT_MASTER+" where LOWER("+COL_CONTENT_BOOK_ENG_NAME+") LIKE ?";
				sql = sql.append("select * from " + "BookDetails" + " " + 
								"where BookNameHin IN ("+subquery+")  AND ChepterNo > 0 ");
				
			}else {
				
				pragmaCursor =  mDb.rawQuery("PRAGMA case_sensitive_like = true", null);
				// The opening parenthesis is closed at the OR clause when chapterNumber is above
				// 0; otherwise the whole statement is replaced below.
				sql = sql.append("select * from " + "BookDetails" + " " + "where ("+COL_DETAILS_BOOK_NAME_HINDI+" LIKE ? AND ChepterNo > 0 ");
			}
			// A pragma takes effect only when its statement is stepped.
			pragmaCursor.moveToFirst();

			// Numbers are appended as literals, and the verse is added only with a chapter;
			// chapter 3 and verse 16 add " AND ChepterNo=3 AND VerseNo=16".
			if(chapterNumber > 0) {
				sql.append (" AND ChepterNo="+chapterNumber);
				if(verseNum > 0)
				sql.append (" AND VerseNo="+verseNum);
			}
			
			if(isSensitive){
				
				if(chapterNumber > 0) {
					// AND binds tighter than OR, so a row matches either the book and chapter
					// filter or verse text containing completeName, and both sides require a
					// chapter above 0.
					sql.append (") OR "+COL_DETAILS_VERSE+" LIKE ? AND ChepterNo > 0 ");
					selectionArgs = new String[] {"%"+bookName+"%", "%"+completeName+"%"};
				} else{
					selectionArgs = new String[] {"%"+completeName+"%"};
					// Without a chapter, a case-sensitive search drops the book filter and matches
					// only verse text.
					sql =  new StringBuffer(); sql.append ("select * from "+TABLE_BOOK_DETAILS+" where "+COL_DETAILS_VERSE+" LIKE ? AND "+COL_DETAILS_CHAPTER_NO+" > 0 ");

				}
			}
			
			sql.append(" ORDER BY BookID, ChepterNo, VerseNo");
			
			String query = sql.toString();
			
			cursor = mDb.rawQuery(query, selectionArgs);
		
		} catch(Exception e) {
			e.printStackTrace();
		} finally{
			if(pragmaCursor != null) pragmaCursor.close();
		}
		
		return cursor;
	}
	
	/**
	 * Returns null when mDb is not open, the key is absent, or the query fails.
	 */
	public String getDbKeyValue(String key) {
		String value = null;
		Cursor c = null;
		try {
			if (mDb != null) {

				c = mDb.rawQuery(
						"SELECT value FROM " + TABLE_KEY_VALUE + " WHERE key=? LIMIT 1",
						new String[] { key });

				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					final int cIndex = c.getColumnIndexOrThrow(COL_VALUE);
					value = c.getString(cIndex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oom) { 
			// An out-of-memory error is swallowed after asking for garbage collection, and null is
			// returned.
			System.gc();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return value;
	}
	
	/**
	 * Upserts the value: it updates the row when the key already exists and inserts one otherwise.
	 * It does nothing while mDb is null. The save tasks call it off the main thread.
	 */
	public void setDbKeyValue(String key, String value) {
		if (mDb != null) {
			Cursor c = null;

			try {

				c = mDb.rawQuery(
						"SELECT value FROM " + TABLE_KEY_VALUE + " WHERE key=? LIMIT 1",
						new String[] { String.valueOf(key) });

				ContentValues values = new ContentValues();
				values.put(COL_KEY, key);
				values.put(COL_VALUE, value);

				if (c != null && c.getCount() > 0) {
					mDb.update(TABLE_KEY_VALUE, values, COL_KEY + "=?",
							new String[] { String.valueOf(key) });

				} else {
					mDb.insert(TABLE_KEY_VALUE, null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError oom) {
				System.gc();

			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}
	
	public String getSelectedBookName() {
		// While the key is absent, every call queries the table again.
		if( mSelectedBookName == null ) {
			mSelectedBookName = getDbKeyValue(DbManager.KEY_SELECTED_BOOK);
		}		
		return mSelectedBookName;
	}

	public void setSelectedBookName(String selectedBookName) {
		mSelectedBookName = selectedBookName;
		// The task reads the field when it runs, so if another set comes first, the later value is
		// the one saved.
		new SaveBookNameTask().execute();
	}

	public int getSelectedChapter() {
		return mSelectedChapter;
	}

	public void setSelectedChapter(int selectedChapter) {
		mSelectedChapter = selectedChapter;
		new SaveChapterTask().execute();
	}

	public int getSelectedVerseNumber() {
		return mSelectedVerseNumber;
	}

	public void setSelectedVerseNumber(int selectedVerseNumber) {
		// The verse number and chapter count are held in memory only and are never written to
		// key_value.
		mSelectedVerseNumber = selectedVerseNumber;		
	}

	public int getSelectedBookChapterCount() {
		return mSelectedBookChapterCount;
	}

	public void setSelectedBookChapterCount(int selectedBookChapterCount) {
		mSelectedBookChapterCount = selectedBookChapterCount;
	}

	public int getFontSize() {
		return mFontSize;
	}

	public void setFontSize(int fontSize) {
		mFontSize = fontSize;
		new SaveFontSizeTask().execute();
	}

	/**
	 * Returns the book's ContID, or 0 when the book is not found or the query fails.
	 */
	public int getBookIndex(String bookName) {
		int num = 0;
		Cursor cursor = null;

		String query = "SELECT " + COL_CONTENT_ID
				+ " FROM " + TABLE_CONTENT_MASTER+ " where "+ TABLE_CONTENT_MASTER+"."+COL_CONTENT_BOOK_HINDI_NAME+"= ?";

		try {
			cursor = mDb.rawQuery(query, new String[] {bookName});

			if (cursor.moveToFirst()) {
				num = cursor.getInt(cursor.getColumnIndex(COL_CONTENT_ID));
			}

		} catch (Exception e) {
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return num;
	}
	
	public int getBookIndexAccordingToCat(String bookName) {
		int num = 0;
		Cursor cursor = null;

		String query = "SELECT " + COL_CONTENT_ID
				+ " FROM " + TABLE_CONTENT_MASTER+ " where "+ TABLE_CONTENT_MASTER+"."+COL_CONTENT_BOOK_HINDI_NAME+"= ?";

		try {
			cursor = mDb.rawQuery(query, new String[] {bookName});

			if (cursor.moveToFirst()) {
				num = cursor.getInt(cursor.getColumnIndex(COL_CONTENT_ID));
				
				// Maps the ContID by modulo 47: for example 50 gives 3, 47 gives 0, and 12 stays
				// 12.
				num = num % 47;
			}

		} catch (Exception e) {
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return num;
	}
	
	/**
	 * Returns the book's ContType text, or null when the book is not found.
	 */
	public String getBookCat(String bookName){
		
		String catType = null;
		Cursor cursor = null;

		String query = "SELECT " + COL_CONTENT_TYPE
				+ " FROM " + TABLE_CONTENT_MASTER+ " where "+ TABLE_CONTENT_MASTER+"."+COL_CONTENT_BOOK_HINDI_NAME+"= ?";

		try {
			cursor = mDb.rawQuery(query, new String[] {bookName});

			if (cursor.moveToFirst()) {
				catType = cursor.getString(cursor.getColumnIndex(COL_CONTENT_TYPE));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor)
				cursor.close();
		}
		
		return catType;
	}
	
	public int getChapterCount(String bookName) {

		// Const.UNDEFINED is returned when the book is not found or the query fails.
		int num = Const.UNDEFINED;
		Cursor cursor = null;

		String strCount = "SELECT " + COL_CONTENT_CHAPTER_COUNT
				+ " FROM " + TABLE_CONTENT_MASTER+ " where "+ TABLE_CONTENT_MASTER+"."+COL_CONTENT_BOOK_HINDI_NAME+"= ?";

		try {
			cursor = mDb.rawQuery(strCount, new String[] {bookName});

			if (cursor != null && cursor.moveToFirst()) {
				num = cursor.getInt(cursor.getColumnIndex(COL_CONTENT_CHAPTER_COUNT));
			}

		} catch (Exception e) {
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return num;
	}
	
	/**
	 * These are inner classes, so each task reads the outer field's value at the time
	 * doInBackground runs.
	 */
	public class SaveBookNameTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			setDbKeyValue(KEY_SELECTED_BOOK, mSelectedBookName);
			return null;
		}
	}
	public class SaveChapterTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			setDbKeyValue(KEY_SELECTED_CHAPTER, String.valueOf(mSelectedChapter));
			return null;
		}
	}
	public class SaveFontSizeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			setDbKeyValue(KEY_FONT_SIZE, String.valueOf(mFontSize));
			return null;
		}
	}
}
