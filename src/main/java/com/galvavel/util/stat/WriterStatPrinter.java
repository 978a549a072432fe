/*
 * Turns one minute's totals into a text line and hands it to a StatLineAppender.
 */
package com.galvavel.util.stat;

import java.io.IOException;

/**
 * Writes to a writer like: time:key:totalMeasurement/totalSampleSize
 */
public class WriterStatPrinter implements StatPrinter {

    private StatLineAppender writer;

    public WriterStatPrinter(StatLineAppender writer) {
        super();
        this.writer = writer;
    }

    @Override
    public void print(String statKey, long startTime, long totalSampleSize,
            long totalMeasurement) throws StatPrinterException {
        // A null appender makes printing a silent no-op.
        if (writer != null) {
            try {
                // Example: startTime 120000, key A#b, total 5, samples 2 gives 120000:A#b:5/2.
                String line = startTime + ":" + statKey + ":" + totalMeasurement + "/" + totalSampleSize;
                writer.appendLine(line);
            } catch (IOException e) {
                throw new StatPrinterException(e);
            }
        }
    }

}
