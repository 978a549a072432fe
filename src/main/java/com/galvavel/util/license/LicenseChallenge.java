/*
 * Runs a challenge-response check: a random value is encrypted with one key, the peer decrypts it
 * with its own key and returns the value transformed by toResponse, encrypted again, and the
 * challenger decrypts that reply and compares it with its own expected response.
 * getChallengeString and verifyResponse run on the challenging side, getResponseString on the
 * answering side.
 */
package com.galvavel.util.license;

import com.galvavel.util.Base64Exception;
import com.galvavel.util.RsaUtil;
import com.galvavel.util.log.Logger;

import java.io.IOException;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.security.Key;

class LicenseChallenge implements Serializable {
	private static final long serialVersionUID = 735328021236400578L;
	private static final Logger logger = Logger.getLogger(LicenseChallenge.class);
	
	private long value;

	public LicenseChallenge(final long value) {
		this.value = value;
	}

	public String getChallengeString(final Key key) throws IOException, Base64Exception {
		return RsaUtil.encryptObject(key, this);
	}

	/**
	 * Returns false for a null reply and for any decryption, deserialization or cast failure,
	 * which is only logged.
	 */
	public boolean verifyResponse(final Key key, final String responseString) {
		boolean verified = false;
		if(responseString != null) {
			try {
				LicenseResponse response = (LicenseResponse)RsaUtil.decryptObject(key, responseString);
				verified = toResponse().equals(response);				
			} catch (Exception ex) {
				logger.error("Cannot decrypt", ex);
			}
		}

		return verified;
	}
	
	public static String getResponseString(final Key key, final String challengeString) throws OptionalDataException, ClassNotFoundException, IOException, Base64Exception {
		LicenseChallenge challengeObject = (LicenseChallenge)RsaUtil.decryptObject(key, challengeString);
		LicenseResponse responseObject = challengeObject.toResponse();

		String responseString = RsaUtil.encryptObject(key, responseObject);

		return responseString;
	}
	
	/**
	 * Both sides derive the expected reply from the same XOR, so a match requires the same
	 * challenge value.
	 */
	private LicenseResponse toResponse() {
		return new LicenseResponse(value ^ 0x123456l);
	}
}
