package evvavik.pub;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Messenger;
import android.view.View;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * BLE settings screen (BLE_SETTING): the connected device's name and the mode button, whose state
 * is the "ouwatch_mode" preference. The activity flips the preference on a touch of the button
 * and drops the link, so the next session runs in the new mode.
 */
public class BLE_SET {
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Rect modeRect;
    private static float textSize;

    // The screen is drawn on the surface; the view only holds the list area.
    public static View setView(EvvaVikActivity activity, Messenger messenger, int listLength, int listHight, int x, int y) {
        return new View(activity);
    }

    public static void POSInit(int orientation, float scaleX, float scaleY, int listLength, int listHight) {
        modeRect = new Rect((int) (40 * scaleX), (int) (260 * scaleY), (int) (440 * scaleX), (int) (340 * scaleY));
        textSize = 32 * scaleY;
    }

    public static void paintInit(Typeface font) {
        paint.setTypeface(font);
    }

    public static Rect modeBtnRccts() {
        return modeRect;
    }

    public static void doDraw(EvvaVikActivity activity, Canvas canvas) {
        if (canvas == null || modeRect == null) {
            return;
        }
        boolean on = SharedPrefsUtil.getValue(activity, "ouwatch_mode", false);
        String device = ProductRef.bleConnected && ProductRef.deviceName != null
                ? ProductRef.deviceName : activity.getString(R.string.ble_no_device);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawText(device, modeRect.left, modeRect.top - textSize * 2, paint);
        paint.setColor(on ? Color.rgb(0, 150, 80) : Color.GRAY);
        canvas.drawRect(modeRect, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(activity.getString(on ? R.string.ble_mode_on : R.string.ble_mode_off),
                modeRect.left + textSize / 2, modeRect.centerY() + textSize / 3, paint);
    }
}
