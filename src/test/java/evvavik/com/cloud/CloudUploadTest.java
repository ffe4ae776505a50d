/*
 * Checks uploads to a local CloudServer. For station records, DdcRecord rows are saved,
 * DDCToCloudTask is run, and the test reads the resulting message. Each test runs against its own
 * server, whose URI is written to shared preferences before the activity starts. Accepted records
 * leave the local database, and refused or failed ones stay. The message gives one success count
 * and one failure count. For the KP and KG history, the upload goes through the UI: history,
 * delete, then upload. Rows are checked and OK is pressed, and the server's held JSON records are
 * compared with the saved readings.
 */
package evvavik.com.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import com.evvavik.dev.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.cloudserver.CloudServer;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.sqlite.DdcRecord;
import evvavik.com.sqlite.HealthCard;
import evvavik.com.sqlite.InsuranceCard;
import evvavik.data.fromat.KgFormat;
import evvavik.data.fromat.KpFromat;
import evvavik.misc.SaveResult;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.User;

/** Uploads to the cloud stand-in: hospital station records (job 1) and the KP and KG history (job 2). */
@RunWith(RobolectricTestRunner.class)
public class CloudUploadTest {
    private CloudServer server;
    private EvvaVikActivity a;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and getPort reports the chosen one.
        server = new CloudServer(0);
        // This must come before Host.start so the activity picks up the local server's address.
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "cloud_server_uri", "http://localhost:" + server.getPort());
        a = Host.start(480, 800);
    }

    @After
    public void tearDown() {
        // Stops the server after every test; one test also stops it partway through to force a
        // failed upload.
        server.stop();
    }

    /** An insurance-card record with a blood pressure reading, stored as SaveResult stores the station's. */
    private DdcRecord insuranceRecord(String rocId, Integer sys) {
        // Saving the card returns its row id, and the record refers to the card through that id.
        Long card = new InsuranceCard("000012345678", rocId, "Wang", "1987-12-05").save(a);
        // Passing null for sys gives a record with no blood pressure value, which the server
        // refuses in the second test.
        return new DdcRecord(card, DdcRecord.TYPE_INSURANCE_CARD, "1234ABCD", new Date(),
                new Date(), sys, 82, 70, false, null, null, null, null, null, null, null).save(a);
    }

    /** Runs the upload as the station path does, then the UI thread's part. */
    private String upload(DdcRecord... records) throws Exception {
        List<DdcRecord> list = new ArrayList<>();
        for (DdcRecord r : records) list.add(r);
        // get blocks for at most 20 seconds until the background part is done. After that it
        // throws TimeoutException instead of waiting forever.
        new DDCToCloudTask(ProductRef.cur_activity, list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(20, TimeUnit.SECONDS);
        // Idling the main looper runs the UI-thread part that was posted after the background
        // work; this is what sets the dialog's message.
        shadowOf(Looper.getMainLooper()).idle();
        return MyDialog.msgTxt.getText().toString();
    }

    private void select(PID pid) {
        ProductRef.select_type = pid.ordinal();
        ProductRef.setScreenType(SCREEN_TYPE.RESULT);
        // Draws one 480×800 frame so the chosen product's RESULT screen is built before the
        // upload.
        Host.frame(a, new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void stationRecordIsUploadedAndDeletedOrKeptWhenServerIsDown() throws Exception {
        select(PID.HOSPITAL);
        String msg = upload(insuranceRecord("A123456789", 128));
        List<JsonObject> held = server.records();
        assertEquals(1, held.size());
        assertEquals(128, held.get(0).get("sys").getAsInt());
        assertEquals("1234ABCD", held.get(0).get("dccSn").getAsString());
        // The accepted record is removed from the local database.
        assertTrue(DdcRecord.findAll(a).isEmpty());
        assertEquals(a.getString(R.string.n_records_uploaded_success, 1), msg);

        // With the server stopped, the next upload fails. Its record stays in the database and
        // counts as one failure.
        server.stop();
        msg = upload(insuranceRecord("A123456789", 131));
        assertEquals(1, DdcRecord.findAll(a).size());
        assertEquals(a.getString(R.string.n_records_uploaded_failed, 1), msg);
    }

    @Test
    public void refusedRecordStaysAndAcceptedOneOfSameCardGoes() throws Exception {
        select(PID.HOSPITAL);
        DdcRecord good = insuranceRecord("B223456789", 120);
        // Same card number as the accepted record, but with no sys value.
        DdcRecord refused = insuranceRecord("B223456789", null);
        // a health card's temperature without its value
        Long card = new HealthCard("TWN12345", "Ann", "Lee", "TWN", "ABC123000001", "1990-01-02", 2, 160).save(a);
        DdcRecord refused2 = new DdcRecord(card, DdcRecord.TYPE_HEALTH_CARD, "1234ABCD", new Date(),
                null, null, null, null, null, new Date(), null, null, null, null, null, null).save(a);
        String msg = upload(good, refused, refused2);
        assertEquals(1, server.records().size());
        List<DdcRecord> left = DdcRecord.findAll(a);
        assertEquals(2, left.size());
        // Only the two refused records remain, and the first one kept is the blood pressure record
        // without sys.
        assertEquals(refused.getId(), left.get(0).getId());
        // The success line comes first and the failure line follows after a newline.
        assertEquals(a.getString(R.string.n_records_uploaded_success, 1) + "\n"
                + a.getString(R.string.n_records_uploaded_failed, 2), msg);
    }

    @Test
    public void healthCardWithoutTokenIsNotUploaded() throws Exception {
        select(PID.HOSPITAL);
        // no card number: the server issues no id and token for it
        Long card = new HealthCard("", "Ann", "Lee", "TWN", "AB", "1990-01-02", 2, 160).save(a);
        DdcRecord r = new DdcRecord(card, DdcRecord.TYPE_HEALTH_CARD, "1234ABCD", new Date(),
                null, null, null, null, null, new Date(), 36.5f, null, null, null, null, null).save(a);
        String msg = upload(r);
        assertEquals(0, server.records().size());
        assertEquals(1, DdcRecord.findAll(a).size());
        assertEquals(a.getString(R.string.n_records_uploaded_failed, 1), msg);
    }

    /** From the product's delete list, the upload button, the rows checked, then OK; returns the message. */
    private String sendChecked(int... rows) {
        // Each click is followed by a frame, because the frame builds the next screen and its
        // buttons before the next findViewById.
        for (int id : new int[]{R.drawable.func_history, R.drawable.func_delete, R.drawable.func_upload}) {
            a.findViewById(id).performClick();
            Host.frame(a, null);
        }
        assertEquals(SCREEN_TYPE.DATA_TO_SERVER.ordinal(), ProductRef.pre_screen_type);
        ListView list = a.getListView();
        // Each row is clicked with its own freshly made view, its position and an id equal to the
        // position.
        for (int r : rows)
            list.performItemClick(list.getAdapter().getView(r, null, list), r, r);
        a.findViewById(R.drawable.func_ok).performClick();
        // Runs the posted result handling so the message text is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return MyDialog.msgTxt.getText().toString();
    }

    @Test
    public void kpAndKgHistoryUploadTheCheckedRecords() throws Exception {
        // Runs the upload task inline, so its work completes during the OK click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the current user's profile gives the card id and birthday
        User user = new User();
        user.setPosition(0);
        user.setType(User.TYPE_ROCID);
        user.setUid("A123456789");
        user.setYearOfBirth("1987");
        user.setMonthOfBirth("12");
        user.setDayOfBirth("5");
        // User position 0 is the profile whose card id and birthday go into the upload.
        assertTrue(user.save(a, User.MODE_READBACK));
        Rect kp = Evvavik.buttomRccts[0];
        Host.touch(a, kp.centerX(), kp.centerY());
        Host.frame(a, null);
        SaveResult save = new SaveResult(a);
        // The minute byte carries the 0x80 bit. The server later sees this record at 08:30:00 with
        // ipd true, so the bit becomes the flag and the low bits become minute 30.
        save.Data(new KpFromat(new byte[]{2, 24, 3, 10, 8, (byte) (0x80 | 30), (byte) 128, 82, 70}, 2));
        save.Data(new KpFromat(new byte[]{2, 24, 3, 11, 9, 15, (byte) 135, 88, 75}, 2));
        save.Data(new KpFromat(new byte[]{2, 24, 3, 12, 9, 15, (byte) 141, 90, 77}, 2));
        // newest first: the 12th and the 10th are checked
        assertEquals(a.getString(R.string.n_records_uploaded_success, 2), sendChecked(0, 2));
        List<JsonObject> held = server.records();
        assertEquals(2, held.size());
        // The server keeps the order in which records arrive, and the newest record arrives first.
        assertEquals(141, held.get(0).get("sys").getAsInt());
        assertTrue(held.get(1).get("measuredAt").getAsString().startsWith("2024-03-10T08:30:00"));
        assertTrue(held.get(1).get("ipd").getAsBoolean());

        // Switching to KG and then switching the page brings up the glucose product's screens
        // before the KG record is saved.
        a.productSwitch(PID.KG, true);
        Evvavik.switchPage();
        Host.frame(a, null);
        save.Data(new KgFormat(new byte[]{0x00, 0x18, 0x0C, 0x05, 0x13, 0x05, 0x01, 0x6E, 0x00}));
        assertEquals(a.getString(R.string.n_records_uploaded_success, 1), sendChecked(0));
        held = server.records();
        assertEquals(3, held.size());
        assertEquals(110, held.get(2).get("glucose").getAsInt());
        assertEquals(2, held.get(2).get("acpc").getAsInt());
        // KP and KG uploads built from the same profile carry the same userId.
        assertEquals(held.get(0).get("userId"), held.get(2).get("userId"));

        // a resident's id, with a letter where the gender digit stands
        user.setUid("AD01234569");
        // Saving the new uid changes the identity used by the next upload; the test expects it to
        // succeed as well.
        assertTrue(user.save(a, User.MODE_READBACK));
        // A later day byte makes this record the newest, so it sits in row 0.
        save.Data(new KgFormat(new byte[]{0x00, 0x18, 0x0C, 0x06, 0x13, 0x05, 0x01, 0x6E, 0x00}));
        assertEquals(a.getString(R.string.n_records_uploaded_success, 1), sendChecked(0));
        assertEquals(4, server.records().size());
    }
}
