package org.lannovex.chb.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.lannovex.chb.util.Const;

/**
 * CHB DB is provided as image format in assets/db
 */
public class CHBDatabaseHelper extends SQLiteOpenHelper implements CHBDbTag {
	Context mContext;

	public CHBDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		

	}
	
	/**
	 * Copies the bundled database into place only when none opens at the expected path; an
	 * existing file is version-checked instead.
	 */
	public void createDataBase() throws IOException{

    	boolean dbExist = checkDataBase();

    	if(dbExist){    		
    	}else{
    		// Opening and closing through the helper first makes the framework create the
    		// databases directory and an empty file that the copy then overwrites.
    		this.getReadableDatabase().close();

        	try {
    			copyDataBase();
    		} catch (IOException e) {
    			e.printStackTrace();
        		// A failed copy is raised as an Error so startup stops rather than running with an
        		// empty database.
        		throw new Error("Error copying database");

        	}
    	}

    }
	
	/**
	 * Returns true when a database file opens, and as a side effect replaces it from assets when
	 * its stored version differs from DB_VERSION.
	 */
	private boolean checkDataBase(){

		SQLiteDatabase checkDB = null;
		try {
			// A missing file throws here and leaves checkDB null, which is how absence is
			// detected.
			checkDB = SQLiteDatabase.openDatabase(Const.DB_PATH + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if(checkDB != null){
			int needDbVersion = DB_VERSION;
			int currentDbVersion = checkDB.getVersion();
			// copy the database again if its version has changed
			if (needDbVersion != currentDbVersion) {
				try {
					Log.i("POC","db version change: coping daabase");
					checkDB.close();
					copyDataBase();
					// The asset copy may carry another version number, so the expected one is
					// stamped through a handle opened on the new file to stop the copy repeating on
					// every start.
					checkDB = openDataBase();
					checkDB.setVersion(needDbVersion);
					Log.i("POC","db version set to: "+checkDB.getVersion());
				} catch (IOException e) {
					e.printStackTrace();
					throw new Error("Error copying database");

				}
			}
			checkDB.close();

		}
		return checkDB != null ? true : false;

    }

	/**
	 * Streams the asset over the target path in 1024-byte chunks, replacing any file already
	 * there.
	 */
	private void copyDataBase() throws IOException {

		InputStream myInput = mContext.getAssets().open("db/" + DB_NAME);
		String outFileName = Const.DB_PATH + DB_NAME;
		File outFile = new File(outFileName);
		if(!outFile.exists()) {
			new File(outFileName).mkdir();
		}
		OutputStream myOutput = new FileOutputStream(outFileName);
		// transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		
		// read returns -1 at end of stream, so the loop stops on any value that is not positive.
		while ((length = myInput.read(buffer)) > 0)
			myOutput.write(buffer, 0, length);
		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}
	
	public SQLiteDatabase openDataBase()
			throws SQLException{
		String myPath = Const.DB_PATH + DB_NAME;
		SQLiteDatabase db = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		return db;
	}
	
	/**
	 * Closes the given handle, then the helper's own.
	 */
	public synchronized void close(SQLiteDatabase db) {
		
			if (db != null)
				db.close();
		
		super.close();
	}
}
