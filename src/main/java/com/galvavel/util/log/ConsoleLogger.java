/*
 * Logger that prints each message to standard output as name, level and text, with no debug-flag
 * check, so every call prints.
 */
package com.galvavel.util.log;

/**
 * Implementation of the log facility which prints everything to the console.
 */
public class ConsoleLogger extends Logger {
	private String name;
	
	public ConsoleLogger(final String name) {
		this.name = name;
	}
	
	@Override
	public void debug(String msg) {
		System.out.println(name + ":DEBUG: " + msg);
	}

	/**
	 * The message goes to standard output but the stack trace goes through printStackTrace to
	 * standard error, so the two may interleave; t must not be null.
	 */
	@Override
	public void debug(String msg, Throwable t) {
		System.out.println(name + ":DEBUG: " + msg);
		t.printStackTrace();		
	}

	@Override
	public void error(String msg) {
		System.out.println(name + ":ERROR: " + msg);
	}

	@Override
	public void error(String msg, Throwable t) {
		System.out.println(name + ":ERROR: " + msg);
		t.printStackTrace();		
	}

	@Override
	public void info(String msg) {
		System.out.println(name + ":INFO: " + msg);		
	}

	@Override
	public void info(String msg, Throwable t) {
		System.out.println(name + ":INFO: " + msg);
		t.printStackTrace();				
	}

	@Override
	public void fatal(String msg) {
		System.out.println(name + ":FATAL: " + msg);		
	}

	@Override
	public void fatal(String msg, Throwable t) {
		System.out.println(name + ":FATAL: " + msg);
		t.printStackTrace();		
	}
}
