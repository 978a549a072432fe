package com.galvavel.util.stat;

import com.galvavel.util.log.Logger;

import java.util.Collection;

/**
 * Generates a stat for a unit of time. Measurement value (total) and number of
 * samples are accumulated per minute of system time; when a new minute starts
 * the previous values are printed.
 *
 * Eg: suppose results are in milliseconds, then 5/2=2.5 means 2.5 milliseconds
 * per sample
 */
public class MinuteStat {

    private static final Logger logger = Logger.getLogger(MinuteStat.class);

    /**
     * Number of samples
     */
    private long totalSampleSize;

    /**
     * Measurement total (Eg: milliseconds, count, etc)
     */
    private long totalMeasurement;

    /**
     * Start time (minute) for this stat
     */
    private long startTime;

    private String key;

    private StatPrinter printer;

    /**
     * True to log errors. This is switched off by stopLogError
     */
    private boolean logError;

    /**
     * Generate a new instance.
     *
     * @param key (class qualifier and short name)
     * @param now
     * @param printer
     */
    public MinuteStat(String key, long now, StatPrinter printer) {

        // Rounds down to the start of the minute, e.g. now=125000 gives startTime=120000.
        startTime = now - now % 60000;
        this.key = key;
        this.printer = printer;

        logError = true;

    }

    /**
     * @see MinuteStat#addMeasurements(long, long, long)
     */
    public void addMeasurements(long measurement, long sampleSize) {
        addMeasurements(System.currentTimeMillis(), measurement, sampleSize);
    }

    /**
     * Add to measurement and samle size. If now is in a different minute than
     * startTime, then current state is flushed.
     *
     * @param now
     * @param measurement
     * @param sampleSize
     */
    public synchronized void addMeasurements(long now, long measurement, long sampleSize) {

        // Flush before adding, so a sample is always counted in the minute of its own timestamp
        // and never in the previous one.
        flush(now);

        totalSampleSize += sampleSize;
        totalMeasurement += measurement;
    }

    /**
     * Print values if the minute has changed
     *
     * @param now
     */
    public synchronized void flush(long now) {

        // A now earlier than startTime also differs from it, so a clock stepping back also prints
        // and resets the totals.
        long expectedStartTime = now - now % 60000;

        if (startTime != expectedStartTime) {

            try {
                if (printer != null) {
                    // With a null printer the minute's totals are dropped silently when the minute
                    // changes.
                    printer.print(key, startTime, totalSampleSize, totalMeasurement);
                }
            } catch (StatPrinterException e) {
                if (logError) {
                    logger.error("Cannot print stat", e);
                }
            }

            // The totals are reset even when printing failed, so a failed minute is lost, not
            // retried.
            startTime = expectedStartTime;

            totalSampleSize = 0;
            totalMeasurement = 0;
        }
    }

    /**
     * Each getter flushes first, so the values returned always belong to the minute containing
     * now.
     */
    public synchronized long getStartTime(long now) {
        flush(now);
        return startTime;
    }

    public synchronized long getTotalSampleSize(long now) {
        flush(now);
        return totalSampleSize;
    }

    public synchronized long getTotalMeasurement(long now) {
        flush(now);
        return totalMeasurement;
    }

    /**
     * Get average (total/sampleCount)
     *
     * @param now
     * @return
     */
    public synchronized double getAverage(long now) {
        flush(now);
        // With no samples this is 0/0.0 and returns NaN, not an exception.
        return totalMeasurement / (double) totalSampleSize;
    }

    // -------------------------------------------
    // ------------ Helper methods ---------------
    // -------------------------------------------
    /**
     * Increment a value
     */
    public void increment(int count) {
        // Count is used as both measurement and sample size, e.g. increment(3) adds 3/3.
        addMeasurements(count, count);
    }

    /**
     * Helper method to add a sample by size of a collection.
     */
    public void incrementBySize(Collection<?> collection) {
        // A null collection adds nothing, not even a zero-sized sample.
        if (collection != null) {
            increment(collection.size());
        }
    }

    /**
     * Helper method: adds the time spent since startTimeMillis as one sample.
     *
     * @param startTimeMillis
     */
    public void addDurationSince(long startTimeMillis) {
        long now = System.currentTimeMillis();
        addDuration(startTimeMillis, now);
    }

    /**
     * Helper method: get difference between start and now
     *
     * @param startTimeMillis
     * @param now
     */
    private void addDuration(long startTimeMillis, long now) {
        // A start time later than now gives a negative duration, which is added as is.
        long duration = now - startTimeMillis;
        addMeasurements(now, duration, 1);
    }

    /**
     * Log error messages no more.
     */
    public MinuteStat stopLogError() {
        // Returns this so it can be chained onto getStat.
        this.logError = false;
        return this;
    }

}
