/*
 * Stores settings as text key/value rows in a SQLite table, opening a writable database through an
 * inner SQLiteOpenHelper when the adapter is built. The typed getters and setters convert
 * booleans, ints and longs to and from the stored text. getString also saves the default when a
 * key is missing, so the first read of a key creates its row. Calls must come before close; after
 * it, setString writes nothing. Two more methods keep an int in a plain file instead of the
 * database.
 */
package com.galvavel.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;

public class SettingDbAdapter {
	protected static final String TABLE_SETTINGS = "settings";
	protected static final String COLUMN_KEY = "settingKey";
	protected static final String COLUMN_VALUE = "value";
	protected static final String COLUMN_ID = "_id";


	private static final String DATABASE_NAME = "settings";
	/**
	 * The key column is not unique: setString updates every row with the key, and getString reads
	 * the first row the query returns.
	 */
	private static final String SETTINGS_CREATE = "create table if not exists " + TABLE_SETTINGS + " (" + COLUMN_ID +
		" integer primary key autoincrement, " + COLUMN_KEY + " text not null, "+COLUMN_VALUE+" text null)";
	private DatabaseHelper mDbHelper;
	protected SQLiteDatabase mDb;
	private Context context;

	public SettingDbAdapter(final Context context){
		this.context = context;
		mDbHelper = new DatabaseHelper();
		// Opening the database here runs onCreate on first use, so the table exists before any
		// query below.
		mDb = mDbHelper.getWritableDatabase();
	}

	protected Context getContext(){
		return this.context;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Non-static so that it can pass the adapter's context to SQLiteOpenHelper; subclasses can
	 * override upgradeTo to add schema steps.
	 */
	protected class DatabaseHelper extends SQLiteOpenHelper{
		DatabaseHelper(){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			db.execSQL(SETTINGS_CREATE);			
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			// Runs every version step in order, so an upgrade from 1 to 3 calls upgradeTo(db, 2)
			// and then upgradeTo(db, 3).
			for (int v=oldVersion+1; v<=newVersion; v++){
				upgradeTo(db,v);
			}
		}	

		/**
		 * Does nothing here, so raising the version alone changes no schema.
		 */
		protected void upgradeTo(final SQLiteDatabase db, final int v){
		}
	}

	/**
	 * SQLiteOpenHelper compares this with the stored version on open and calls onUpgrade when this
	 * value is higher.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * True when at least one row has the key, even if its stored value is null.
	 */
	public boolean keyExists(final String key){
		final Cursor cursor = mDb.query(TABLE_SETTINGS, 
				new String[] {COLUMN_ID, COLUMN_KEY, COLUMN_VALUE }, 
				COLUMN_KEY + " = ?",
				new String[]{key}, 
				null, null, null);
		try{
			final int count = cursor.getCount();
			return count > 0;
		}finally{
			cursor.close();
		}

	}

	public void deleteKey(final String key) {
		mDb.delete(TABLE_SETTINGS, 
				COLUMN_KEY + " = ?",
				new String[]{key});
	}


	public String getString(final String key, String defaultValue){
		final Cursor cursor = mDb.query(TABLE_SETTINGS, 
				new String[] {COLUMN_ID, COLUMN_KEY, COLUMN_VALUE }, 
				COLUMN_KEY + " = ?",
				new String[]{key}, 
				null, null, null);
		// On an empty result the cursor is after the last row, and the check below takes that as a
		// missing key.
		cursor.moveToFirst();
		try{
			if (cursor.isAfterLast()){
				final ContentValues initialValues = new ContentValues();
				initialValues.put(COLUMN_KEY, key);
				initialValues.put(COLUMN_VALUE, defaultValue);
				// Stores the default, so later reads return it even if a different default is
				// passed.
				mDb.insert(TABLE_SETTINGS, null, initialValues);
			}else{
				defaultValue = DbUtil.readString(cursor, COLUMN_VALUE);
			}
		} finally {

			cursor.close();
		}
		return defaultValue;
	}

	public void setString(final String key, final String value){
		final ContentValues values = new ContentValues();
		values.put(COLUMN_KEY, key);
		values.put(COLUMN_VALUE, value);
		// If the database is closed, the value is silently dropped.
		if (this.mDb.isOpen()){
			final int rowsAffected = this.mDb.update(TABLE_SETTINGS, values, 
					COLUMN_KEY+ "= ?", 
					new String[] {key} );
			// No row was updated, so the key is new and a row is inserted: together these act as
			// an insert-or-update.
			if (rowsAffected==0){
				this.mDb.insert(TABLE_SETTINGS, null, values);
			}
		}
	}

	public boolean getBoolean(final String key, final boolean defaultValue){
		final String s = this.getString(key, Boolean.toString(defaultValue));
		// Boolean.valueOf is true only for "true" in any case, so any other stored text, or null,
		// gives false.
		return Boolean.valueOf(s);
	}

	public void setBoolean(final String key, final boolean value){
		this.setString(key, Boolean.toString(value));
	}

	public int getInteger(final String key, final int defaultValue){
		final String defaultString = Integer.toString(defaultValue);
		final String s = this.getString(key, defaultString);
		// Integer.parseInt throws NumberFormatException when the stored text is not an int, for
		// example a value too large for an int that was stored with setLong.
		return Integer.parseInt(s);
	}

	public void setInteger(final String key, final int value){
		this.setString(key, Integer.toString(value));
	}

	public long getLong(final String key, final long defaultValue){
		final String defaultString = Long.toString(defaultValue);
		final String s = this.getString(key, defaultString);
		return Long.parseLong(s);
	}

	public void setLong(final String key, final long value){
		this.setString(key, Long.toString(value));
	}
	
	
	/**
	 * Returns the default when the file is missing, unreadable or does not hold an integer; the
	 * whole text must parse, so any surrounding whitespace also leads to the default.
	 */
	public int getIntFromFile(final File file, int defaultValue) throws IOException{
		if ( file.exists() &&  file.canRead()){			
			final String s = StringUtil.readFromFile(file);
			try{
				defaultValue = Integer.parseInt(s);
			} catch (NumberFormatException e){
				//ok use default values
			}
		}
		return defaultValue;		
	}
	
	public void setIntInFile(final File file, final int value) throws IOException{
		// Creates missing parent directories before writing the value as decimal text.
		final File dir = file.getParentFile();
		if (!dir.exists()){
			dir.mkdirs();
		}
		StringUtil.writeToFile(file, Integer.toString(value));
	}
}
