package evvavik.pub;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Messenger;
import android.view.View;

import evvavik.com.mainpage.EvvaVikActivity;

/** BLE settings screen (BLE_SETTING); its controls come with the Bluetooth LE issue. */
public class BLE_SET {
    // An empty view until the settings controls exist.
    public static View setView(EvvaVikActivity activity, Messenger messenger, int listLength, int listHight, int x, int y) {
        return new View(activity);
    }

    public static void POSInit(int orientation, float scaleX, float scaleY, int listLength, int listHight) {
    }

    public static void paintInit(Typeface font) {
    }

    // No mode button yet.
    public static Rect modeBtnRccts() {
        return null;
    }

    public static void doDraw(EvvaVikActivity activity, Canvas canvas) {
    }
}
