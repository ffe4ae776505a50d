/*
 * End-to-end tests for audio-jack products, in which a JackDevice is wired into Robolectric's
 * audio shadows. Audio the app writes to an AudioTrack goes to device.hear, and AudioRecord reads
 * are served by device.read, so the app talks to it as if over the jack. open picks the product by
 * touching its icon, or sets ProductRef.select_type and the MAIN screen directly when the PID has
 * no icon; plug connects the device, and waitFor draws frames on a 480x800 bitmap until a
 * condition holds. The tests drive measurements, memory reads and settings, then check ProductRef
 * statics, the per-product result databases and dialogs. unplug runs after each test and removes
 * the listener and the device.
 */
package evvavik.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.kg.KgRef;
import evvavik.ki.KiRef;
import evvavik.kp.WaveMoveTask;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import jackdevice.JackDevice;

/** Audio-jack devices measured and read from the start, with the stand-in device plugged in. */
@RunWith(RobolectricTestRunner.class)
public class AudioJackTest {
    private EvvaVikActivity a;
    private JackDevice device;
    /**
     * An offscreen bitmap serves as the frame target, so the drawing code runs as it would on the
     * draw thread.
     */
    private final Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
    /**
     * This is a field so that unplug can remove this same instance; it reads the device field at
     * call time, so the device set by plug is the one that hears.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener played = (track, pcm, format) -> device.hear(pcm);

    @After
    public void unplug() {
        // Listeners are registered on the shadow class and not on this test, so they are removed
        // here before the next test.
        ShadowAudioTrack.removeAudioDataListener(played);
        // The device is still null when a test fails before plug.
        if (device != null)
            device.unplug(a);
        idle();
    }

    /** Starts the app, picks product icon i (or PID pid without an icon) and plugs the device in. */
    private void start(int icon, PID pid, JackDevice.Kind kind) throws InterruptedException {
        open(icon, pid);
        plug(new JackDevice(kind));
    }

    /** Starts the app and picks product icon i (or PID pid without an icon). */
    private void open(int icon, PID pid) {
        a = Host.start(480, 800);
        // Passing -1 as the icon means the product is chosen by pid alone, as the KG test does.
        if (icon >= 0) {
            Rect r = Evvavik.buttomRccts[icon];
            Host.touch(a, r.centerX(), r.centerY());
        } else {
            // These two statics reproduce what an icon touch would set.
            ProductRef.select_type = pid.ordinal();
            ProductRef.setScreenType(SCREEN_TYPE.MAIN);
        }
        Host.frame(a, null);
    }

