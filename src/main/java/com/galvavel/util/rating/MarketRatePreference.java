/*
 * Counts calls in the default shared preferences and returns true exactly once, on the third call.
 * Counts of 3 or more match no case, so later calls neither write nor return true.
 */
package com.galvavel.util.rating;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MarketRatePreference 
{
   private static final String TRIGGER_COUNT = "rating.trigger.count";
   
   public static boolean checkRatingNeeded(Context context)
   {
      boolean needed = false;
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
      int triggerCount = pref.getInt(TRIGGER_COUNT, 0);
      switch (triggerCount)
      {
      case 0:
      case 1:
         pref.edit().putInt(TRIGGER_COUNT, triggerCount+1).commit();
         break;
      case 2:
         pref.edit().putInt(TRIGGER_COUNT, triggerCount+1).commit();
         needed = true;
         break;
      }
      return needed;
   }
}
