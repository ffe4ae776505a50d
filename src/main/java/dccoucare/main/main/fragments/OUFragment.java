/*
 * Pins an activity to the orientation it is in now.
 */
package dccoucare.main.main.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class OUFragment {

    /** Keeps the activity in its present orientation. */
    public static void lockScreenOrientation(Activity activity) {
        boolean land = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The sensor variants still allow the 180-degree flip within that orientation, for example
        // from landscape to reverse landscape.
        activity.setRequestedOrientation(land ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
