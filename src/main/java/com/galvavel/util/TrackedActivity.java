/*
 * Base activity that, when created, registers logging and crash handling through StaticUtil and,
 * if the subclass gives a non-empty tracking id, sends a Google Analytics app-view hit named after
 * the concrete class. Any exception from the analytics step is logged, and the activity goes on
 * starting.
 */
package com.galvavel.util;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galvavel.util.log.Logger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class TrackedActivity extends FragmentActivity{
	private static final Logger logger = Logger.getLogger(TrackedActivity.class);


	public TrackedActivity(){
		super();					
	}
		
	@Override
	protected void onCreate(final Bundle savedInstance){				
		super.onCreate(savedInstance);		
		StaticUtil.register(this);
		
		try{	
			final String analyticsId = getAnalyticsId();
			if (!StringUtil.isEmpty(analyticsId)){
				final Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(analyticsId);
				// The runtime class name is used, so each subclass is reported as its own screen.
				tracker.setScreenName(this.getClass().getName());
				tracker.send(new HitBuilders.AppViewBuilder().build());
			}					
		}
		catch(Exception e){
			logger.error("failed to init", e);
		}
	}

	/**
	 * A value that StringUtil.isEmpty accepts turns tracking off for that activity.
	 */
	public abstract String getAnalyticsId();
}
