/*
 * Checked exception thrown when a GL shader, program or device check fails; it only forwards to
 * Exception's constructors.
 */
package com.galvavel.util;

public class GlException extends Exception {

	public GlException() {
		super();
	}

	public GlException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public GlException(String detailMessage) {
		super(detailMessage);
	}

	public GlException(Throwable throwable) {
		super(throwable);
	}

}
