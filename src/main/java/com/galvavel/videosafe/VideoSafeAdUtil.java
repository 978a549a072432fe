/*
 * Adds the banner to the given layout only when neither the stored day-app licence flag nor a live
 * query of the licence provider grants a licence.
 */
package com.galvavel.videosafe;

import android.app.Activity;

import com.galvavel.util.AdUtil;

public class VideoSafeAdUtil {
	private static final String AD_UNIT_ID = "videosafe-banner";

	/**
	 * Shows the banner unless the app is licensed.
	 */
	public static void addAd(Activity activity, int adLayoutId) {
		VideoSafeLicenseClient licenseClient = new VideoSafeLicenseClient(activity,
				VideoSafeConstants.LICENSE_PROVIDER_URI);
		// Short-circuits, so the provider is queried only when the stored flag is false.
		if (!licenseClient.isDayAppLicenseGranted() && !licenseClient.queryLicense()) {
			AdUtil.addAdView(activity, adLayoutId, AD_UNIT_ID);
		}
	}
}
