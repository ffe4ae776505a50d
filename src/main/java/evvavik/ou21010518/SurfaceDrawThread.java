package evvavik.ou21010518;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

/** Calls activity.doDraw on the holder's canvas every processTime ms until free() is called. */
public class SurfaceDrawThread extends Thread {
    private final SurfaceDrawActivity activity;
    private final SurfaceHolder holder;
    private volatile boolean running = true;
    private volatile int processTime = 100;

    public SurfaceDrawThread(SurfaceDrawActivity activity, SurfaceHolder holder) {
        super("SurfaceDraw");
        this.activity = activity;
        this.holder = holder;
        setDaemon(true);
    }

    public void setProcessTime(int ms) {
        processTime = ms;
    }

    public void free() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        while (running) {
            // doDraw also drives the screen logic, so it runs even when no canvas is available.
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                activity.doDraw(canvas);
            } catch (RuntimeException e) {
                Log.w("SurfaceDrawThread", "frame failed", e);
            } finally {
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }
            try {
                Thread.sleep(processTime);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
