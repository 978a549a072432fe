/*
 * Sets up logging and then crash handling for a context in one call, first Log and then
 * CrashHandler.
 */
package com.galvavel.util;

import android.content.Context;

import com.galvavel.util.log.Log;
import com.galvavel.util.trace.CrashHandler;

public class StaticUtil {
	
	public static void register(final Context context){
        Log.register(context);
        CrashHandler.register(context);      
		
	}
}
