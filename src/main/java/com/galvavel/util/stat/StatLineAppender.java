/*
 * Sink that stat printers write finished lines to, one per call.
 */
package com.galvavel.util.stat;

import java.io.IOException;

public interface StatLineAppender {

    public void appendLine(String line) throws IOException, StatPrinterException;

    public void flush() throws IOException;

}
