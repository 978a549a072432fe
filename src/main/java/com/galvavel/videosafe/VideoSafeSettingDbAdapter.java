/*
 * Stores the app's password as a SHA-256 hex digest in the settings table. A candidate is checked
 * by digesting it the same way and comparing the strings. The class also keeps a
 * child-activity-running flag.
 */
package com.galvavel.videosafe;

import android.content.Context;

import com.galvavel.util.SettingDbAdapter;
import com.galvavel.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's settings: the password is kept only as its SHA-256 digest.
 */
public class VideoSafeSettingDbAdapter extends SettingDbAdapter {
	private static final String KEY_PASSWORD = "passwordDigest";
	private static final String KEY_CHILD_ACTIVITY_RUNNING = "childActivityRunning";

	public VideoSafeSettingDbAdapter(Context context) {
		super(context);
	}

	public boolean isPasswordSetup() {
		// A missing digest and an empty one both count as no password.
		return !StringUtil.isEmpty(getString(KEY_PASSWORD, null));
	}

	public void setPassword(String password) throws NoSuchAlgorithmException {
		setString(KEY_PASSWORD, digest(password));
	}

	public boolean validatePassword(String password) throws NoSuchAlgorithmException {
		String stored = getString(KEY_PASSWORD, null);
		// With no stored digest, every candidate fails.
		return stored != null && stored.equals(digest(password));
	}

	public void setChildActivityRunning(boolean running) {
		setBoolean(KEY_CHILD_ACTIVITY_RUNNING, running);
	}

	private static String digest(String password) throws NoSuchAlgorithmException {
		byte[] bytes;
		try {
			bytes = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StringUtil.ENCODING));
		} catch (UnsupportedEncodingException e) {
			// An encoding failure is rethrown as NoSuchAlgorithmException, so callers catch a
			// single checked type.
			throw new NoSuchAlgorithmException(e);
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// Two lowercase hex digits per byte, with negative bytes printed unsigned: -1 gives
			// "ff", so 32 digest bytes make 64 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
