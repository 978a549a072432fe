/*
 * Adds a banner ad to a LinearLayout that is already in an activity, and logs the ad's lifecycle
 * events. addAdView looks up the layout by id and checks that it is a LinearLayout. It then builds
 * an AdView with a logging listener, the given unit id and banner size, adds it to the layout at
 * full width, and requests an ad. The listener only writes log lines; it never changes the view.
 */
package com.galvavel.util;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.galvavel.util.log.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdUtil {

	private static final Logger logger = Logger.getLogger(AdUtil.class);

	/**
	 * A missing view or a view of the wrong type is logged and ignored, so the caller gets no
	 * exception and no ad is shown.
	 */
	public static void addAdView(Activity activity, int adLayoutId, String adMobId) {
		View viewFound = activity.findViewById(adLayoutId);
		if (viewFound == null) {
			logger.error("Cannot find ad view");
		} else if (!(viewFound instanceof LinearLayout)) {
			logger.error("ad view is not linear layout");
		} else {

			// A local, so no layout stays referenced after the activity call returns.
			LinearLayout adLayout = (LinearLayout) viewFound;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			AdView adMobView = new AdView(activity);
			adMobView.setAdListener(new MyAdMobListener());
			adMobView.setAdUnitId(adMobId);
			adMobView.setAdSize(AdSize.BANNER);
			// The view goes into the layout before loadAd is called, so it is already attached
			// when the request starts.
			adLayout.addView(adMobView, params);
			AdRequest adRequest = new AdRequest.Builder().build();
			adMobView.loadAd(adRequest);
		}
	}

	/**
	 * Static nested class, so the listener holds no hidden reference to an AdUtil instance.
	 */
	private static class MyAdMobListener extends AdListener {
		@Override
		public void onAdLoaded() {
			logger.info("onAdLoaded()");
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			String errorReason = "";
			// Other codes leave the reason empty, so the log shows "onAdFailedToLoad()".
			switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorReason = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorReason = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorReason = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				errorReason = "No fill";
				break;
			}
			logger.error("onAdFailedToLoad(" + errorReason + ")");
		}

		@Override
		public void onAdOpened() {
			logger.info("onAdOpened()");
		}

		@Override
		public void onAdClosed() {
			logger.info("onAdClosed()");
		}

		@Override
		public void onAdLeftApplication() {
			logger.info("onAdLeftApplication()");
		}
	}
}
