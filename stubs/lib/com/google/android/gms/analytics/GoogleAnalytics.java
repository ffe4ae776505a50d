// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics v4): sends nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private Activity current;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    // For the app's Application (DataDevice.getTracker).
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        // Only remembers the activity; nothing reads it.
        current = activity;
    }

    public void reportActivityStop(Activity activity) {
        if (current == activity) {
            current = null;
        }
    }
}
