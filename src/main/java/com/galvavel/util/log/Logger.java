/*
 * Abstract logging interface whose static lookups delegate to whichever factory the registry
 * currently holds, so the implementation chosen there decides where messages go.
 */
package com.galvavel.util.log;

/**
 * This is the standard logging interface that you should always use.
 */
public abstract class Logger {
	public static final Logger SILENCE = new SilentLogger();

	/**
	 * Each call asks the factory anew; the factories shown here create a new logger per call
	 * rather than caching one.
	 */
	public static Logger getLogger(final String name) {
		LoggerFactory factory = LoggerFactoryRegistry.getLoggerFactory();
		return factory.getLogger(name);
	}

	public static Logger getLogger(final Class<?> className) {
		LoggerFactory factory = LoggerFactoryRegistry.getLoggerFactory();
		return factory.getLogger(className);
	}

	public abstract void debug(final String msg);

	public abstract void debug(final String msg, final Throwable t);

	public abstract void error(final String msg);

	public abstract void error(final String msg, final Throwable t);
	
	public abstract void fatal(final String msg);

	public abstract void fatal(final String msg, final Throwable t);

	public abstract void info(final String msg);

	public abstract void info(final String msg, final Throwable t);

}
