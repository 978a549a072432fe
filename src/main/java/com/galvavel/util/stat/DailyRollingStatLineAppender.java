/*
 * Supplies one shared stat line appender whose file name prefix comes from the stat configuration;
 * rolling and writing come from DailyRollingLineAppender.
 */
package com.galvavel.util.stat;

import com.galvavel.util.DailyRollingLineAppender;
import com.galvavel.util.config.PropertyReaderException;
import com.galvavel.util.log.Logger;

public class DailyRollingStatLineAppender extends DailyRollingLineAppender
        implements StatLineAppender {
    private static DailyRollingStatLineAppender instance;

    public DailyRollingStatLineAppender(String fileNamePrefix) {
        super(fileNamePrefix);
    }

    public synchronized static DailyRollingStatLineAppender getInstance() {
        if (instance == null) {
            String prefix;
            // On a configuration failure the error is logged and null is returned without caching,
            // so later calls retry and callers must handle null.
            try {
                prefix = StatConfig.getInstance().getFilePrefix();
            } catch (PropertyReaderException e) {
                Logger.getLogger(DailyRollingStatLineAppender.class).error("Cannot read stat configuration", e);
                return null;
            }

            instance = new DailyRollingStatLineAppender(prefix);
        }
        return instance;
    }

}
