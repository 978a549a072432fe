/*
 * Reads fixed blocks the size of the key's modulus from the wrapped stream and decrypts each whole
 * with one doFinal call. It hands out the plaintext byte by byte from a buffer and refills the
 * buffer once it is used up.
 */
package com.galvavel.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * Reads what RsaEncryptionOutputStream wrote: decrypts whole modulus-sized blocks and gives -1
 * only at the end. Closing closes the wrapped stream.
 */
public class RsaDecryptionInputStream extends InputStream {

	private final Cipher cipher;
	private final InputStream inputStream;
	private final int blockSize;
	private byte[] decryptedBuffer = new byte[0];
	private int readPos = 0;

	public RsaDecryptionInputStream(Key key, InputStream inputStream) throws IOException {
		cipher = RsaUtil.initCipher(Cipher.DECRYPT_MODE, key);
		this.inputStream = inputStream;
		this.blockSize = RsaUtil.getModulusBytes(key);
	}

	@Override
	public int read() throws IOException {
		// A loop rather than an if, so a block that decrypts to no bytes is skipped instead of
		// being indexed.
		while (readPos >= decryptedBuffer.length) {
			byte[] block = StringUtil.readFirstBytes(inputStream, blockSize);
			// readFirstBytes gives null both for a short trailing block and for a clean end, so
			// either one ends the stream.
			if (block == null) {
				return -1;
			}
			try {
				decryptedBuffer = cipher.doFinal(block);
			} catch (GeneralSecurityException e) {
				// Cipher failures such as bad padding reach the reader as IOException.
				throw new IOException(e.getMessage(), e);
			}
			readPos = 0;
		}
		// Masking turns the signed byte into 0..255, which keeps -1 free as the end marker.
		return decryptedBuffer[readPos++] & 0xff;
	}

	@Override
	public void close() throws IOException {
		inputStream.close();
	}
}
