/*
 * Rotates bitmaps with a matrix.
 */
package dccoucare.main.main.misc;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class Helper {

    /** The bitmap turned clockwise by degrees. */
    public static Bitmap getRotatedBitmap(Bitmap bitmap, int degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // At 90 degrees a 100x50 bitmap comes back as 50x100; true asks for filtered resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
