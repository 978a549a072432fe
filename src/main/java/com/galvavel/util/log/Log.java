package com.galvavel.util.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.galvavel.util.trace.DefaultExceptionHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class used to centrally manage how debug is being done. its is static at the application level
 */
public class Log {
	/* determine whether we are in debug mode */
	static boolean debug = false;
	private static boolean logToConsole = false;
	
	/**
	 * Register a context and do a default check to see if we are in debug mode
	 * @param context context used to determine if we are in a debug mode
	 */
	public static void register(Context context) {
		try {
	        PackageInfo instInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        if ((instInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
	            debug = true;
	        }
	    } catch (Exception e) {
	    }
	}
	
	/**
	 * determine if we are in debug mode, used for testing system to print to console instead of to the debug
	 * system
	 * @param debug if we should be in debug mode
	 * @param logToConsole true to actually log to the console
	 */
	static void setDebug(boolean debug, boolean logToConsole) {
		// Lets tests print to the console instead of the Android log.
		Log.debug = debug;
		Log.logToConsole = logToConsole;
	}

	private static String getTag() {
		// Index 2 skips getTag and the Log method that called it, so getTag must be called
		// directly from a logging method to name the real caller.
		StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
		String className = caller.getClassName();
		className = className.substring(className.lastIndexOf('.') + 1);
		String methodName = caller.getMethodName();
		int line = caller.getLineNumber();
		return className + "." + methodName + ":" + line;
	}
	
	static void d(String msg) {
		if(debug) {
			String tag = getTag();
			if(logToConsole ) {
				System.out.println("DEBUG " + tag + ": " + getDate() + ":" + msg);
			}
			else {
				android.util.Log.d(tag, getDate() + ":" + msg);
			}
		}
	}

	/**
	 * getTag is called inline here so the stack depth stays the same as in the other methods.
	 */
	static void d(String msg, Exception ex) {
		if(debug) {
			if(logToConsole ) {
				System.out.println("DEBUG " + getTag() + ": " + getDate() + ":" + msg);
				ex.printStackTrace();
			}
			else {
				android.util.Log.d(getTag(), getDate() + ":" + msg, ex);
			}
		}
	}

	static void e(String msg) {
		if(debug) {
			String tag = getTag();
			if(logToConsole ) {
				System.out.println("ERROR " + tag + ": " + getDate() + ":" + msg);
			}
			else {
				android.util.Log.e(tag, getDate() + ":" + msg);
			}
		}
	}

	static void e(String msg, Throwable ex) {
		// The stack trace is saved even when debug is off.
		if(ex!=null) {
			DefaultExceptionHandler.saveStackTrace(ex);
		}

		if(debug) {
			if(logToConsole ) {
				System.out.println("ERROR " + getTag() + ": " + getDate() + ":" + msg);
				if(ex != null) {
					ex.printStackTrace();
				}
			}
			else {
				if(ex == null) {
					android.util.Log.e(getTag(), getDate() + ":" + msg);
				} else {
					android.util.Log.e(getTag(), getDate() + ":" + msg, ex);
				}
			}
		}
	}
	
	static void v(String msg) {
		if(debug) {
			if(logToConsole ) {
				System.out.println("VERBOSE " + getTag() + ": " + getDate() + ":" + msg);
			}
			else {
				android.util.Log.v(getTag(), getDate() + ":" + msg);
			}
		}
	}	

	static void i(String msg) {
		if(debug) {
			if(logToConsole ) {
				System.out.println("INFO " + getTag() + ": " + getDate() + ":" + msg);
			}
			else {
				android.util.Log.i(getTag(), getDate() + ":" + msg);
			}
		}
	}	
	
	static void i(String msg, Throwable t) {
		if(debug) {
			if(logToConsole ) {
				System.out.println("INFO " + getTag() + ": " + getDate() + ":" + msg);
				t.printStackTrace();
			}
			else {
				android.util.Log.i(getTag(), getDate() + ":" + msg, t);
			}
		}
	}
	
	static String getDate() {
		// A new formatter each call, since SimpleDateFormat is not thread-safe.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
		return dateFormat.format(new Date());
	}
}
