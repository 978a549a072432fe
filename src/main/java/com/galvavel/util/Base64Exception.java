/*
 * Checked exception that always carries both a message and an underlying cause.
 */
package com.galvavel.util;

public class Base64Exception extends Exception {

	public Base64Exception(String message, Throwable cause) {
		super(message, cause);
	}

}
