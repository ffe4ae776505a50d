/*
 * Shows the ad at start-up. Its picture URL and link are set in shared preferences before the
 * activity starts. The first test serves a 30×20 PNG from a loopback HttpServer and checks the
 * shown bitmap's size. It then taps the ad and looks for the VIEW intent carrying the link. The
 * second test points the ad at a port with no listener and expects the image to turn INVISIBLE
 * while the activity keeps running.
 */
package evvavik.com.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.evvavik.dev.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import evvavik.ou21010518.SharedPrefsUtil;

/** The ad at the start: its picture comes from the ad_image_url setting, a tap opens ad_link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdDialogTest {

    /** Starts the activity with the ad settings at base and waits (up to 10 s) until the ad has its answer. */
    private static ImageView startWithAdAt(String base) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        SharedPrefsUtil.putValue(app, "ad_image_url", base + "/ad.png");
        SharedPrefsUtil.putValue(app, "ad_link", base + "/offer");
        EvvaVikActivity a = Host.start(480, 800);
        ImageView ad = a.findViewById(R.id.adImage);
        // Polls up to 200 times every 50 ms, which is 10 seconds. It stops as soon as a drawable
        // is set or the view is no longer visible, which is the failure path.
        for (int i = 0; i < 200 && ad.getDrawable() == null && ad.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);   // Volley answers on its own threads, then on the main looper
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ad;
    }

    @Test
    public void adShowsTheServedPictureAndATapOpensTheLink() throws Exception {
        Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the bytes.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Binds to loopback on port 0 so the system gives a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad.png", ex -> {
            ex.getResponseHeaders().add("Content-Type", "image/png");
            // The content length is the exact PNG size, so the response body is sent with a fixed
            // length.
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ImageView ad = startWithAdAt(base);
            Bitmap shown = ((BitmapDrawable) ad.getDrawable()).getBitmap();
            // A 30×20 bitmap shows that the served PNG itself was decoded and shown.
            assertEquals(30, shown.getWidth());
            assertEquals(20, shown.getHeight());

            ad.performClick();
            Intent view;
            do {   // past the permission requests of the start
                // Started activities are read one at a time, in order, until the first VIEW
                // intent.
                view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (!Intent.ACTION_VIEW.equals(view.getAction()));
            assertEquals(Uri.parse(base + "/offer"), view.getData());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withoutServerTheAdHides() throws Exception {
        int port;
        // The socket takes a free port and closes right away, so connecting to that port has no
        // listener to answer.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        ImageView ad = startWithAdAt("http://127.0.0.1:" + port);
        assertEquals(View.INVISIBLE, ad.getVisibility());
        // A failed ad load hides the picture but does not finish the activity.
        assertFalse(ProductRef.cur_activity.isFinishing());
    }
}
