package com.galvavel.videosafe;

import android.app.Activity;

import com.galvavel.util.ActivityUtil;

public class VideoSafePromoteController {
	/**
	 * Opens the main screen and finishes the caller.
	 */
	public static void startActivity(Activity activity) {
		// Finishing the caller keeps it off the back stack.
		ActivityUtil.launchAndFinish(activity, VideoSafeTabActivity.class);
	}
}
