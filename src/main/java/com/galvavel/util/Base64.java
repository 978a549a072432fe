/*
 * Wraps java.util.Base64 so that encoding and decoding failures, including null input, surface as
 * the checked Base64Exception with the cause kept.
 */
package com.galvavel.util;

/**
 * Standard Base64 with padding, on one line; decoding ignores whitespace.
 */
public class Base64 {

	public static String encode(byte[] bytes) throws Base64Exception {
		try {
			return java.util.Base64.getEncoder().encodeToString(bytes);
		} catch (RuntimeException e) {
			throw new Base64Exception("Cannot encode", e);
		}
	}

	public static byte[] decode(String text) throws Base64Exception {
		try {
			// Whitespace anywhere is removed first, so text split over lines decodes; any other
			// bad character still throws.
			return java.util.Base64.getDecoder().decode(text.replaceAll("\\s", ""));
		} catch (RuntimeException e) {
			throw new Base64Exception("Cannot decode", e);
		}
	}
}
