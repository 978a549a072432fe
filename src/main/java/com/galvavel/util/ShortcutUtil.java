/*
 * Builds a launcher install-shortcut broadcast from the app's launch intent, its label or the
 * given name, and its icon bitmap, and sends it through the application context. A flag in the
 * default shared preferences then stops later calls from sending it again. Any exception is logged
 * and is not passed on to the caller.
 */
package com.galvavel.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import com.galvavel.util.log.Logger;

/**
 * Adds a launcher shortcut for the application to the home screen, once.
 *
 */
public class ShortcutUtil {
    private static final Logger logger = Logger.getLogger(ShortcutUtil.class);

    /**
     * Preference key for the flag; nothing here sets it back to false.
     */
    private static final String SHORTCUT_CREATED = "SHORTCUT_CREATED";


    public static void createShortCut(Context context)
    {
        // A null name makes the other overload use the application's label.
        createShortCut(context, null);
    }
    
    public static void createShortCut(Context context, String name)
    {
    	
        try{
        	
        	final SharedPreferences preference = 
        			PreferenceManager.getDefaultSharedPreferences(context);
        	
        	// Once the flag is true, nothing is built or sent.
        	boolean isCreated = preference.getBoolean(SHORTCUT_CREATED, false);
        	if(!isCreated){
        		
	        	PackageManager pm = context.getPackageManager();
	        	Intent shortcutIntent = pm.getLaunchIntentForPackage(context.getPackageName());
	        	
	            Intent addIntent = new Intent();
	            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
	            if(name == null){
		            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
		            name = pm.getApplicationLabel(applicationInfo).toString();
	            }
	            
	            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
	            
	            // The cast works only when the icon is a BitmapDrawable; otherwise the
	            // ClassCastException is logged below and the flag stays unset.
	            BitmapDrawable d = (BitmapDrawable)pm.getApplicationIcon(context.getPackageName());
	            Bitmap bitmap = d.getBitmap();

	            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
	            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
	             
	            context.getApplicationContext().sendBroadcast(addIntent);
	            // The flag is written only after the broadcast has been sent, so an exception
	            // before this point leaves it false and the next call tries again.
	            SharedPreferences.Editor editor = preference.edit();
	            editor.putBoolean(SHORTCUT_CREATED, true);
	            editor.commit();
        	}
        }
        catch (Exception e)
        {
            logger.error("Cannot create shortcut", e);
        }

    }


}
