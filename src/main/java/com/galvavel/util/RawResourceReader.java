/*
 * Reads a raw resource through StringUtil.readString and turns read or close failures into a null
 * result.
 */
package com.galvavel.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class RawResourceReader {
	/**
	 * The whole raw resource as text, line breaks kept.
	 */
	public static String readTextFileFromRawResource(Context context, int resourceId) {
		InputStream inputStream = context.getResources().openRawResource(resourceId);
		try {
			try {
				return StringUtil.readString(inputStream);
			} finally {
				// Runs whether reading succeeded or threw.
				inputStream.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
