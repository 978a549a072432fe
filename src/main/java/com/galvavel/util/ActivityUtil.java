/*
 * Static helpers that start another activity by class, finish the current one with a result code,
 * or open an app store's details page for a package name through a market: URI.
 */
package com.galvavel.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ActivityUtil {
	public static void launchAndFinish(Activity currentActivity, Class<? extends Activity> otherActivity) {
		Intent intent = new Intent(currentActivity, otherActivity);
		currentActivity.startActivity(intent);
		// Finishing after the start removes the current screen from the back stack.
		currentActivity.finish();
	}

	public static void launch(Activity currentActivity, Class<? extends Activity> otherActivity) {
		Intent intent = new Intent(currentActivity, otherActivity);
		currentActivity.startActivity(intent);
	}

	public static void launchForResult(Activity currentActivity, Class<? extends Activity> otherActivity, int requestCode) {
		Intent intent = new Intent(currentActivity, otherActivity);
		// The result comes back to the caller's onActivityResult tagged with requestCode.
		currentActivity.startActivityForResult(intent, requestCode);
	}

	public static void finishWithResult(Activity currentActivity, int result) {
		currentActivity.setResult(result);
		currentActivity.finish();
	}

	public static void cancelActivity(Activity currentActivity) {
		finishWithResult(currentActivity, Activity.RESULT_CANCELED);
	}
	
	private static Uri getMarketUri(String packageName) {
		return Uri.parse("market://details?id=" + packageName);
	}
	
	public static void launchMarketActivity(Activity activity, String packageToLaunch) {
		// startActivityForResult with a negative request code behaves like startActivity, so no
		// result is delivered.
		launchMarketActivityForResult(activity, packageToLaunch, -1);
	}
	
	public static void launchMarketActivityForResult(Activity activity, String packageToLaunch, int request) 
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(getMarketUri(packageToLaunch));
		activity.startActivityForResult(intent, request);
		
	}
}
