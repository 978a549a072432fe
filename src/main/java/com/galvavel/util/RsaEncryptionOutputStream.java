package com.galvavel.util;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * Encrypts with "RSA/ECB/PKCS1Padding": chunks of at most modulus bytes less 11 become whole
 * modulus-sized blocks. The last, partial chunk is written on close, which also closes the wrapped
 * stream.
 */
public class RsaEncryptionOutputStream extends OutputStream {

	private final Cipher cipher;
	private final OutputStream outputStream;
	private final byte[] buffer;
	private int filledBytes = 0;

	public RsaEncryptionOutputStream(Key key, OutputStream outputStream) throws IOException {
		cipher = RsaUtil.initCipher(Cipher.ENCRYPT_MODE, key);
		this.outputStream = outputStream;
		// PKCS#1 v1.5 padding takes at least 11 bytes. With a 256-byte modulus, each chunk holds
		// at most 245 bytes.
		this.buffer = new byte[RsaUtil.getModulusBytes(key) - 11];
	}

	@Override
	public void write(int oneByte) throws IOException {
		buffer[filledBytes++] = (byte) oneByte;
		// A full chunk is encrypted at once, so filledBytes is always below buffer.length between
		// calls.
		if (filledBytes == buffer.length) {
			writeBlock();
		}
	}

	private void writeBlock() throws IOException {
		try {
			outputStream.write(cipher.doFinal(buffer, 0, filledBytes));
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getMessage(), e);
		}
		// This is reset only after a successful write, so a failed block is still pending on
		// close.
		filledBytes = 0;
	}

	@Override
	public void close() throws IOException {
		try {
			// An empty tail writes nothing, and an empty stream produces no blocks at all.
			if (filledBytes > 0) {
				writeBlock();
			}
		} finally {
			// The wrapped stream is closed even when the last block fails.
			outputStream.close();
		}
	}
}
