/*
 * Looks up launcher activities through the PackageManager and matches them by package name. It
 * uses them to test whether a package has one, read its label, start it, or list its activity
 * classes. Each lookup builds a fresh ACTION_MAIN intent with the LAUNCHER category and scans the
 * query result in order. The first match wins, except in getMainActivities, which collects every
 * match. getActitity and getActitities query with an intent the caller supplies instead. The
 * methods share no state apart from the logger.
 */
package com.galvavel.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import com.galvavel.util.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageUtil {

	public static final String MARKET_URL_PREFIX = "market://details?id=";
	
	private static final Logger logger = Logger.getLogger(PackageUtil.class);
	
	/**
	 * True when the package has at least one activity that resolves for the launcher intent; a
	 * package installed without a launcher entry yields false.
	 */
	public static boolean isPackageInstalled(Activity activity, String desiredPackageName) {
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

	    boolean found = false;
	    List<ResolveInfo> apps =
	        activity.getPackageManager().queryIntentActivities(mainIntent, 0 /* no flags */);

	    for (ResolveInfo app : apps) {
	        String packageName = app.activityInfo.packageName;
	        if (packageName.equals(desiredPackageName)) {
	            found = true;
	            break;
	        }
	    }
	    return found;
	}
	
	/**
	 * Returns the label of the first matching launcher activity as loaded through the package
	 * manager, or null when no launcher activity belongs to the package.
	 */
	public static String getLabelForInstalledPackage(Activity activity, String desiredPackageName) {
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

	    String label = null;
		PackageManager packageManager = activity.getPackageManager();
		List<ResolveInfo> apps =
	        packageManager.queryIntentActivities(mainIntent, 0 /* no flags */);

	    for (ResolveInfo app : apps) {
	        String packageName = app.activityInfo.packageName;
	        if (packageName.equals(desiredPackageName)) {
	            label = app.loadLabel(packageManager).toString();
	            break;
	        }
	    }
	    return label;
	}
	
	/**
	 * Starts the first launcher activity of the package and returns true; returns false without
	 * starting anything when none matches.
	 */
	public static boolean startMainActivity(Context activity, String desiredPackageName) {
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

	    boolean found = false;
	    List<ResolveInfo> apps =
	        activity.getPackageManager().queryIntentActivities(mainIntent, 0 /* no flags */);

	    for (ResolveInfo app : apps) {
	    	ActivityInfo activityInfo = app.activityInfo;
	    	String packageName = activityInfo.packageName;
	        if (packageName.equals(desiredPackageName)) {
	            // Setting the component makes the intent explicit, so exactly this activity opens
	            // rather than any launcher activity the system might pick.
	            activity.startActivity(mainIntent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name)));
	            found = true;
	            break;
	        }
	    }
	    return found;
	}

	/**
	 * Collects the class names of every launcher activity in the package, so a package with two
	 * launcher entries gives two names; no match gives an empty set, never null.
	 */
	public static Set<String> getMainActivities(Context activity, String desiredPackageName) {
		Set<String> result = new HashSet<String>();
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

	    List<ResolveInfo> apps =
	        activity.getPackageManager().queryIntentActivities(mainIntent, 0 /* no flags */);

	    for (ResolveInfo app : apps) {
	    	ActivityInfo activityInfo = app.activityInfo;
	    	String packageName = activityInfo.packageName;
	        if (packageName.equals(desiredPackageName)) {
	            result.add(app.activityInfo.name);
	        }
	    }
	    return result;
	}

	/**
	 * Returns the whole ResolveInfo of the first launcher activity of the package, or null if
	 * there is none.
	 */
	public static ResolveInfo getResolveInfo(Activity activity, String desiredPackageName) {
		ResolveInfo result = null;
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

	    List<ResolveInfo> apps =
	        activity.getPackageManager().queryIntentActivities(mainIntent, 0 /* no flags */);

	    for (ResolveInfo app : apps) {
	    	ActivityInfo activityInfo = app.activityInfo;
	    	String packageName = activityInfo.packageName;
	        if (packageName.equals(desiredPackageName)) {
	            result = app;
	            break;
	        }
	    }
	    return result;
	}

	/**
	 * Works like getResolveInfo but for any intent the caller passes, and returns only the
	 * activity class name of the first match in the package, or null.
	 */
	public static String getActitity(Activity activity, Intent intent, String desiredPackageName) {
		String result = null;
	    List<ResolveInfo> apps =
	        activity.getPackageManager().queryIntentActivities(intent, 0 /* no flags */);

	    for (ResolveInfo app : apps) {
	    	ActivityInfo activityInfo = app.activityInfo;
	    	String packageName = activityInfo.packageName;
	        if (packageName.equals(desiredPackageName)) {
	            result = app.activityInfo.name;
	            break;
	        }
	    }
	    return result;
	}

	/**
	 * Returns the ActivityInfo of every activity that resolves for the intent, across all
	 * packages, in the order the query gives them; no match gives an empty list.
	 */
	public static List<ActivityInfo> getActitities(Activity activity, Intent intent) {
		List<ActivityInfo> result = new ArrayList<ActivityInfo>();
	    List<ResolveInfo> apps =
	        activity.getPackageManager().queryIntentActivities(intent, 0 /* no flags */);
	    for (ResolveInfo app : apps) {
	    	result.add(app.activityInfo);
	    }
	    return result;
	}

	/**
	 * Queries content providers with a null process name, uid 0 and no flags, and logs each one.
	 * Providers whose authority contains "com.google.android" get their authority logged once
	 * more. Nothing is returned.
	 */
	public static void getContentProviders(Activity activity) {
	    List<ProviderInfo> contentProviders =
	        activity.getPackageManager().queryContentProviders(null, 0, 0);
	    for (ProviderInfo contentProvider : contentProviders) {
	    	logger.debug("Content provider = " + contentProvider);
	    	if (contentProvider.authority.contains("com.google.android")) {
		    	logger.debug("Authority = " + contentProvider.authority);
	    	}
	    }
	}	
	
	/**
	 * String concatenation turns a null name into the text "null" after the prefix.
	 */
	public static String getMarketUri(String packageName) {
		return MARKET_URL_PREFIX + packageName;
	}
}
