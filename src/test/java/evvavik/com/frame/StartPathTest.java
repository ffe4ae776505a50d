package evvavik.com.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.evvavik.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.MyService;
import evvavik.ou21010518.SurfaceDrawActivity;

/** The start path: picker, a product's home screen, its function bar and the back key. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /** One draw-thread frame: doDraw hands the screen to the UI handler, which rebuilds it. */
    private static void frame(EvvaVikActivity a) {
        a.doDraw(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickerThenProductScreens() {
        // The activity binds MyService (no BLE here): hand it the real service's binder.
        Application app = RuntimeEnvironment.getApplication();
        MyService service = Robolectric.buildService(MyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), service.onBind(null));
        ActivityController<EvvaVikActivity> c = Robolectric.buildActivity(EvvaVikActivity.class).setup();
        EvvaVikActivity a = c.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(SurfaceDrawActivity.mainSurfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks())
            cb.surfaceChanged(holder, PixelFormat.TRANSLUCENT, 480, 800);
        a.drawThread.free();
        frame(a);
        assertEquals(SCREEN_TYPE.PRODUCT.ordinal(), ProductRef.pre_screen_type);

        ProductRef.select_type = PID.KP.ordinal();
        ProductRef.curPID = PID.KP;
        ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
        frame(a);
        frame(a);
        assertEquals(SCREEN_TYPE.MAIN.ordinal(), ProductRef.pre_screen_type);
        View history = a.findViewById(R.drawable.func_history);
        assertNotNull(history);
        assertNotNull(a.findViewById(R.drawable.func_start));
        assertTrue(a.findViewById(R.id.userName) != null);

        history.performClick();
        assertEquals(SCREEN_TYPE.HISTORY.ordinal(), ProductRef.screen_type);
        a.backFunction();
        assertEquals(SCREEN_TYPE.MAIN.ordinal(), ProductRef.screen_type);
        a.backFunction();
        assertEquals(SCREEN_TYPE.PRODUCT.ordinal(), ProductRef.screen_type);
        frame(a);
        assertEquals(SCREEN_TYPE.PRODUCT.ordinal(), ProductRef.pre_screen_type);
    }
}
