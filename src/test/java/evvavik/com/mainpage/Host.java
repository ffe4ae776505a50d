package evvavik.com.mainpage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.ou21010518.MyService;
import evvavik.ou21010518.SurfaceDrawActivity;

/** Runs EvvaVikActivity in Robolectric as a phone would: service bound, surface ready, frames drawn. */
public final class Host {
    private Host() {
    }

    /** Creates, starts and resumes the activity, then gives it a width x height surface. */
    public static EvvaVikActivity start(int width, int height) {
        return start(width, height, null);
    }

    /** As start(width, height), for an activity started by the intent. */
    public static EvvaVikActivity start(int width, int height, Intent intent) {
        ProductRef.screen_type = SCREEN_TYPE.PRODUCT.ordinal();
        ProductRef.pre_screen_type = -1;
        ProductRef.select_type = PID.NULL.ordinal();
        // Statics outlive a test; a new process starts without a tag read or an open dialog.
        ProductRef.isNFC = false;
        MyDialog.dialog = null;
        // No BLE here, so the activity binds MyService: hand it the real service's binder.
        Application app = RuntimeEnvironment.getApplication();
        MyService service = Robolectric.buildService(MyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MyService.class), service.onBind(null));
        EvvaVikActivity a = Robolectric.buildActivity(EvvaVikActivity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf(SurfaceDrawActivity.mainSurfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, PixelFormat.TRANSLUCENT, width, height);
        }
        // Frames are drawn by hand, one at a time.
        a.drawThread.free();
        frame(a, null);
        return a;
    }

    /** One draw-thread frame on the given surface canvas, then the UI thread's work. */
    public static void frame(EvvaVikActivity a, Canvas surface) {
        a.doDraw(surface);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row position of the list, laid out as on screen. */
    public static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The first view under v (v too) whose class has that simple name, or null. */
    public static View find(View v, String simpleName) {
        if (v.getClass().getSimpleName().equals(simpleName))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), simpleName);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** A finger put down and lifted at (x, y) of the surface. */
    public static void touch(EvvaVikActivity a, int x, int y) {
        long t = SystemClock.uptimeMillis();
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
