package evvavik.com.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.evvavik.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import evvavik.PID;
import evvavik.SCREEN_TYPE;

/** The start: the product picker, a touch that opens a product, its function bar and the back key. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnPickerAndTouchOpensProduct() throws InterruptedException {
        EvvaVikActivity a = Host.start(480, 800);
        assertEquals(SCREEN_TYPE.PRODUCT.ordinal(), ProductRef.pre_screen_type);

        // Registered with the service, the activity gets an idle tick (MSG.TIMER) each second.
        int rest = ProductRef.restTime;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 40 && ProductRef.restTime > rest - 2; i++) {
            Thread.sleep(50);   // the ticks are handled on the activity's worker thread
        }
        assertTrue(ProductRef.restTime <= rest - 2);

        Rect kp = Evvavik.buttomRccts[0];
        Host.touch(a, kp.centerX(), kp.centerY());
        assertEquals(PID.KP.ordinal(), ProductRef.select_type);
        Host.frame(a, null);
        assertEquals(SCREEN_TYPE.MAIN.ordinal(), ProductRef.pre_screen_type);
        View history = a.findViewById(R.drawable.func_history);
        assertNotNull(history);
        assertNotNull(a.findViewById(R.drawable.func_start));

        history.performClick();
        assertEquals(SCREEN_TYPE.HISTORY.ordinal(), ProductRef.screen_type);
        a.backFunction();
        assertEquals(SCREEN_TYPE.MAIN.ordinal(), ProductRef.screen_type);
        a.backFunction();
        Host.frame(a, null);
        assertEquals(SCREEN_TYPE.PRODUCT.ordinal(), ProductRef.pre_screen_type);
    }
}
