package evvavik.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvavik.dev.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ui.result.KdBbtResult;

/** Saliva photos of a BBT record: taken with the camera, listed for the record's day, classified and shown on the result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SalivaPhotoTest {
    private static final int PHOTO = Color.rgb(123, 31, 162);
    private EvvaVikActivity a;

    /** KD BBT with one record of 10 Mar 2024, opened from the history. */
    @Before
    public void openRecord() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        a = Host.start(480, 800);
        Rect kd = Evvavik.buttomRccts[1];
        Host.touch(a, kd.centerX(), kd.centerY());
        Host.frame(a, null);
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", "2024-03-10 07:15");
        cv.put("systonic", 3652);
        cv.put("diastonic", 9774);
        DBConnection.saveDb(a, cv, KdRef.getDatabaseName());
        // left by a blood-pressure result before: the record without photo clears them
        ProductRef.Pulse = 88;
        ProductRef.uidInDevice = "other.jpg";
        openResult();
    }

    /** A touch on the result's photo opens the photos of the record's day. */
    private void openPhotos() {
        Host.touch(a, (KdBbtResult.blankPOS[0] + KdBbtResult.blankPOS[2]) / 2, (KdBbtResult.blankPOS[1] + KdBbtResult.blankPOS[3]) / 2);
        Host.frame(a, null);
        assertEquals(SCREEN_TYPE.PHOTO_LIST.ordinal(), ProductRef.pre_screen_type);
    }

    private static void writePicture(File file) throws IOException {
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(PHOTO);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(file.toPath(), png.toByteArray());
    }

    /** History, its one row, and the result screen drawn; returns the drawing. */
    private Bitmap openResult() {
        click(R.drawable.func_history);
        ListView list = a.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.frame(a, null);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Host.frame(a, new Canvas(b));
        return b;
    }

    private void click(int button) {
        a.findViewById(button).performClick();
        Host.frame(a, null);
    }

    /**
     * Opens the camera; the run's camera app writes a picture (or none) and answers. One test
     * only: androidx FileProvider keeps the first test's photo folder for the whole run.
     */
    private File camera(boolean takes) throws IOException {
        click(R.drawable.func_camera);
        Intent capture;
        do {   // past the permission requests of the start
            capture = shadowOf(a).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
        if (takes)
            writePicture(file);
        shadowOf(a).receiveResult(capture, takes ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
        Host.frame(a, null);
        assertEquals(SCREEN_TYPE.PHOTO_LIST.ordinal(), ProductRef.pre_screen_type);
        return file;
    }

    private View row(int position, View reuse) {
        ListView list = a.getListView();
        return list.getAdapter().getView(position, reuse, list);
    }

    @Test
    public void photoIsListedClassifiedSavedAndShownOnResult() throws IOException {
        openPhotos();
        assertEquals(0, a.getListAdapter().getCount());
        // no picture taken: no empty file is left to list
        assertTrue(!camera(false).exists());
        assertEquals(0, a.getListAdapter().getCount());
        File taken = camera(true);
        assertEquals(1, a.getListAdapter().getCount());
        ViewGroup pictures = (ViewGroup) row(0, null);
        ((ViewGroup) pictures.getChildAt(0)).getChildAt(0).performClick();
        Host.frame(a, null);
        assertEquals(SCREEN_TYPE.PHOTO_SAVE.ordinal(), ProductRef.pre_screen_type);
        // the middle (ovulation) picture, then OK
        ((ViewGroup) row(0, null)).getChildAt(1).performClick();
        click(R.drawable.func_ok);
        assertEquals(SCREEN_TYPE.MAIN.ordinal(), ProductRef.pre_screen_type);
        String saved = taken.getName().replace(".jpg", "_Ovulation.jpg");
        assertTrue(new File(taken.getParent(), saved).exists());

        Bitmap result = openResult();
        assertEquals(saved, ProductRef.uidInDevice);
        assertEquals(ShowSaliva.CIRCLE.Ovulation.ordinal(), ProductRef.Pulse);
        int photo = 0;
        for (int x = 0; x < 480; x++)
            for (int y = 0; y < 800; y++)
                if (result.getPixel(x, y) == PHOTO)
                    photo++;
        assertTrue(photo > 1000);
    }

    @Test
    public void reusedRowShowsNoSecondPhotoOfTheRowBefore() throws IOException {
        File folder = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        for (String name : new String[]{"20240310_0701_1.png", "20240310_0702_2.png", "20240310_0703_3.png", "20240311_0701_1.png"})
            writePicture(new File(folder, name));
        openPhotos();
        // three photos of the day: the second row, drawn into the first row's view, shows one
        assertEquals(2, a.getListAdapter().getCount());
        ViewGroup second = (ViewGroup) row(1, row(0, null));
        View pic2 = ((ViewGroup) second.getChildAt(1)).getChildAt(0);
        assertEquals(null, ((android.widget.ImageView) pic2).getDrawable());
        assertTrue(!pic2.hasOnClickListeners());
    }
}
