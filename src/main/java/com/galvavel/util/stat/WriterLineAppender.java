package com.galvavel.util.stat;

import java.io.IOException;
import java.io.Writer;

/**
 * Wrapper around a writer.
 */
public class WriterLineAppender implements StatLineAppender {

    /**
     * Also used as the lock, so lines from different threads never interleave.
     */
    private Writer writer;

    /**
     * Generate a new instance for the specified writer.
     *
     * @param writer
     */
    public WriterLineAppender(Writer writer) {
        super();
        this.writer = writer;
    }

    /**
     * Write a single line to the open writer.
     *
     * @param line
     */
    public void appendLine(String line) throws IOException{
        synchronized (writer) {
            writer.write(line);
            writer.write('\n');
            // Flushed after every line, so a line reaches the writer even if flush() is never
            // called.
            writer.flush();
        }
    }

    /**
     * Flush the writer
     */
    public void flush() throws IOException {
        synchronized (writer) {
            writer.flush();
        }
    }

}
