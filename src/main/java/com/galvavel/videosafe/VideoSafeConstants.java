package com.galvavel.videosafe;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.galvavel.util.sdcard.SdcardUtil;

import java.io.File;
import java.util.Set;

public class VideoSafeConstants {
	public static final String ANALYTICS_ID = "videosafe";

	public static final String FEEDBACK_EMAIL = "support@app.example";

	public static final String LICENSE_PROVIDER_URI = "content://com.galvavel.videosafelicense2.videosafelicenseprovider";

	public static final Uri VIDEO_BASE_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

	/**
	 * The folder of hidden videos: the SD card folder plus the package name.
	 */
	public static String getSelfDir(Context context) {
		// Only the current card's folder. getSelfDirs gives the folder under every possible root.
		return SdcardUtil.getSdcardDirectory(context).getAbsolutePath() + "/" + context.getPackageName();
	}

	/**
	 * The hidden-video folder under every possible SD card root.
	 */
	public static File[] getSelfDirs(Context context) {
		// A Set, so each root appears once. The array follows the set's iteration order.
		Set<String> roots = SdcardUtil.getPossibleSdcardDirectories(context);
		File[] result = new File[roots.size()];
		int i = 0;
		for (String root : roots) {
			result[i++] = new File(root + "/" + context.getPackageName());
		}
		return result;
	}

	/**
	 * Thumbnails of hidden videos, in the app's own storage.
	 */
	public static String getSelfThumbDir(Context context) {
		// Kept apart from getImportDir's folder, so private and public thumbnails never share a
		// path.
		return context.getFilesDir().getAbsolutePath() + "/privateThumbs";
	}

	/**
	 * Thumbnails of public videos, in the app's own storage.
	 */
	public static String getImportDir(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/publicThumbs";
	}
}
