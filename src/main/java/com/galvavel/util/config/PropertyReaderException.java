package com.galvavel.util.config;

/**
 * A property file or a required property could not be read.
 */
public class PropertyReaderException extends Exception {

	/**
	 * Carries a message only, no cause.
	 */
	public PropertyReaderException(String message) {
		super(message);
	}
}
