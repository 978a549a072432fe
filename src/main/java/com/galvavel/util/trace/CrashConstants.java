/*
 * Shared static crash reporting settings; CrashHandler.register overwrites the app version,
 * package, files path and context.
 */
package com.galvavel.util.trace;

import android.content.Context;

public class CrashConstants {
    public static Context context;
    static String TraceVersion = "0.3.0";
    static String FILES_PATH = null;
    static String APP_VERSION = "unknown";
    static String APP_PACKAGE = "unknown";
    static String URL = "http://crash-reports.example/crashHandler.php";
}
