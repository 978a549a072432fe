package com.galvavel.util.license;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.galvavel.util.Base64Exception;
import com.galvavel.util.DbUtil;
import com.galvavel.util.RsaUtil;
import com.galvavel.util.log.Logger;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Random;

/**
 * Asks a provider, through a content resolver, to answer an encrypted challenge, and checks the
 * answer.
 */
public class LicenseClient {
	
	/** Logger */
	private static final Logger logger = Logger.getLogger(LicenseClient.class);

	/** Random number generator */
	private final static Random random = new SecureRandom();
	
	/** Active activity */
	protected final Activity activity;
	
	/** URI for the provider */
	private String providerUri;
	
	/** Private key used for license verification */
	private PrivateKey key;

	/**
	 * Constructor
	 * @param activity activity used to reach the content resolver
	 * @param licenseProviderUri the way to contact the provider
	 * @param privateKey the private key encoded as a string
	 */
	public LicenseClient(Activity activity, final String licenseProviderUri, final String privateKey) {
		this.activity = activity;
		
		providerUri = licenseProviderUri;

		// A bad key string leaves key null, so every queryLicense call returns false.
		try {
			key = RsaUtil.getPrivateKeyFromString(privateKey);
		} catch(NoSuchAlgorithmException exx) {
			logger.error("No algorithm", exx);
		} catch(InvalidKeySpecException exx) {
			logger.error("invalid key spec", exx);
		} catch (Base64Exception e) {
			logger.error("base64 issue", e);
		}
	}

	/**
	 * Query the provider with the appropriate protocol for Licensing the copy and return the validity of the license
	 * @return true if the license is validated, false otherwise.
	 */
	public boolean queryLicense() {
		try {
			// Without a key there is nothing to encrypt with, so the provider is never contacted.
			if(key == null) {
				return false;
			}

			// A fresh random value each call means a stored response only matches the challenge it
			// was made for.
			LicenseChallenge challenge = new LicenseChallenge(random.nextLong());
			String challengeString = challenge.getChallengeString(key);

			Uri parsedUri = Uri.parse(providerUri);
			ContentResolver contentResolver = activity.getContentResolver();
			// The challenge travels in the selection argument; the provider reads it from there
			// and ignores the rest.
			Cursor responseCursor = contentResolver.query(parsedUri, null, challengeString, null, null);
			if(responseCursor == null) {
				return false;
			}
			try {
				// An empty cursor is after the last row once moved to the first one.
				responseCursor.moveToFirst();
				if(responseCursor.isAfterLast()) {
					return false;
				}

				String responseString = DbUtil.readString(responseCursor, LicenseProvider.COLUMN_RESULT);

				return challenge.verifyResponse(key, responseString);

			} finally {
				// Runs on every return path, including a false verification.
				responseCursor.close();
			}
		} catch (Exception ex) {
			logger.error("Cannot get response", ex);
			return false;
		}
	}
}
