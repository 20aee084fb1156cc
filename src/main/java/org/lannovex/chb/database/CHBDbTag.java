/*
 * Shared constants for the bundled database: the asset file name and expected schema version, the
 * table and column names used in queries, and the keys stored in the key_value table.
 * CHBDatabaseHelper and DbManager implement this interface so they can use the names unqualified.
 */
package org.lannovex.chb.database;

public interface CHBDbTag {
	
	/**
	 * Name of the file under assets/db that CHBDatabaseHelper copies, and also the name of the
	 * copied database file.
	 */
	public static final String DB_NAME = "hindi_bible.db.png";
	/**
	 * CHBDatabaseHelper compares this with the copied file's stored version and copies the asset
	 * again when they differ, so raising it replaces the on-device database.
	 */
	public static final int DB_VERSION = 4;
	
	public static final int OLD_TESTAMENT = 0;
	public static final int NEW_TESTAMENT = 1;

	public static final String OLD = "OLD";
	public static final String NEW = "NEW";


	// common columns
	public static final String COL_KEY = "key";
	public static final String COL_VALUE = "value";
	
	/**
	 * Keys under which DbManager keeps the selected book, selected chapter and font size as text
	 * in key_value.
	 */
	public static final String KEY_SELECTED_BOOK = "selected_book";
	public static final String KEY_SELECTED_CHAPTER = "selected_chapter";
	public static final String KEY_FONT_SIZE = "font_size";


	// Content Master Table
	public static final String TABLE_CONTENT_MASTER = "ContentMaster";
	public static final String COL_CONTENT_ID = "ContID";
	public static final String COL_CONTENT_BOOK_HINDI_NAME = "BookNameHin";
	public static final String COL_CONTENT_BOOK_ENG_NAME = "BookNameEng";
	/**
	 * Both tables use the column name "ChepterNo", and these strings must match the schema
	 * exactly.
	 */
	public static final String COL_CONTENT_CHAPTER_COUNT = "ChepterNo";
	public static final String COL_CONTENT_TYPE = "ContType";
	public static final String COL_CONTENT_VERSE_NO = "VerseNo";

	// Book details table
	public static final String TABLE_BOOK_DETAILS = "BookDetails";
	public static final String COL_DETAILS_VERSE_ID = "VerseID";
	public static final String COL_DETAILS_BOOK_ID = "BookID";
	public static final String COL_DETAILS_VERSE = "Verse";
	public static final String COL_DETAILS_VID = "VID";
	public static final String COL_DETAILS_CHAPTER_NO = "ChepterNo";
	public static final String COL_DETAILS_VERSE_NO = "VerseNo";
	public static final String COL_DETAILS_BOOK_NAME_HINDI = "BookNameHin";
	public static final String COL_DETAILS_BOOK_NAME_ENGLISH = "BookNameEng";
	
	/**
	 * Table of key and value text pairs, read and written by getDbKeyValue and setDbKeyValue.
	 */
	public static final String TABLE_KEY_VALUE = "key_value";


}
