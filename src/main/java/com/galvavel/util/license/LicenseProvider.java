package com.galvavel.util.license;

import android.database.Cursor;
import android.net.Uri;

import com.galvavel.util.Base64Exception;
import com.galvavel.util.RsaUtil;
import com.galvavel.util.SingleRowCursor;
import com.galvavel.util.log.Logger;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

/**
 * Answers license challenges with a single row cursor holding the encrypted response.
 */
public class LicenseProvider {
	
	/** Logger */
	private static final Logger logger = Logger.getLogger(LicenseProvider.class);
	
	/** Key used to decrypt challenges and encrypt responses */
	private PublicKey key;
	
	/** Response column returned */
	public static final String COLUMN_RESULT = "result";

	/**
	 * Constructor
	 * @param publicKey the public key encoded as a string
	 */
	public LicenseProvider(final String publicKey) {
		try {
			key = RsaUtil.getPublicKeyFromString(publicKey);
		} catch(NoSuchAlgorithmException exx) {			
			logger.error("Cannot get key", exx);
		} catch(InvalidKeySpecException exx) {
			logger.error("Cannot get key", exx);
		} catch (Base64Exception e) {
			logger.error("Base64 issue", e);
		}
	}
		
	/**
	 * Mirrors the content provider query signature; only selection is used, as the encrypted
	 * challenge.
	 */
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		SingleRowCursor src;
		try {
			// Key is null here if the constructor could not build it.
			String responseString = LicenseChallenge.getResponseString(key, selection);		
			
			src = new SingleRowCursor(new String[]{COLUMN_RESULT}, new Object[]{responseString});
		} catch (Exception ex) {
			logger.error("Cannot decrypt", ex);
			
			// Always returns one row; a null result makes the client's verifyResponse fail.
			src = new SingleRowCursor(new String[]{COLUMN_RESULT}, new Object[]{null});
		}
		
		return src;
	}
}
