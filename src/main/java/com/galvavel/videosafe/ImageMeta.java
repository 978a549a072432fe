/*
 * Holds a snapshot of one MediaStore video row: title, display name, description, date taken, MIME
 * type and file path. It is Serializable so it can be stored as an object stream, which
 * ImageMetaUtil reads back. getContentValues turns the same six columns back into provider values.
 * genUniqueFileName rewrites the path and display name to a name with a millisecond timestamp that
 * does not exist on disk yet.
 */
package com.galvavel.videosafe;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;

import com.galvavel.util.DbUtil;

import java.io.File;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageMeta implements Serializable {
	/**
	 * Changing this value makes object streams written with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String displayName;
	private long dateTaken;
	private String mimeType;
	private String description;
	private String data;
	/**
	 * Reads the cursor's current row, so the cursor must already be positioned on it.
	 */
	public ImageMeta(Cursor cursor) {
		this.title = DbUtil.readString(cursor, MediaStore.Video.Media.TITLE);
		this.displayName = DbUtil.readString(cursor, MediaStore.Video.Media.DISPLAY_NAME);
		this.description = DbUtil.readString(cursor, MediaStore.Video.Media.DESCRIPTION);
		this.dateTaken = DbUtil.readLong(cursor, MediaStore.Video.Media.DATE_TAKEN);
		this.mimeType = DbUtil.readString(cursor, MediaStore.Video.Media.MIME_TYPE);
		this.data = DbUtil.readString(cursor, MediaStore.Video.Media.DATA);
	}
	
	public ContentValues getContentValues() {
		// 7 is only an initial capacity; six values are put.
		ContentValues cv = new ContentValues(7);
		cv.put(MediaStore.Video.Media.TITLE, title);
		cv.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
		cv.put(MediaStore.Video.Media.DESCRIPTION, description);
		cv.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
		cv.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
		cv.put(MediaStore.Video.Media.DATA, data);
		return cv;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getDescription() {
		return description;
	}
	
	public long getDateTaken() {
		return dateTaken;
	}
	
	public String getMimeType() {
		return mimeType;
	}
	
	public String getFilename() {
		return data;
	}

	/**
	 * If the path is free it is kept unchanged. Otherwise up to ten timestamped names are tried,
	 * each built from the original path, with a 2 ms sleep between attempts after the first so the
	 * timestamp changes. On success data and displayName are overwritten; if all ten names exist
	 * it returns null and leaves both fields unchanged.
	 */
	public String genUniqueFileName() {
		String filename = data;
		File file = new File(filename);
		for (int count = 0; file.exists() && count < 10; count++) {
			if (count > 0) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException ignored) {}
			}
			filename = insertTimeStampToFilename(data);
			file = new File(filename);
		}
		if (!file.exists()) {
			data = filename;
			displayName = file.getName();
			return filename;
		}
		return null;
	}
	
	private String insertTimeStampToFilename(String filename) {
		// Splits at the last dot: "clip.mp4" gives base "clip" and suffix "mp4", so the result is
		// "clip-vds<millis>.mp4"; a name with no dot gets the timestamp appended.
		Pattern pattern = Pattern.compile("^(.+)[.]([^.]+)$");
		Matcher matcher = pattern.matcher(filename);
		String newName = null;
		if (matcher.matches()) {
			String base = matcher.group(1);
			String suffix = matcher.group(2);
			base = insertTimestampToBase(base);
			newName = base + "." + suffix;
		}
		else {
			newName = insertTimestampToBase(filename);
		}
		return newName;
	}
	
	private String insertTimestampToBase(String base) {
		long timestamp = System.currentTimeMillis();
		String newBase = null;
		// A base ending in "-phs" and at least five digits has that suffix replaced:
		// "clip-phs12345" becomes "clip-vds<millis>". A "-vds" suffix is not matched, so another
		// timestamp is appended after it.
		Pattern pattern = Pattern.compile("^(.+)-(phs\\d{5,})$");
		Matcher matcher = pattern.matcher(base);
		if (matcher.matches()) {
			String oldBase = matcher.group(1);
			newBase = oldBase + "-vds" + timestamp;
		}
		else {
			newBase = base + "-vds" + timestamp;
		}
		return newBase;
	}
}
