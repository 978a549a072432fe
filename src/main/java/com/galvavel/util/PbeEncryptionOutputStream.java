/*
 * Encrypts the bytes written to it with PBEWithMD5AndDES into another stream, after first writing
 * a fresh random 8-byte salt. write gathers bytes in a 64-byte buffer and sends each full buffer
 * through cipher.update. close passes on the partial buffer, appends the padded final block from
 * doFinal and closes the target. The output is complete only after close, and it has the layout
 * that PbeDecryptionInputStream reads.
 */
package com.galvavel.util;

import com.galvavel.util.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PbeEncryptionOutputStream extends OutputStream {

	private static final Logger logger = Logger.getLogger(PbeEncryptionOutputStream.class);

	/**
	 * Must equal the iteration count in PbeDecryptionInputStream, since both sides derive the key
	 * from password, salt and this count.
	 */
	private static final int COUNT = 20;

	/**
	 * One generator shared by every instance of the class.
	 */
	private static SecureRandom random = new SecureRandom();

    private Cipher cipher;
	private OutputStream outputStream;
	private byte[] salt = new byte[8];
	private byte[] buffer = new byte[64];
	private int filledBytes = 0;
	private int totalBytes = 0;
	
	public PbeEncryptionOutputStream(String password, OutputStream outputStream) throws IOException {
        try {
        	// A new salt for each stream makes the same password give a different key each time.
        	// The salt goes out unencrypted ahead of the ciphertext so the reader can derive the
        	// key again.
        	random.nextBytes(salt);

        	outputStream.write(salt);

    		PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, COUNT);

	        PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray());
	        SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
	        SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
	        cipher = Cipher.getInstance("PBEWithMD5AndDES");
	        cipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParamSpec);
	        this.outputStream = outputStream;
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e.getMessage());
        } catch (NoSuchPaddingException e) {
            throw new IOException(e.getMessage());
        } catch (InvalidKeyException e) {
            throw new IOException(e.getMessage());
        } catch (InvalidKeySpecException e) {
            throw new IOException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Buffered bytes must pass through update before doFinal, or they would be missing from the
	 * output. The finally block closes the target even when the final block fails.
	 */
	@Override
	public void close() throws IOException {

		try {
			if (filledBytes > 0) {
				byte[] outputBytes = cipher.update(buffer, 0, filledBytes);
				if (outputBytes != null) {
					writeEncryptedBytes(outputBytes);
				}
			}
			byte[] outputBytes = cipher.doFinal();
			if (outputBytes != null) {
				writeEncryptedBytes(outputBytes);
			}
			logger.info("Total bytes written = " + totalBytes);
		} catch (IllegalBlockSizeException e) {
            throw new IOException(e.getMessage());
		} catch (BadPaddingException e) {
            throw new IOException(e.getMessage());
		} finally {
			outputStream.close();
		}
	}
	
	/**
	 * Writes to the target and counts the bytes for the total that close logs.
	 */
	protected void writeEncryptedBytes(byte[] outputBytes) throws IOException {
		outputStream.write(outputBytes);
		totalBytes += outputBytes.length;
	}

	@Override
	public void write(int oneByte) throws IOException {

	    // filledBytes returns to 0 as soon as it reaches 64, so the index stays within 0 to 63.
	    buffer[filledBytes++] = (byte)oneByte;
	    if (filledBytes == buffer.length) {
			byte[] outputBytes = cipher.update(buffer, 0, buffer.length);
			if (outputBytes != null) {
				writeEncryptedBytes(outputBytes);
			}
			filledBytes = 0;
				
	    }
	}
	
}
