/*
 * Puts a logging handler in front of whatever default uncaught-exception handler was already
 * installed, once per process.
 */
package evvavik.pub;

import android.content.Context;
import android.util.Log;

/** Error reporting: logs any uncaught exception before the previous handler runs. */
public class RollbarSetup {
    private static boolean installed = false;

    public static synchronized void init(Context context) {
        // A second init returns here, so the handler never wraps itself and logs each crash twice.
        if (installed)
            return;
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                Log.e("Rollbar", "uncaught in " + t.getName(), e);
                if (previous != null)
                    previous.uncaughtException(t, e);
            }
        });
    }
}
