/*
 * Converts RSA keys to and from Base64 text, generates key pairs, and encrypts or decrypts
 * strings, byte arrays, serialized objects and files by sending the data through
 * RsaEncryptionOutputStream and RsaDecryptionInputStream. The string helpers turn text into UTF-8
 * bytes, pass them to the byte helpers and Base64-encode the result, and decryptString reverses
 * those steps. The object helpers wrap Java serialization streams around the same cipher streams.
 * initCipher and getModulusBytes are package-private helpers that give the cipher transformation
 * and the encrypted block size.
 */
package com.galvavel.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.RSAKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

	/**
	 * Joins the names of all installed security providers, each followed by a semicolon, so
	 * providers P1 and P2 give "P1;P2;" and no providers give an empty string.
	 */
	public static String getProviders(){
		final StringBuilder builder = new StringBuilder();
		final Provider[] providers = Security.getProviders();
		for(final Provider provider : providers){
			final String providerName = provider.getName();
			builder.append(providerName + ";");
		}
		return builder.toString();
	}


	/**
	 * Expects Base64 text of a PKCS#8 encoded RSA private key, which is the form getKeyAsString
	 * gives for a private key; bytes that do not form a valid key spec raise
	 * InvalidKeySpecException.
	 */
	public static PrivateKey getPrivateKeyFromString(final String key) throws NoSuchAlgorithmException, InvalidKeySpecException, Base64Exception {
		final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		final EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(Base64.decode(key));
		return keyFactory.generatePrivate(privateKeySpec);
	}


	/**
	 * Public-key counterpart of getPrivateKeyFromString: the decoded bytes must be an X.509
	 * encoded RSA public key, the form getKeyAsString gives for a public key.
	 */
	public static PublicKey getPublicKeyFromString(final String key) throws NoSuchAlgorithmException, InvalidKeySpecException, Base64Exception{
		final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		final EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(Base64.decode(key));
		return keyFactory.generatePublic(publicKeySpec);
	}

	/**
	 * FileOutputStream creates or truncates the file as soon as this is called, and the caller
	 * must close the returned stream.
	 */
	public static OutputStream openEncryptingOutputStream(final PublicKey publicKey, final String fileName) throws IOException{
		return new RsaEncryptionOutputStream(publicKey, new FileOutputStream(fileName));
	}

	/**
	 * The file must have been written by openEncryptingOutputStream with the public key that
	 * matches this private key.
	 */
	public static InputStream openDecryptingInputStream(final PrivateKey privateKey, final String fileName) throws IOException{
		return new RsaDecryptionInputStream(privateKey, new FileInputStream(fileName));
	}

	public static KeyPair generateKeyPair() throws Exception{
		final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit modulus, so getModulusBytes gives (1024+7)/8 = 128 for keys made here.
		keyPairGenerator.initialize(1024);
		return keyPairGenerator.generateKeyPair();
	}

	/**
	 * Base64 of the key's standard encoding; getPrivateKeyFromString and getPublicKeyFromString
	 * turn this text back into keys.
	 */
	public static String getKeyAsString(final Key key) throws Base64Exception{
		final byte[] keyBytes = key.getEncoded();
		return Base64.encode(keyBytes);
	}

	/**
	 * UTF-8 is fixed on both sides, so decryptString with the matching key gives back the same
	 * text, including non-ASCII characters.
	 */
	public static String encryptString(final Key encryptionKey, final String in) throws IOException, Base64Exception{
		final byte[] clearBytes = in.getBytes("UTF-8");
		final byte[] encryptedBytes = encryptBytes(encryptionKey, clearBytes);
		return Base64.encode(encryptedBytes);
	}

	public static String decryptString(final Key decryptionKey, final String encryptedString) throws Base64Exception, OptionalDataException, ClassNotFoundException, IOException{
		final byte[] encryptedBytes = Base64.decode(encryptedString);
		final byte[] clearBytes  = decryptBytes(decryptionKey, encryptedBytes);
		return new String(clearBytes, "UTF-8");
	}

	/**
	 * The buffer is read only after close has run, so any bytes the encrypting stream writes while
	 * closing are part of the result.
	 */
	public static byte[] encryptBytes(final Key encryptionKey, final byte[] bytes) throws IOException {
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		final RsaEncryptionOutputStream encryptStream = new RsaEncryptionOutputStream(encryptionKey,byteArrayOutputStream);
		try{
			encryptStream.write(bytes);
		} finally {
			encryptStream.close();
		}
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Reads the decrypted stream in 1 KB chunks until read returns a negative count, then returns
	 * everything gathered.
	 */
	public static byte[] decryptBytes(final Key decryptionKey, final byte[] byteArray) throws IOException {
		final ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
		final RsaDecryptionInputStream decryptStream = new RsaDecryptionInputStream(decryptionKey, inputStream);
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try{
			final byte[] buffer = new byte[1024];
			int len;
			while ((len=decryptStream.read(buffer))>=0){
				outputStream.write(buffer,0,len);
			}
			return outputStream.toByteArray();
		}
		finally{			
			decryptStream.close();
		}
	}

	/**
	 * Closing the ObjectOutputStream flushes it and closes the cipher stream under it, which has
	 * to happen before the buffer is read so that the whole serialized object is encrypted.
	 */
	public static String encryptObject(final Key encryptionKey, final Serializable object) throws IOException, Base64Exception{
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		final RsaEncryptionOutputStream encryptStream = new RsaEncryptionOutputStream(encryptionKey,byteArrayOutputStream);
		final ObjectOutputStream objectOutputStream = new ObjectOutputStream(encryptStream);
		objectOutputStream.writeObject(object);
		objectOutputStream.close();
		final byte[] byteArray = byteArrayOutputStream.toByteArray();
		return Base64.encode(byteArray);		
	}

	/**
	 * Reads exactly one serialized object; the text must come from encryptObject with the matching
	 * key, and ClassNotFoundException is raised if the object's class cannot be loaded.
	 */
	public static Object decryptObject(final Key decryptionKey, final String encryptedObject) throws OptionalDataException, ClassNotFoundException, IOException, Base64Exception{
		final byte[] byteArray = Base64.decode(encryptedObject);
		final ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
		final RsaDecryptionInputStream decryptStream = new RsaDecryptionInputStream(decryptionKey, inputStream);
		final ObjectInputStream objectInputStream = new ObjectInputStream(decryptStream);
		Object object = objectInputStream.readObject();
		decryptStream.close();
		return object;
	}		

	/**
	 * An "RSA/ECB/PKCS1Padding" cipher set up for the mode; a failure is an IOException.
	 */
	static Cipher initCipher(final int mode, final Key key) throws IOException{
		try{
			final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(mode, key);
			return cipher;
		} catch (GeneralSecurityException e){
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * The size in bytes of the key's modulus, which is the size of every encrypted block.
	 */
	static int getModulusBytes(final Key key){
		// Rounds the bit length up to whole bytes, so a 1024-bit modulus gives 128 and a 1023-bit
		// modulus also gives 128; a key that is not an RSAKey fails the cast with
		// ClassCastException.
		return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
	}
}
