package com.galvavel.util.stat;

/**
 * Used to print one statistic line.
 */
public interface StatPrinter {
    /**
     * Called once per finished minute, with the minute start in milliseconds and the raw totals,
     * not an average.
     */
    public void print(String statKey, long startTime, long totalSampleSize, long totalMeasurement) throws StatPrinterException;
}
