/*
 * Checked exception raised when date text cannot be parsed, with constructors for every mix of
 * message and cause.
 */
package com.galvavel.util;

public class DateTimeFormatException extends Exception {
	public DateTimeFormatException() {
	}

	public DateTimeFormatException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DateTimeFormatException(String detailMessage) {
		super(detailMessage);
	}

	public DateTimeFormatException(Throwable throwable) {
		super(throwable);
	}

}
