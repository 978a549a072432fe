/*
 * Stand-in for the analytics SDK (not served by any reachable registry; analytics services are
 * not rebuilt here). It hands out trackers that keep their hits in memory and send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Its trackers send nothing, unlike the SDK's.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
