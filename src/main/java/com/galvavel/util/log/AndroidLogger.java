/*
 * Logger that forwards each message, tagged with its name, to the Android log, but only while the
 * shared debug flag in Log is set.
 */
package com.galvavel.util.log;

public class AndroidLogger extends Logger {
	private String name;
	
	public AndroidLogger(String name) {
		this.name = name;
	}
	
	@Override
	public void debug(String msg) {
		if(Log.debug) {
			android.util.Log.d(name, msg);
		}
	}

	@Override
	public void debug(String msg, Throwable t) {
		if(Log.debug) {
			android.util.Log.d(name, msg, t);
		}		
	}

	/**
	 * Errors go to the warning level, while fatal messages go to the error level.
	 */
	@Override
	public void error(String msg) {
		if(Log.debug) {
			android.util.Log.w(name, msg);
		}		
	}

	@Override
	public void error(String msg, Throwable t) {
		if(Log.debug) {
			android.util.Log.w(name, msg, t);
		}		
	}
	
	@Override
	public void fatal(String msg) {
		if(Log.debug) {
			android.util.Log.e(name, msg);
		}		
	}
	
	@Override
	public void fatal(String msg, Throwable t) {
		if(Log.debug) {
			android.util.Log.e(name, msg, t);
		}		
	}

	/**
	 * Multi-line messages are split and each line is logged with a zero-based index prefix, so a
	 * message with lines a and b gives "0: a" and "1: b"; a single line is logged as is.
	 */
	@Override
	public void info(String msg) {
		if(Log.debug) {
			String[] lines = msg.split("\n");
			int lineCount = 0;
			for (String line : lines) {
				if(lines.length > 1) {
					android.util.Log.i(name, Integer.toString(lineCount) + ": " + line);
					lineCount++;
				} else {
					android.util.Log.i(name, line);					
				}
			}
		}
	}

	@Override
	public void info(String msg, Throwable t) {
		if(Log.debug) {
			android.util.Log.i(name, msg, t);
		}		
	}
}
