package com.galvavel.util;

import java.io.File;

public class DiskUtil {
	/**
	 * Deletes the file or folder and everything below it; a null or missing file does nothing.
	 */
	public static void recursiveDelete(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles gives null for a plain file. A folder's children go first because a non-empty
		// folder cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				recursiveDelete(child);
			}
		}
		// The result of delete is not checked, so a file that stays behind goes unreported.
		file.delete();
	}
}
