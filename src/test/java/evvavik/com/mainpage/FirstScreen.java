package evvavik.com.mainpage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Example run of the app in its host: starts it as a phone would and writes pictures of the first
 * screen (target/first-screen.png) and of the blood-pressure product opened by a touch on its
 * icon (target/kp-main.png). Run: mvn test -Dtest=FirstScreen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstScreen {
    private static final int W = 480, H = 800;

    @Test
    public void writePictures() throws IOException {
        EvvaVikActivity a = Host.start(W, H);
        save(a, "target/first-screen.png");
        Rect kp = Evvavik.buttomRccts[0];
        Host.touch(a, kp.centerX(), kp.centerY());
        Host.frame(a, null);
        save(a, "target/kp-main.png");
    }

    /** The window's views, with what the draw thread puts on the surface drawn over them. */
    private static void save(EvvaVikActivity a, String file) throws IOException {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, W, H);
        Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        Bitmap surface = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Host.frame(a, new Canvas(surface));
        canvas.drawBitmap(surface, 0, 0, null);
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
