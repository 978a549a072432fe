/*
 * Decides whether to ask for a rating using a counter in the default shared preferences. The first
 * call sets it to 1 without asking. At 1, it asks only once more than two hidden videos exist,
 * then sets it to 2, after which it never asks again.
 */
package com.galvavel.videosafe;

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
		switch(triggerCount)
		{
		case 0:
			pref.edit().putInt(TRIGGER_COUNT, 1).commit();
			break;
		case 1:
			int picturesHidden = ListPrivateVideoActivity.getHiddenVideoCount(context);
			if(picturesHidden > 2)
			{
				pref.edit().putInt(TRIGGER_COUNT, 2).commit();
				needed = true;
			}
			break;
		case 2:
			break;
		}
		return needed;
	}
}
