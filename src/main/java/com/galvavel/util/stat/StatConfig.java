/*
 * Single shared reader for the stat settings, created lazily under the class lock.
 */
package com.galvavel.util.stat;

import com.galvavel.util.config.PropertyReader;
import com.galvavel.util.config.PropertyReaderException;

public class StatConfig extends PropertyReader {

    private static StatConfig instance;

    public synchronized static StatConfig getInstance() {
        if (instance == null) {
            instance = new StatConfig();
        }
        return instance;
    }

    public String getFilePrefix() throws PropertyReaderException {
        // Reads statFilePrefix from stat.properties; a PropertyReaderException here makes the
        // appender lookup return null.
        return getRequiredProperty("stat.properties", "statFilePrefix");
    }
}
