package com.galvavel.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * String, stream and file helpers on top of AeSafeStringUtil. Text is read and written as UTF-8.
 */
public class StringUtil extends AeSafeStringUtil {

	/**
	 * Renames the file, or copies it and deletes the source when a rename is not possible (for
	 * example across file systems). Returns whether the file now stands at the target.
	 */
	public static boolean moveFile(File from, File to) throws IOException {
		// The rename is tried first; the copy below runs only when it fails.
		if (from.renameTo(to)) {
			return true;
		}
		// If the copy fails, the exception propagates and the source is left in place.
		InputStream input = new FileInputStream(from);
		try {
			OutputStream output = new FileOutputStream(to);
			try {
				copyBytes(input, output);
			} finally {
				output.close();
			}
		} finally {
			input.close();
		}
		// False when the copy exists but the source could not be deleted.
		return from.delete();
	}

	/**
	 * Reads the stream to its end; the stream is left open.
	 */
	public static String readString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		copyBytes(inputStream, output);
		// ENCODING comes from AeSafeStringUtil and is used for both reading and writing text.
		return new String(output.toByteArray(), ENCODING);
	}

	public static String readFromFile(File file) throws IOException {
		InputStream input = new FileInputStream(file);
		try {
			return readString(input);
		} finally {
			input.close();
		}
	}

	/**
	 * Writes the text and closes the stream once.
	 */
	public static void writeString(OutputStream outputStream, String text) throws IOException {
		writeBytes(outputStream, text.getBytes(ENCODING));
	}

	/**
	 * Writes all bytes and closes the stream once.
	 */
	public static void writeBytes(OutputStream outputStream, byte[] data) throws IOException {
		try {
			outputStream.write(data);
		} finally {
			outputStream.close();
		}
	}

	public static void writeToFile(File file, String text) throws IOException {
		// writeString closes the file stream, also when writing fails.
		writeString(new FileOutputStream(file), text);
	}

	/**
	 * Reads exactly count bytes and no more; returns null when the stream ends before that.
	 */
	public static byte[] readFirstBytes(InputStream inputStream, int count) throws IOException {
		byte[] result = new byte[count];
		int filled = 0;
		while (filled < count) {
			// read may return fewer bytes than asked, so this loops until count is reached. A
			// count of 0 returns an empty array at once.
			int len = inputStream.read(result, filled, count - filled);
			if (len < 0) {
				// Bytes already read are discarded when the stream ends early.
				return null;
			}
			filled += len;
		}
		return result;
	}

	/**
	 * The stack trace as text, or "" for null.
	 */
	public static String joinStackTrace(Throwable t) {
		if (t == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		// The writer is backed by a StringWriter, so no IOException can arise here.
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
