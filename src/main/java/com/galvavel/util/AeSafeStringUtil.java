/*
 * Holds static string and stream helpers: null-safe emptiness and equality checks, joining an
 * array with a delimiter, copying a stream, and escaping text for XML.
 */
package com.galvavel.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AeSafeStringUtil {

	public static final String ENCODING = "UTF-8";

	public static boolean isEmpty(String value) {
		// Only null and "" count as empty; a string of spaces does not.
		return value == null || "".equals(value);
	}

	public static boolean equals(String s1, String s2) {
		// Two nulls are equal; a null and a non-null are not.
		return s1 == null ? s2 == null : s1.equals(s2);

	}

	/**
	 * A null array gives null and an empty array gives "". A null element is appended as the text
	 * "null". For example, {"a","b"} with ',' gives "a,b".
	 */
	public static String join(String[] projection, char delim) {
		if (projection == null) {
			return null;
		}
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < projection.length; i++) {
			if (i > 0) {
				str.append(delim);
			}
			str.append(projection[i]);
		}
		return str.toString();
	}

	/**
	 * Works like the char version, but the delimiter can be several characters, such as ", ".
	 */
	public static String join(String[] strings, String delim) {
		if (strings == null) {
			return null;
		}
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < strings.length; i++) {
			if (i > 0) {
				str.append(delim);
			}
			str.append(strings[i]);
		}
		return str.toString();
	}

	/**
	 * Copies in 1 KB chunks until read returns -1, then flushes the output. Neither stream is
	 * closed here; the caller owns both.
	 */
	public static void copyBytes(InputStream input, OutputStream output) throws IOException {
		byte[] buff = new byte[1024];
		int len;
		while ((len = input.read(buff)) >= 0) {
			output.write(buff, 0, len);
		}
		output.flush();
	}

	/**
	 * Escapes text for XML: characters below 32 are dropped, '<', '&' and '>' become numeric
	 * references (so '<' becomes "&#60;"), and double and single quotes become named entities.
	 * Null gives null.
	 */
	public static String escapeXml(String originalUnprotectedString) {
		if (originalUnprotectedString == null) {
			return null;
		}

		boolean anyCharactersProtected = false;

		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < originalUnprotectedString.length(); i++) {
			char ch = originalUnprotectedString.charAt(i);

			// Tab, newline and carriage return are all below 32, so they are dropped too.
			boolean controlCharacter = ch < 32;
			boolean characterWithSpecialMeaningInXML = ch == '<' || ch == '&' || ch == '>';

			if (controlCharacter) {
				// control characters are dropped
				anyCharactersProtected = true;
			} else if (characterWithSpecialMeaningInXML) {
				// The decimal code is written out, so '&' becomes "&#38;".
				stringBuffer.append("&#" + ((int) ch) + ";");
				anyCharactersProtected = true;
			} else {
				if (ch == '\"') {
					stringBuffer.append("&quot;");
					anyCharactersProtected = true;
				} else if (ch == '\'') {
					stringBuffer.append("&apos;");
					anyCharactersProtected = true;
				} else {
					stringBuffer.append(ch);
				}
			}
		}

		// When nothing was escaped or dropped the input object itself is returned.
		if (!anyCharactersProtected) {
			return originalUnprotectedString;
		}

		return stringBuffer.toString();
	}
}
