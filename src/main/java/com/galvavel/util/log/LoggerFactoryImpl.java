/*
 * Factory that makes a new Android logger for each requested name.
 */
package com.galvavel.util.log;

public class LoggerFactoryImpl extends LoggerFactory {
	@Override
	public Logger getLogger(final String name) {
		return new AndroidLogger(name);
	}
}
