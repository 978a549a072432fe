/*
 * Base factory whose class-based lookup names the logger by the fully qualified class name.
 */
package com.galvavel.util.log;

public abstract class LoggerFactory {
	public abstract Logger getLogger(final String name);
	
	public Logger getLogger(final Class<?> className) {
		return getLogger(className.getName());
	}
}
