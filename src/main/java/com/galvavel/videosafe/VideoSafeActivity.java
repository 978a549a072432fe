package com.galvavel.videosafe;

import com.galvavel.util.TrackedActivity;

/**
 * Base of every screen of the app.
 */
public abstract class VideoSafeActivity extends TrackedActivity {
	@Override
	public String getAnalyticsId() {
		// Every screen reports under the one app-wide analytics id.
		return VideoSafeConstants.ANALYTICS_ID;
	}
}
