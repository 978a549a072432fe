/* Stand-in for the analytics SDK's tracker: every hit it is given is kept in SENT_HITS. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    public static final List<Map<String, String>> SENT_HITS = new ArrayList<Map<String, String>>();

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Unlike the real tracker, send dispatches nothing to the analytics service; it only records a
     * copy.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<String, String>(hit);
        kept.put("tid", trackingId);
        kept.put("cd", screenName);
        synchronized (SENT_HITS) {
            SENT_HITS.add(kept);
        }
    }
}
