/*
 * Overrides every Logger level, with and without a Throwable, with an empty body, so handing this
 * logger out turns logging off.
 */
package com.galvavel.util.log;

/**
 * A logger that drops every message.
 */
public class SilentLogger extends Logger {
	@Override
	public void debug(String msg) {
	}

	@Override
	public void debug(String msg, Throwable t) {
	}

	@Override
	public void error(String msg) {
	}

	@Override
	public void error(String msg, Throwable t) {
	}

	@Override
	public void fatal(String msg) {
	}

	@Override
	public void fatal(String msg, Throwable t) {
	}

	@Override
	public void info(String msg) {
	}

	@Override
	public void info(String msg, Throwable t) {
	}
}
