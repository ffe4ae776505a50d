package evvavik.ou21010518;

import android.app.Application;
import android.nfc.Tag;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/** The application: analytics trackers and the NFC tag being read. */
public class DataDevice extends Application {
    public static String PROPERTY_ID;

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
    private Tag currentTag;
    private String productName = "";
    private int blockCount;

    public synchronized Tracker getTracker(TrackerName name) {
        Tracker tracker = trackers.get(name);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
            trackers.put(name, tracker);
        }
        return tracker;
    }

    public void setCurrentTag(Tag tag) {
        currentTag = tag;
    }

    public Tag getCurrentTag() {
        return currentTag;
    }

    /** Number of 4-byte blocks of the tag, from its system information. */
    public int getBlockCount() {
        return blockCount;
    }

    public void setBlockCount(int count) {
        blockCount = count;
    }

    /** The tag's IC name, filled from its system information (e.g. "ST25DV04K"). */
    public String getProductName() {
        return productName;
    }

    public void setProductName(String name) {
        productName = name;
    }
}
