/*
 * Decrypts a stream that begins with an 8-byte salt followed by PBEWithMD5AndDES ciphertext, and
 * hands out plaintext one byte at a time. The constructor reads the salt and initialises the
 * cipher. read then pulls ciphertext in chunks of up to 64 bytes through fillBuffer and serves the
 * bytes that cipher.update returns. When the source is empty, read calls doFinal once for the last
 * padded block, and after that buffer is used up every read returns -1. Setup failures surface as
 * DecryptionRuntimeException.
 */
package com.galvavel.util;

import com.galvavel.util.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PbeDecryptionInputStream extends InputStream {

	private static final Logger logger = Logger.getLogger(PbeDecryptionInputStream.class);

	/**
	 * Iteration count for key derivation; it must equal the count PbeEncryptionOutputStream uses,
	 * or the derived key differs and decryption fails.
	 */
	private static final int COUNT = 20;
	
    private Cipher cipher;
	private InputStream inputStream;
	private byte[] encryptedBuffer = new byte[64];
	/**
	 * Plaintext currently being served by read; readPos is the index of the next byte in it.
	 */
	private byte[] decryptedBuffer;
	private int readPos = 0;
	private int totalBytesFilled = 0;
	/**
	 * Set once the source is exhausted and doFinal has run; from then on read only drains the last
	 * buffer.
	 */
	private boolean endOfRegularFill;
	
	public PbeDecryptionInputStream(String password, InputStream inputStream) throws IOException {
        try {

    		// These must be the 8 salt bytes written first by PbeEncryptionOutputStream; a null
    		// result stops construction before any cipher is built.
    		byte[] salt = StringUtil.readFirstBytes(inputStream, 8);
    		if (salt == null) {
    			throw new DecryptionRuntimeException("Cannot read salt");
    		}

    		PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, COUNT);

	        PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray());
	        SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
	        SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
	        cipher = Cipher.getInstance("PBEWithMD5AndDES");
	        cipher.init(Cipher.DECRYPT_MODE, pbeKey, pbeParamSpec);
	        this.inputStream = inputStream;
	        endOfRegularFill = false;
        } catch (NoSuchAlgorithmException e) {
			throw new DecryptionRuntimeException(e.getMessage(), e);
        } catch (NoSuchPaddingException e) {
			throw new DecryptionRuntimeException(e.getMessage(), e);
		} catch (InvalidKeyException e) {
			throw new DecryptionRuntimeException(e.getMessage(), e);
		} catch (InvalidKeySpecException e) {
			throw new DecryptionRuntimeException(e.getMessage(), e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new DecryptionRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Reads up to 64 source bytes one at a time and feeds them to cipher.update. It returns null
	 * only when the source gave no bytes at all, which read takes as the signal to call doFinal.
	 */
	private byte[] fillBuffer() throws IOException {
		int readBytes;
		for (readBytes = 0; readBytes < encryptedBuffer.length; readBytes++) {
			int nextByte = inputStream.read();
			if (nextByte == -1) {
				break;
			}
			encryptedBuffer[readBytes] = (byte) nextByte;
		}
		byte[] decrypted;
		if (readBytes == 0) {
			debug("Returning null for fillBuffer()");
			decrypted = null;
		} else {
			decrypted = cipher.update(encryptedBuffer, 0, readBytes);
			if (decrypted == null || decrypted.length == 0) {
				// The cipher holds back a block it cannot finish yet: read on, so doFinal still runs.
				return fillBuffer();
			}
			totalBytesFilled += decrypted.length;
			debug("Filled " + decrypted.length + " bytes. Total filled " + totalBytesFilled + " bytes.");
		}
		return decrypted;
	}
	
	/**
	 * Finishes decryption, returning the last plaintext with its padding removed.
	 * BadPaddingException, which a wrong password or altered data commonly produces, is logged and
	 * rethrown wrapped in DecryptionRuntimeException.
	 */
	private byte[] doFinal() throws IOException {
		try {
	        byte[] decrypted = cipher.doFinal();
	        debug("doFinal " + new String(decrypted, "UTF-8"));
			return decrypted;
		} catch (IllegalBlockSizeException e) {
			throw new DecryptionRuntimeException("Error doFinal", e);
		} catch (BadPaddingException e) {
			logger.error("Error doFinal", e);
			throw new DecryptionRuntimeException("Error doFinal", e);
		}
	}

	@Override
	public void close() throws IOException {
		inputStream.close();
	}

	@Override
	public int read() throws IOException {
		// A new buffer is needed on the first call and whenever every byte of the current one has
		// been served.
		if (decryptedBuffer == null || readPos >= decryptedBuffer.length) {
			readPos = 0;
			if (!endOfRegularFill) {
				decryptedBuffer = fillBuffer();
				if (decryptedBuffer == null) {
					endOfRegularFill = true;
					logger.info("Doing final");
					// The final buffer can be empty when the plaintext ended in an earlier block;
					// the return below then gives -1.
					decryptedBuffer = doFinal();
				}
			} else {
				// Once the final buffer is drained, dropping it makes every later call return -1.
				decryptedBuffer = null;
			}
		}
		// The mask turns a signed byte such as -1 (0xFF) into 255, so a data byte is never
		// mistaken for end of stream.
		return decryptedBuffer == null || decryptedBuffer.length == 0 ? -1 : (int)decryptedBuffer[readPos++] & 0xff;
	}
	
	private void debug(String message) {
	}
}
