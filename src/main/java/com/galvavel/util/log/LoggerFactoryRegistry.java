/*
 * Holds the process-wide logger factory, starting with the console factory and switching at class
 * load to the Android factory when that class can be loaded by name.
 */
package com.galvavel.util.log;

public class LoggerFactoryRegistry {
	private static LoggerFactory factory = new ConsoleLoggerFactory();

	static {
		try {
			Class<?> loggerFactoryClass = Class.forName("com.galvavel.util.log.LoggerFactoryImpl");
			setLoggerFactory((LoggerFactory)loggerFactoryClass.newInstance());
		} catch (ClassNotFoundException e) {
			// If loading fails, the console factory stays in place and reports the problem itself.
			factory.getLogger(LoggerFactoryRegistry.class).error("Log not configured correctly", e);
		} catch (InstantiationException e) {
			factory.getLogger(LoggerFactoryRegistry.class).error("Log not configured correctly", e);
		} catch (IllegalAccessException e) {
			factory.getLogger(LoggerFactoryRegistry.class).error("Log not configured correctly", e);
		}
	}
	
	public synchronized static void setLoggerFactory(final LoggerFactory loggerFactory) {
		LoggerFactoryRegistry.factory = loggerFactory;
	}
	
	public static LoggerFactory getLoggerFactory() {
		return factory;
	}
}
