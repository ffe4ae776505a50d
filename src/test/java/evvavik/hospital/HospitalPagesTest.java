/*
 * Drives the hospital screens of EvvaVikActivity under Robolectric. Cards and records are saved
 * straight to the database. Each test then sets a screen type through ProductRef, draws a frame on
 * an off-screen canvas, and reads the views and the static ProductRef fields that the screen
 * fills. Uploads go to a local CloudServer whose address is stored in shared preferences before
 * the activity starts. The DCC test checks that an upload in measure mode finishes the activity
 * and hands the readings back to its caller.
 */
package evvavik.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.cloudserver.CloudServer;
import evvavik.com.cloud.DDCToCloudTask;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.sqlite.DdcRecord;
import evvavik.com.sqlite.HealthCard;
import evvavik.com.sqlite.InsuranceCard;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.result.HospitalResult;

/** The hospital screens (job 3): history of stored records, result with the name masked, save. */
@RunWith(RobolectricTestRunner.class)
public class HospitalPagesTest {
    /**
     * The port is read back with getPort rather than fixed, so the stored address matches whatever
     * port the server got.
     */
    private CloudServer server;
    private EvvaVikActivity a;
    /**
     * Host.frame draws onto this canvas, sized like the 480 by 800 activity, so screens render
     * without a window.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

    @Before
    public void setUp() throws Exception {
        // the screens load their lists in an AsyncTask: run it in step with the frames
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new CloudServer(0);
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "cloud_server_uri", "http://localhost:" + server.getPort());
        a = Host.start(480, 800);
        // This selects the hospital product for every screen the tests show afterwards.
        ProductRef.select_type = PID.HOSPITAL.ordinal();
    }

    @After
    public void tearDown() {
        // The measure mode is set through a static call, so it is switched off here to keep it out
        // of the next test.
        HospitalRef.setDccMeasureMode(false);
        server.stop();
    }

    private void show(SCREEN_TYPE screen) {
        ProductRef.setScreenType(screen);
        // Tests read the screen's views and fields only after this frame has been drawn.
        Host.frame(a, canvas);
    }

    private void clickRow(int position) {
        ListView list = a.getListView();
        // The adapter builds the row itself, because the list may hold no laid-out child for that
        // position.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    /** Types text into the dialog the last row click opened, and presses OK. */
    private void enter(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the OK handler posted, before the test checks its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyOpensRecordOnResultWithNameMaskedPerCardType() {
        // save returns the card's new id, which links the record below to this card.
        Long insurance = new InsuranceCard("000012345678", "A123456789", "王小明", "1987-12-05").save(a);
        new DdcRecord(insurance, DdcRecord.TYPE_INSURANCE_CARD, "1234ABCD", new Date(1700000000000L),
                new Date(), 128, 82, 70, false, null, null, null, null, new Date(), 110, 2).save(a);
        Long health = new HealthCard("TWN12345", "Ann", "Lee", "TWN", "ABC123000001", "1990-01-02", 2, 160).save(a);
        // Its date is 600000 ms, ten minutes, after the first record's, so this record is newer
        // and lists at row 0.
        new DdcRecord(health, DdcRecord.TYPE_HEALTH_CARD, "1234ABCD", new Date(1700000600000L),
                null, null, null, null, null, new Date(), 36.5f, null, null, null, null, null).save(a);
        HospitalRef.setVersion(3);

        show(SCREEN_TYPE.HISTORY);
        ListView list = a.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // newest first; the insurance card holder's name is masked
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 is the older insurance record, and only the middle character of the name is
        // masked: 王小明 becomes 王*明.
        assertEquals("王*明", ((TextView) row.findViewById(R.id.textViewName)).getText().toString());

        clickRow(1);
        show(SCREEN_TYPE.HISTORY_TO_RESULT);
        // The result takes systolic 128 and blood 110 from the stored record.
        assertEquals(128, ProductRef.Systolic);
        assertEquals(110, ProductRef.Blood_data);
        assertEquals(1, ProductRef.ACPC);
        // The ID number is masked too, keeping the first three and last three characters, so
        // A123456789 becomes A12****789 on the line under the name.
        assertEquals("王*明\nA12****789", ((TextView) a.findViewById(R.id.userName)).getText().toString());
        // the AC/PC button toggles the glucose mark
        Rect acpc = new HospitalResult(a).Btn3Rccts();
        // Btn3Rccts gives the button's rectangle, and touching its centre flips ACPC from 1 to 0.
        Host.touch(a, acpc.centerX(), acpc.centerY());
        assertEquals(0, ProductRef.ACPC);

        show(SCREEN_TYPE.HISTORY);
        clickRow(0);
        show(SCREEN_TYPE.HISTORY_TO_RESULT);
        // The health record's 36.5 is held in tenths as 365.
        assertEquals(365, ProductRef.Temperature);
        // For a health card the name is the last name then the first name with no separator, and
        // the document number is shown unmasked.
        assertEquals("LeeAnn\nABC123000001", ((TextView) a.findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void measureRequestOpensResultWithTheMealMarkItsButtonToggles() {
        // the DCC app asks a phone with Bluetooth LE for a measurement: the station's result opens
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The activity restarts with the DCC measure action and opens straight on the result
        // screen.
        a = Host.start(480, 800, new Intent("com.evvavik.dcc.MEASURE"));
        assertEquals(SCREEN_TYPE.RESULT.ordinal(), ProductRef.pre_screen_type);
        List<CheckBox> marks = new ArrayList<>();
        ViewGroup frame = a.findViewById(R.id.frameLayout);
        // The meal marks are the frame layout's CheckBox children, in the order AC then PC.
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i) instanceof CheckBox)
                marks.add((CheckBox) frame.getChildAt(i));
        assertEquals(2, marks.size());
        assertEquals("AC", marks.get(0).getText().toString());
        int acpc = ProductRef.ACPC;
        // ACPC indexes the boxes: the box at its value is the checked one.
        assertTrue(marks.get(acpc).isChecked());
        Rect button = new HospitalResult(a).Btn3Rccts();
        Host.touch(a, button.centerX(), button.centerY());
        // The button toggles between 0 and 1, so 1 - acpc is the other mark, and the boxes follow
        // the change.
        assertEquals(1 - acpc, ProductRef.ACPC);
        assertTrue(marks.get(1 - acpc).isChecked());
        assertFalse(marks.get(acpc).isChecked());
        marks.get(acpc).performClick();                       // a box chooses its mark
        assertEquals(acpc, ProductRef.ACPC);
        assertFalse(marks.get(1 - acpc).isChecked());
    }

    public void savedWeightIsKeptForTheNextUpload() throws Exception {
        show(SCREEN_TYPE.SAVE);
        // the save page's list is set once the activity's database task has run
        for (int i = 0; i < 40 && !(a.getListAdapter() instanceof ArrayAdapter); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        clickRow(0);
        enter("65.3");
        assertEquals(653, SharedPrefsUtil.KP_7800_KG_MANUAL);

        // sent with the next record that has no weight of its own
        Long card = new InsuranceCard("000012345678", "A123456789", "Wang", "1987-12-05").save(a);
        List<DdcRecord> list = new ArrayList<>();
        list.add(new DdcRecord(card, DdcRecord.TYPE_INSURANCE_CARD, "1234ABCD", new Date(),
                new Date(), 128, 82, 70, false, null, null, null, null, null, null, null).save(a));
        new DDCToCloudTask(a, list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(20, TimeUnit.SECONDS);
        assertEquals(65.3f, server.records().get(1).get("weight").getAsFloat(), 0.01f);
        assertEquals(0, SharedPrefsUtil.KP_7800_KG_MANUAL);
    }

    @Test
    public void dccMeasureModeReturnsTheReadingsAndFinishesAfterUpload() throws Exception {
        HospitalRef.setDccMeasureMode(true);
        Long card = new InsuranceCard("000012345678", "A123456789", "Wang", "1987-12-05").save(a);
        List<DdcRecord> list = new ArrayList<>();
        list.add(new DdcRecord(card, DdcRecord.TYPE_INSURANCE_CARD, "1234ABCD", new Date(),
                new Date(), 128, 82, 70, false, null, null, null, null, null, null, null).save(a));
        // as the station task does once the card is taken out
        HospitalRef.setResultToDccMeasureCaller(a, list.get(0));
        // get waits up to 20 seconds and rethrows any failure of the task, so the checks below see
        // a finished upload.
        new DDCToCloudTask(a, list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(20, TimeUnit.SECONDS);
        // This runs what the task posted to the main thread, which is where the activity gets
        // finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result intent carries the record's systolic value, 128, under the "sys" extra.
        assertEquals(128, shadowOf(a).getResultIntent().getIntExtra("sys", 0));
    }
}
