/*
 * Reads a typed value by column name from the cursor's current row. The overloads that take
 * ContentValues copy that value under the same column name. The caller must position the cursor on
 * a row first.
 */
package com.galvavel.util;

import android.content.ContentValues;
import android.database.Cursor;

public class DbUtil {

	public static long readLong(Cursor cursor, String columnName) {
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no column with
		// this name.
		return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
	}

	public static void readLong(ContentValues contentValues, Cursor cursor, String columnName) {
		contentValues.put(columnName, readLong(cursor, columnName));
	}

	public static int readInt(Cursor cursor, String columnName) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
	}

	public static void readInt(ContentValues contentValues, Cursor cursor, String columnName) {
		contentValues.put(columnName, readInt(cursor, columnName));
	}

	public static String readString(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
	}

	public static void readString(ContentValues contentValues, Cursor cursor, String columnName) {
		contentValues.put(columnName, readString(cursor, columnName));
	}

	public static double readDouble(Cursor cursor, String columnName) {
		return cursor.getDouble(cursor.getColumnIndexOrThrow(columnName));
	}
}
