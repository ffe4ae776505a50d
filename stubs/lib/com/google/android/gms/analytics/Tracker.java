// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics v4): keeps hits in memory.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private boolean advertisingIdCollection;
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void setScreenName(String name) {
        screenName = name;
    }

    // Records the hit, stamped with the current screen name.
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null) {
            hit.put("cd", screenName);
        }
        // Hits pile up here unbounded and are never dispatched, unlike the real tracker.
        hits.add(hit);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
