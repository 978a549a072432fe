package com.galvavel.videosafe;

import android.app.Activity;

import com.galvavel.util.license.LicenseClient;

/**
 * Licence check against the licence app's provider. The maker's private key is not part of this
 * source, so the check refuses.
 */
public class VideoSafeLicenseClient extends LicenseClient {
	private static final String PRIVATE_KEY = "";

	private static final String KEY_DAY_APP_LICENSE = "dayAppLicense";

	public VideoSafeLicenseClient(Activity activity, String licenseProviderUri) {
		super(activity, licenseProviderUri, PRIVATE_KEY);
	}

	public void grantDayAppLicense(boolean granted) {
		// A fresh adapter is opened for each call and closed even when the write fails.
		VideoSafeSettingDbAdapter adapter = new VideoSafeSettingDbAdapter(activity);
		try {
			adapter.setBoolean(KEY_DAY_APP_LICENSE, granted);
		} finally {
			adapter.close();
		}
	}

	public boolean isDayAppLicenseGranted() {
		VideoSafeSettingDbAdapter adapter = new VideoSafeSettingDbAdapter(activity);
		try {
			// False until grantDayAppLicense has stored true.
			return adapter.getBoolean(KEY_DAY_APP_LICENSE, false);
		} finally {
			adapter.close();
		}
	}
}
