/*
 * Connects the PBE streams to files and to Base64 text. encryptText writes text through an
 * encryption stream into memory and Base64-encodes the bytes; decryptText decodes and reads them
 * back through a decryption stream. The same password must be used in both directions, because the
 * key comes from it and the stored salt.
 */
package com.galvavel.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PbeUtil {

	public static OutputStream openEncryptionOutputStream(String password, String fileName) throws IOException {
		return new PbeEncryptionOutputStream(password, new FileOutputStream(fileName));
	}

	public static InputStream openDecryptionInputStream(String password, String fileName) throws IOException {
		InputStream inputStream = new FileInputStream(fileName);
		return new PbeDecryptionInputStream(password, inputStream);
	}
	
	public static String decryptText(String password, String encryptedText) throws IOException, Base64Exception {
		// The decoded bytes must start with the 8-byte salt, which the decryption stream's
		// constructor reads at once.
		byte[] byteArray = Base64.decode(encryptedText);
		ByteArrayInputStream byteArrayInput = new ByteArrayInputStream(byteArray);
		InputStream inputStream = new PbeDecryptionInputStream(password, byteArrayInput);
		return StringUtil.readString(inputStream);
	}

	public static String encryptText(String password, String clearText) throws IOException, Base64Exception {
		ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
		PbeEncryptionOutputStream outputStream = new PbeEncryptionOutputStream(password, byteArrayOutput);
		StringUtil.writeString(outputStream, clearText);
		// These bytes hold the whole ciphertext only once the encryption stream has been closed,
		// since its close writes the final padded block.
		byte[] byteArray = byteArrayOutput.toByteArray();
		return Base64.encode(byteArray);
	}
}