    /** Plugs the device into the jack. */
    private void plug(JackDevice jack) throws InterruptedException {
        device = jack;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int off, int n, boolean blocking) {
                // Reads go through the device field, so a device replaced later by plug answers
                // them.
                return device.read(buf, off, n);
            }
        });
        ShadowAudioTrack.addAudioDataListener(played);
        device.plug(a);
        // idle runs whatever the plug posted to the main looper before the wait below.
        idle();
        // the plug redraws the screen; a screen switch in the middle of a rebuild is lost
        waitFor(() -> !ProductRef.refashScreen);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws frames as the draw thread does until the condition holds (at most 10 s). */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms cap the wait at 10 s.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Host.frame(a, screen);
            Thread.sleep(20);
        }
        // The assert makes a timeout fail here, and the extra frame brings the screen up to the
        // reached state.
        assertTrue(done.getAsBoolean());
        Host.frame(a, screen);
    }

    /** The idle ticks of that many seconds, handled. */
    private void ticks(int seconds) throws InterruptedException {
        // restTime is read before the clock moves; with rest 30, ticks(5) waits until restTime is
        // 25 or less, so every tick was handled.
        int rest = ProductRef.restTime;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        waitFor(() -> ProductRef.restTime <= rest - seconds);
    }

    private Cursor rows(String db) {
        // The database name is the prefix plus the current ProductRef.userId.
        return new DBConnection(a, db + ProductRef.userId).getReadableDatabase()
                .rawQuery("SELECT systonic, diastonic, heartrate, mydatetime FROM resultdata ORDER BY id", null);
    }

    private static boolean on(SCREEN_TYPE s) {
        // The tests treat pre_screen_type as the screen currently shown.
        return ProductRef.pre_screen_type == s.ordinal();
    }

    @Test
    public void kpPressureThenResult() throws InterruptedException {
        start(0, PID.KP, JackDevice.Kind.KP);
        device.press(40);
        waitFor(() -> on(SCREEN_TYPE.MEASURE));
        device.press(120);
        waitFor(() -> ProductRef.value_pressure == 120);
        // The wave animation runs while pressure comes in and must stop once the result is shown.
        assertTrue(WaveMoveTask.waveLoop);

        device.measure(128, 82, 70);
        waitFor(() -> on(SCREEN_TYPE.RESULT));
        assertFalse(WaveMoveTask.waveLoop);
        assertEquals(128, ProductRef.Systolic);
        assertEquals(82, ProductRef.Diastolic);
        assertEquals(70, ProductRef.Pulse);
        Cursor c = rows("result_data_db_");
        assertTrue(c.moveToLast());
        // The last row's id published as RESULT_ID equals the row count, which holds when ids run
        // 1..n in a fresh database.
        assertEquals(ProductRef.RESULT_ID, c.getCount());
        assertEquals(128, c.getInt(0));
    }

    @Test
    public void kpMeasurementEndsWhenCuffIsSilentOrUnplugged() throws InterruptedException {
        start(0, PID.KP, JackDevice.Kind.KP);
        device.press(50);
        waitFor(() -> on(SCREEN_TYPE.MEASURE));
        // no pressure for more than three idle ticks: back to MAIN
        ticks(5);
        waitFor(() -> on(SCREEN_TYPE.MAIN));
        assertFalse(WaveMoveTask.waveLoop);

        device.press(60);
        waitFor(() -> on(SCREEN_TYPE.MEASURE));
        // Unplugging in the middle of a measurement must return to MAIN, clear headsetPlugged and
        // stop the wave loop.
        device.unplug(a);
        idle();
        waitFor(() -> on(SCREEN_TYPE.MAIN));
        assertFalse(ProductRef.headsetPlugged);
        assertFalse(WaveMoveTask.waveLoop);
    }

    @Test
    public void kiForeheadAndObjectReadingsThenSms() throws InterruptedException {
        start(4, PID.KI, JackDevice.Kind.KI);
        KiRef.SelectMode = KiRef.MODE.FOREHEAD.ordinal();
        device.measure(3650);
        // GET_TEMPER marks that a reading has arrived.
        waitFor(() -> on(SCREEN_TYPE.MEASURE) && ProductRef.GET_TEMPER);
        // The reading is kept in tenths, with the last digit dropped: 3650 gives 365 and 2215
        // gives 221, so the value is truncated, not rounded.
        assertEquals(365, ProductRef.Systolic);
        assertEquals(977, ProductRef.Diastolic);

        // the mode button (KiMeasure's) turns FOREHEAD to OBJECT and clears the reading
        KiRef.SelectMode = KiRef.MODE.OBJECT.ordinal();
        // Clearing the flag lets the next wait see only the new reading.
        ProductRef.GET_TEMPER = false;
        device.measure(2215);
        waitFor(() -> ProductRef.GET_TEMPER);
        assertEquals(221, ProductRef.Systolic);
        assertEquals(2, rows("ki_result_data_db_").getCount());

        ProductRef.Scale = true;
        a.sendResultBySms();
        // sendResultBySms starts a chooser; the SMS intent itself is carried in its EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // With Scale set, 221 tenths are shown as "22.1" followed by the Celsius sign.
        assertTrue(sms.getStringExtra("sms_body").endsWith("22.1 \u2103"));
    }

    @Test
    public void kgReadingInChosenUnit() throws InterruptedException {
        // The preference is written before start, so that ProductRef.KGUNIT is read as false when
        // the app starts.
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "kgunit", false);
        start(-1, PID.KG, JackDevice.Kind.KG);
        assertFalse(ProductRef.KGUNIT);
        device.measure(126, 1);
        waitFor(() -> on(SCREEN_TYPE.RESULT));
        assertEquals("7.0", KgRef.text(ProductRef.Systolic));    // 126 mg/dL = 7.0 mmol/L
        assertEquals(1, ProductRef.ACPC);
        Cursor c = rows("kg_result_data_db_");
        assertTrue(c.moveToFirst());
        // The stored value is ten times the device's 126.
        assertEquals(1260, c.getInt(0));
    }

    @Test
    public void dttClockIsSyncedThenReadingShown() throws InterruptedException {
        start(3, PID.KD, JackDevice.Kind.DTT);
        // Waits until the app has sent a time command and the device holds a year.
        waitFor(() -> device.timeCommands() > 0 && device.clock()[0] > 0);
        // Date.getYear counts from 1900, so subtracting 100 gives the two-digit year, e.g. 2024
        // gives 124 - 100 = 24.
        assertEquals(new Date().getYear() - 100, device.clock()[0]);

        device.measure(3712);
        waitFor(() -> on(SCREEN_TYPE.RESULT));
        assertEquals(371, ProductRef.Systolic);
        // The result is stamped with the phone's date, formatted with the app's date format.
        assertEquals(ProductRef.myFmtDate.format(new Date()), ProductRef.resultDate);
    }

    /**
     * Reads the stored records, slot lost (0 none) damaged in bulk: the device is plugged in on
     * the history screen.
     */
    private Cursor readMemory(int records, int lost) throws InterruptedException {
        open(0, PID.KP);
        // The device is plugged in on the history screen, which starts a memory read rather than a
        // measurement.
        a.findViewById(R.drawable.func_history).performClick();
        Host.frame(a, screen);
        JackDevice kp = new JackDevice(JackDevice.Kind.KP);
        for (int i = 0; i < records; i++)
            kp.store(120 + i, 80, 60);
        kp.loseSlot(lost);
        plug(kp);
        // Up to 300 rounds of 100 ms of looper time, about 30 s on the simulated clock.
        for (int i = 0; i < 300 && !on(SCREEN_TYPE.HISTORY3); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Host.frame(a, screen);
            Thread.sleep(20);
        }
        assertTrue(on(SCREEN_TYPE.HISTORY3));
        return rows("result_data_db_");
    }

    @Test
    public void memoryReadRereadsLostSlotThenShowsHistory() throws InterruptedException {
        // Five records with slot 3 damaged still give five rows, and a sum of 610 shows the slot
        // was reread, neither dropped nor duplicated.
        Cursor c = readMemory(5, 3);
        assertEquals(5, c.getCount());
        int sum = 0;
        while (c.moveToNext())
            sum += c.getInt(0);
        assertEquals(120 + 121 + 122 + 123 + 124, sum);
    }

    @Test
    public void memoryReadWithoutLostSlotEndsOnce() throws InterruptedException {
        assertEquals(5, readMemory(5, 0).getCount());
        String shown = MyDialog.msgTxt.getText().toString();
        // Three more idle seconds must leave the progress text unchanged, which shows the read
        // ended once and did not restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Read...5/5", shown);
        assertEquals(shown, MyDialog.msgTxt.getText().toString());
        assertEquals(SCREEN_TYPE.HISTORY3.ordinal(), ProductRef.screen_type);
    }

    @Test
    public void emptyMemoryEndsOnTheHistory() throws InterruptedException {
        assertEquals(0, readMemory(0, 0).getCount());
        // With nothing stored, no dialog is left open on the history screen.
        assertTrue(MyDialog.dialog == null);
    }

    /** KP's settings screen, the device plugged in there and its first reply opening the setting dialog. */
    private void settingDialogOpened() throws InterruptedException {
        open(0, PID.KP);
        a.findViewById(R.drawable.func_setting).performClick();
        Host.frame(a, screen);
        plug(new JackDevice(JackDevice.Kind.KP));
        // The setting dialog is open and DialogOpen is back to 0.
        waitFor(() -> SharedPrefsUtil.DialogOpen == 0 && MyDialog.dialog != null);
    }

    @Test
    public void settingGivesUpWhenTheDeviceFallsSilent() throws InterruptedException {
        settingDialogOpened();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
        });                                                    // the device falls silent
        // After six silent seconds the setting gives up: CF returns to 0 and the dialog is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, SharedPrefsUtil.CF);
        assertTrue(MyDialog.dialog == null);
    }

    @Test
    public void settingWithoutAcknowledgementGivesUpAfterFiveSeconds() throws InterruptedException {
        settingDialogOpened();
        // the device only says it is ready, about once a second
        waitFor(() -> SharedPrefsUtil.CF == 0);
        assertTrue(MyDialog.dialog == null);
    }

    @Test
    public void dttPluggedInOnSettingsTakesTheClock() throws InterruptedException {
        open(3, PID.KD);
        a.findViewById(R.drawable.func_setting).performClick();
        Host.frame(a, screen);
        plug(new JackDevice(JackDevice.Kind.DTT));
        // the clock it asks for is acknowledged within the five seconds
        waitFor(() -> device.timeCommands() > 0 && SharedPrefsUtil.CF == 0);
        // The success toast confirms the clock acknowledgement arrived.
        assertEquals("Successfully!!", ShadowToast.getTextOfLatestToast());
        assertTrue(MyDialog.dialog == null);
    }
}
