/*
 * Records in SQLite that an agreement was accepted, with its time and version, and answers whether
 * any agreement or a given version has been recorded. Each public static method builds a
 * short-lived adapter, which opens the helper and a writable database. It runs one private
 * operation and then closes the helper in a finally block, so no connection stays open between
 * calls.
 */
package com.galvavel.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AgreementDbAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_TIME = "time";
	public static final String KEY_VERSION = "version";

	private static final String TABLE_AGREE = "agree";
	private static final String databaseName = "AGREEMENT";
	private static final int databaseVersion = 1;

	/**
	 * "if not exists" lets onUpgrade run the same statement on an existing table without failing.
	 */
	private static final String AGREE_CREATE = "create table if not exists " + TABLE_AGREE + " (" + KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_TIME + " integer not null, " + KEY_VERSION + " text not null"
			+ ")";

	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;

	/**
	 * Private, so callers can only use the static methods, which always close the adapter.
	 */
	private AgreementDbAdapter(Context context) {
		this.dbHelper = new DatabaseHelper(context, databaseName, databaseVersion);
		// On first open this triggers onCreate, which creates the table.
		this.db = dbHelper.getWritableDatabase();
	}

	public static long createAgreement(Context context, long time, String version) {
		AgreementDbAdapter adapter = new AgreementDbAdapter(context);
		try {
			return adapter.createAgreement(time, version);
		} finally {
			adapter.close();
		}
	}

	private long createAgreement(long time, String version) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TIME, time);
		initialValues.put(KEY_VERSION, version);
		// Returns the new row id, or -1 if the insert fails.
		return db.insert(TABLE_AGREE, null, initialValues);
	}

	private Cursor fetchAllAgreements() {
		return db.query(TABLE_AGREE, new String[] { KEY_ROWID, KEY_TIME, KEY_VERSION }, null, null, null, null, null);
	}

	public static boolean hasAgreement(Context context) {
		AgreementDbAdapter adapter = new AgreementDbAdapter(context);
		try {
			return adapter.hasAgreement();
		} finally {
			adapter.close();
		}
	}

	private boolean hasAgreement() {
		Cursor cursor = fetchAllAgreements();
		if (cursor == null) {
			return false;
		}
		try {
			// True as soon as any row exists, whatever its version.
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	private Cursor fetchAgreement(String version) {
		// String.valueOf turns a null version into the text "null", which is then matched
		// literally.
		return db.query(TABLE_AGREE, new String[] { KEY_ROWID, KEY_TIME, KEY_VERSION }, KEY_VERSION + " = ?",
				new String[] { String.valueOf(version) }, null, null, null);
	}

	public static boolean hasAgreement(Context context, String version) {
		AgreementDbAdapter adapter = new AgreementDbAdapter(context);
		try {
			return adapter.hasAgreement(version);
		} finally {
			adapter.close();
		}
	}

	private boolean hasAgreement(String version) {
		Cursor agreementCursor = fetchAgreement(version);

		try {
			// A new cursor sits before its first row, and isAfterLast is true only when it has no
			// rows, so false here means at least one row matched.
			return !agreementCursor.isAfterLast();
		} finally {
			agreementCursor.close();
		}
	}

	private void close() {
		this.dbHelper.close();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context, String databaseName, int databaseVersion) {
			super(context, databaseName, null, databaseVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(AGREE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Running the create statement again keeps the existing table and its rows.
			db.execSQL(AGREE_CREATE);
		}
	}

}
