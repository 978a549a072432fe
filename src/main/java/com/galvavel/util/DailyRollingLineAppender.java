/*
 * appendLine works out the file name from the prefix and today's date in DateUtil's zone on every
 * call. When that name differs from the open file, it closes the old writer and opens the new file
 * for appending. Both methods lock the instance, so lines from different threads are not
 * interleaved.
 */
package com.galvavel.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.joda.time.DateTime;

/**
 * Appends lines to a file whose name ends in a yyyyMMdd date and opens a new file when that name
 * changes.
 */
public class DailyRollingLineAppender {
	private Writer writer;
	private String fileNamePrefix;
	private String fileName;

	public DailyRollingLineAppender(String fileNamePrefix) {
		this.fileNamePrefix = fileNamePrefix;
	}

	public synchronized void appendLine(String line) throws IOException {
		// With a null prefix, lines are dropped without an error.
		if (fileNamePrefix != null) {
			String currFileName = getFileName();

			// With prefix "logs/app", the name has the form "logs/appyyyyMMdd.txt", so a new day
			// means a new file.
			if (writer == null || !currFileName.equals(fileName)) {
				if (writer != null) {
					writer.close();
				}
				File file = new File(currFileName);
				// true appends, so lines already in the same day's file are kept.
				FileOutputStream outputStream = new FileOutputStream(file, true);
				writer = new OutputStreamWriter(outputStream, "UTF-8");
				fileName = currFileName;
			}
			// Text stays buffered until flush is called or the writer is replaced.
			writer.write(line);
			writer.write('\n');
		}
	}

	protected String getFileName() {
		DateTime now = DateUtil.now();
		String nowString = DateUtil.serializedDateTime(now);
		return fileNamePrefix + nowString + ".txt";
	}

	public synchronized void flush() throws IOException {
		if (this.writer != null) {
			this.writer.flush();
		}
	}

}
