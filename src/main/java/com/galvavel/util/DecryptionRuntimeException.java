/*
 * Unchecked exception, so callers need not declare it, built with a message and an optional cause.
 */
package com.galvavel.util;

public class DecryptionRuntimeException extends RuntimeException {

	public DecryptionRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public DecryptionRuntimeException(String message) {
		super(message);
	}

}
