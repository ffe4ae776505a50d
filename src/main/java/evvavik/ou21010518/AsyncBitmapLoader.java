/*
 * Decodes each drawable resource once per requested size and keeps the scaled bitmap in a static
 * map until clearBuffer empties it; every lookup and insert holds the map's lock, so callers
 * asking for one key get one shared bitmap.
 */
package evvavik.ou21010518;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/** Cache of drawables decoded and scaled to a size, shared by the draw thread and the UI. */
public class AsyncBitmapLoader {
    private static final HashMap<String, Bitmap> buffer = new HashMap<String, Bitmap>();

    public static Bitmap loadZoomDrawable(Context context, int resId, int width, int height) {
        String key = resId + ":" + width + "x" + height;
        synchronized (buffer) {
            Bitmap bmp = buffer.get(key);
            if (bmp == null) {
                Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId);
                // A width or height of 0 or less is raised to 1, because createScaledBitmap
                // rejects sizes below 1; such a request gets a 1x1 bitmap.
                bmp = Bitmap.createScaledBitmap(src, Math.max(1, width), Math.max(1, height), true);
                buffer.put(key, bmp);
            }
            return bmp;
        }
    }

    public static void clearBuffer() {
        synchronized (buffer) {
            buffer.clear();
        }
    }
}
