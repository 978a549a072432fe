package com.galvavel.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.joda.time.DateTime;

/**
 * Appends lines to a file whose name ends in a yyyyMMdd date and opens a new file when the UTC day
 * changes.
 */
public class DailyRollingLineAppender {
	private Writer writer;
	private String fileNamePrefix;
	private long roundedTimestamp;

	public DailyRollingLineAppender(String fileNamePrefix) {
		this.fileNamePrefix = fileNamePrefix;
	}

	public synchronized void appendLine(String line) throws IOException {
		if (fileNamePrefix != null) {
			long currentTimeMillis = System.currentTimeMillis();
			// Rounds down to the UTC midnight, for example 90000000 ms becomes 86400000. The file
			// name, however, comes from the PST date, so the two can name different days.
			long currRoundedTimestamp = currentTimeMillis - currentTimeMillis % 86400000L;

			if (writer == null || currRoundedTimestamp != roundedTimestamp) {
				if (writer != null) {
					writer.close();
				}
				File file = new File(getFileName());
				FileOutputStream outputStream = new FileOutputStream(file, true);
				writer = new OutputStreamWriter(outputStream, "UTF-8");
				roundedTimestamp = currRoundedTimestamp;
			}
			// Lines are not flushed after writing. Callers must call flush.
			writer.write(line);
			writer.write('\n');
		}
	}

	protected String getFileName() {
		DateTime now = DateUtil.now();
		String nowString = DateUtil.serializedDateTime(now);
		String fileName = fileNamePrefix + nowString + ".txt";
		return fileName;
	}

	public void flush() throws IOException {
		if (this.writer != null) {
			this.writer.flush();
		}
	}

}
