/*
 * Factory that makes a new console logger on every request.
 */
package com.galvavel.util.log;

public class ConsoleLoggerFactory extends LoggerFactory {
	@Override
	public Logger getLogger(final String name) {
		return new ConsoleLogger(name);
	}
}
