package evvavik.ou21010518;

import android.os.HandlerThread;

/** A looper thread that is running once constructed, so getLooper() can be called at once. */
public class WorkerThread extends HandlerThread {
    public WorkerThread(String name) {
        super(name);
        start();
    }
}
