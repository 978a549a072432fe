package com.galvavel.util.stat;

import com.galvavel.util.log.Logger;

import java.io.IOException;
import java.util.HashMap;

public class StatRegistry {

        /**
         * Interval between flushes done by the flush thread
         */
        private static final int FLUSH_INTERVAL_MILLIS = 60000;

        /**
         * Used to flush most statistics
         */
        private static Thread flushThread;

        /**
         * Keyed by "className#key". Every access is under the StatRegistry class lock, since
         * HashMap is not thread-safe.
         */
        private static HashMap<String, MinuteStat> statMap = new HashMap<String, MinuteStat>();

        /**
         * @see #flushThread
         */
        private static boolean runThread = false;

        /**
         * Start the thread if not already running
         */
        synchronized public static void startFlushThread() {
                // Calling again while the thread exists does nothing, so at most one flush thread
                // runs.
                if (flushThread == null) {
                        runThread = true;
                        flushThread = new FlushThread();
                        flushThread.start();
                }
        }

        /**
         * Stop the thread if not already stopped
         */
        public static void stopFlushThread() {

                synchronized (StatRegistry.class) {

                        if (flushThread != null) {
                                // The interrupt cuts the thread's sleep short, so it flushes once
                                // more and then sees runThread false and exits.
                                if (runThread) {
                                        runThread = false;
                                        flushThread.interrupt();
                                        // Clearing the field lets startFlushThread create a new thread, which may
                                        // overlap the old one while it does its last flush.
                                        flushThread = null;
                                }

                        }

                }

        }

        synchronized public static MinuteStat getStat(Class<?> cls, String key) {
                return getStat(cls, key, System.currentTimeMillis());
        }

        /**
         * Same as getStat(cls, key) with an explicit time
         *
         * @param cls
         * @param key
         * @param now
         * @return
         */
        synchronized public static MinuteStat getStat(Class<?> cls, String key, long now) {
                // A new printer is built on every call, but it is only used when the stat does not
                // exist yet. A null appender gives a printer that drops lines.
                WriterStatPrinter printer = new WriterStatPrinter(DailyRollingStatLineAppender.getInstance());
                return getStat(cls, key, printer, now);
        }

        /**
         * Same as getStat(cls, key) with an explicit printer
         *
         * @param cls
         * @param key
         * @param printer
         * @return
         */
        synchronized public static MinuteStat getStat(Class<?> cls, String key, WriterStatPrinter printer) {
                return getStat(cls, key, printer, System.currentTimeMillis());
        }

        /**
         * Get or create (if missing) the stat.
         *
         * @param cls
         * @param key
         * @param printer
         * @param now
         * @return
         */
        synchronized public static MinuteStat getStat(Class<?> cls, String key,
                        WriterStatPrinter printer, long now) {

                // The class name scopes the key, so equal short keys from different classes stay
                // separate.
                String newKey = cls.getName() + "#" + key;
                MinuteStat stat = statMap.get(newKey);

                if (stat == null) {
                        // The printer and start time come from the first call only; later calls
                        // with other printers get the existing stat unchanged.
                        stat = new MinuteStat(newKey, now, printer);
                        statMap.put(newKey, stat);
                }

                return stat;
        }

        /**
         * Flush all stats
         *
         * @throws IOException
         */
        synchronized public static void flush() throws IOException {
                flush(System.currentTimeMillis());
        }

        /**
         * Find out if we have open and should close stat
         */
        synchronized public static void flush(long now) throws IOException {

                // Only stats whose minute has changed print anything. Others are left as they are.
                for (MinuteStat stat : statMap.values()) {
                        stat.flush(now);
                }

                // getInstance returns null when the appender cannot be created: nothing to flush.
                DailyRollingStatLineAppender appender = DailyRollingStatLineAppender.getInstance();
                if (appender != null) {
                        appender.flush();
                }

        }

        /**
         * Will flush every FLUSH_INTERVAL_MILLIS
         *
         */
        static private class FlushThread extends Thread {

                @Override
                public void run() {

                        long now = System.currentTimeMillis();
                        long lastFlush = now;
                        // The schedule is anchored to thread start, not to minute boundaries, and
                        // drift does not build up because nextFlush grows by fixed steps.
                        long nextFlush = now + FLUSH_INTERVAL_MILLIS;

                        Logger logger = Logger.getLogger(StatRegistry.class);

                        logger.info("Starting flush thread at " + now);
                        logger.info("Next flush scheduled at " + nextFlush);

                        while (true) {

                                try {

                                        // When a flush overran the interval, nextFlush may not be
                                        // past lastFlush, so the sleep is skipped to catch up.
                                        if (nextFlush > lastFlush) {
                                                // Measured from the previous flush time, not from
                                                // now, so the time spent flushing is not subtracted.
                                                long duration = nextFlush - lastFlush;
                                                logger.debug("Sleeping for " + duration + " millis");
                                                sleep(duration);
                                        } else {
                                                logger.debug("Skipping sleep");
                                        }

                                } catch (InterruptedException e) {

                                        //Ignored: thread may be interrupted to shutdown
                                }

                                // Takes the same lock as getStat and flush, so the map is not
                                // changed while it is iterated.
                                synchronized (StatRegistry.class) {

                                        lastFlush = System.currentTimeMillis();
                                        logger.debug("Flushing at " + lastFlush);
                                        logger.debug("Total entries = " + statMap.size());
                                        try {

                                                flush(lastFlush);

                                        } catch (IOException e) {
                                                // Only IOException is caught; a runtime exception,
                                                // such as a null appender, ends the thread.
                                                logger.error("Failed to flush " + lastFlush);
                                        }

                                        logger.debug("Finished flushing at " + lastFlush);

                                        nextFlush += FLUSH_INTERVAL_MILLIS;
                                        logger.debug("Next flush scheduled at " + nextFlush);

                                        // Checked after flushing, so a stop request still gets one
                                        // final flush. A thread that a restart replaced stops too.
                                        if (!runThread || flushThread != this) {
                                                break;
                                        }

                                }

                        }
                }

        }

}
