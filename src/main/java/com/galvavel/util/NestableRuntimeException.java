/*
 * Unchecked exception carrying both a message and its underlying cause.
 */
package com.galvavel.util;

public class NestableRuntimeException extends RuntimeException {

	public NestableRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
