/*
 * Checks NFC-V reads of KD thermometer tags that kdTag builds. The cases are: records saved for
 * the current user, an NDEF basal tag binding its owner record to a user, an empty memory, retried
 * reads and per-chip configuration. Each test starts the activity with Tags.start and passes a
 * discovery intent through read. read waits until ProductRef.isReadNFCV drops, then stored counts
 * the rows in the user's result database. OuWatchTest and UsbReaderTest reuse these helpers.
 */
package evvavik.com.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.text.format.DateFormat;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.User;
import standin.nfc.TagMemory;

/** Job 1: a KD thermometer's stored temperatures read by NFC-V into the history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Tags.ShadowNfcV.class})
public class NFCVReadTaskTest {
    private static final byte[] ID = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x02, (byte) 0xE0};

    /** An M24LR04E-R KD tag: basal device, 30 records for one user at block 64, flags byte 133 (bit 4: big-endian). */
    public static TagMemory kdTag(int flags, int... temperatures) {
        TagMemory t = new TagMemory(ID, 128, 0x5A);
        // Bit 4 of flags (0x10) makes the descriptor fields and every temperature big-endian, so
        // 0x06 gives little-endian records and 0x16 big-endian ones.
        boolean be = (flags & 0x10) != 0;
        t.put(128, 0x11, 1, be ? 0 : 30, be ? 30 : 0, 1, flags, be ? 1 : 0, be ? 0 : 1, 1);
        // The record count goes into both bytes at 108, so calling with no temperatures gives a
        // tag with no records.
        t.put(108, temperatures.length, temperatures.length);
        for (int i = 0; i < temperatures.length; i++) {
            // For 3650, lo is 0x42 and hi is 0x0E. Little-endian writes them as 0x42, 0x0E and
            // big-endian as 0x0E, 0x42. Record i starts at byte 256 + 8i and has minute 10 + i.
            int lo = temperatures[i] & 0xFF, hi = temperatures[i] >> 8;
            t.put(256 + 8 * i, 24, 12, 5, 7, 10 + i, 0, be ? hi : lo, be ? lo : hi);
        }
        return t;
    }

    public static void read(EvvaVikActivity a, TagMemory tag) throws InterruptedException {
        a.onNewIntent(Tags.discovered(tag, true));
        // waitFor also runs the main looper, so the task's UI-thread steps finish before the flag
        // is checked again.
        Tags.waitFor(() -> !ProductRef.isReadNFCV);
    }

    public static int stored(EvvaVikActivity a, String db) {
        // Each user has a separate database, named by the prefix followed by ProductRef.userId.
        DBConnection helper = new DBConnection(a, db + ProductRef.userId);
        Cursor c = helper.getReadableDatabase().query("resultdata", null, null, null, null, null, null);
        int n = c.getCount();
        helper.close();
        return n;
    }

    @After
    public void plainMode() {
        KdRef.SelectMode = KdRef.MODE.ORAL.ordinal();
    }

    @Test
    public void storedTemperaturesAreSavedForTheCurrentUser() throws InterruptedException {
        EvvaVikActivity a = Tags.start();
        TagMemory tag = kdTag(0x06, 3650, 3672, 3701);
        read(a, tag);

        assertEquals(a.getString(R.string.SUCCESS), ShadowToast.getTextOfLatestToast());
        assertEquals(3, stored(a, "kd_bbt_result_data_db_"));
        // Byte 100 is block 25 (0x19), which holds 0x88 after the read writes the settings back.
        assertEquals(0x88, tag.mem[100] & 0xFF);    // command after the settings write
        assertEquals(8, tag.getD0Config());
    }

    @Test
    public void ndefBasalThermometerBindsItsOwnerToAUser() throws InterruptedException {
        EvvaVikActivity a = Tags.start();
        // the user-ID dialog was used once before (options menu, User ID, first user)
        shadowOf(a).clickMenuItem(0);
        // The user-ID screen is built over several frames, so up to 200 frames are drawn until it
        // shows and its list has an adapter.
        for (int i = 0; i < 200 && (ProductRef.pre_screen_type != SCREEN_TYPE.USERID.ordinal() || a.getListAdapter() == null); i++)
            Host.frame(a, null);
        a.getListView().performItemClick(null, 0, 0);
        MyDialog.uidEdit.setText("77");
        MyDialog.birthdayEdit.setText(DateFormat.getMediumDateFormat(a).format(new Date(0)));
        MyDialog.firstNameEdit.setText("Al");
        MyDialog.btnOK.performClick();
        assertNull(MyDialog.dialog);
        KdRef.SelectMode = KdRef.MODE.BASAL.ordinal();
        // NDEF capability container, model name at 47, owner record at 57, big-endian records
        TagMemory tag = kdTag(0x16, 3650);
        // Byte 0 set to 0xE1 marks an NDEF capability container, and flags 0x16 make the records
        // big-endian.
        tag.put(0, 0xE1);
        tag.put(47, 'K', 'D', '-', '2', '1', '6', '2');
        // The owner record comes from the app's own encoder, so the read has to decode exactly
        // what a write produces.
        byte[] owner = NFCWriteUid.DataToEEPORM(1987, 12, 5, "42", "Bo");
        System.arraycopy(owner, 0, tag.mem, 57, owner.length);
        read(a, tag);

        assertEquals(a.getString(R.string.SUCCESS), ShadowToast.getTextOfLatestToast());
        assertEquals(3650, ProductRef.Systolic);
        User owner1 = User.load(a, ProductRef.userId);
        // The user loaded for the current ID carries the tag's owner (42, Bo, 1987-12-05), not the
        // 77 typed into the dialog.
        assertEquals(42, Integer.parseInt(owner1.getUid()));
        assertEquals("Bo", owner1.getLastName());
        assertEquals("1987-12-05", owner1.getBirthday());
    }

    @Test
    public void emptyMemorySaysSo() throws InterruptedException {
        EvvaVikActivity a = Tags.start();
        read(a, kdTag(0x06));
        // With a record count of zero the read ends in the no-memory toast and saves nothing.
        assertEquals(a.getString(R.string.NO_MEMORRY), ShadowToast.getTextOfLatestToast());
    }

    /** A descriptor read on the 5th try and a record read on the 3rd still give the whole batch. */
    @Test
    public void failedReadsAreRetried() throws InterruptedException {
        EvvaVikActivity a = Tags.start();
        TagMemory tag = kdTag(0x06, 3650, 3672);
        // Block 32 is byte 128, the descriptor, which fails four times and answers on the fifth
        // try.
        tag.failReads(32, 4);
        read(a, tag);
        assertEquals(2, stored(a, "kd_bbt_result_data_db_"));

        tag = kdTag(0x06, 3650, 3672);
        // Block 66 is byte 264, the second record, which fails twice and answers on the third try.
        tag.failReads(66, 2);
        read(a, tag);
        assertEquals(a.getString(R.string.SUCCESS), ShadowToast.getTextOfLatestToast());
        // The same user's database gains two more rows (2 + 2 = 4), so reading the same records
        // again adds them again.
        assertEquals(4, stored(a, "kd_bbt_result_data_db_"));
    }

    /** An ST25DV part has no D0 configuration; the M24LR read after it still gets its own. */
    @Test
    public void eachChipGetsItsOwnConfiguration() throws InterruptedException {
        EvvaVikActivity a = Tags.start();
        // The tag has the same memory image but a different ID and third constructor value. 512
        // bytes is all 128 blocks of 4 bytes.
        TagMemory st25dv = new TagMemory(new byte[]{9, 8, 7, 6, 5, 4, 0x02, (byte) 0xE0}, 128, 0x24);
        System.arraycopy(kdTag(0x06, 3650).mem, 0, st25dv.mem, 0, 512);
        read(a, st25dv);
        assertEquals(1, stored(a, "kd_bbt_result_data_db_"));

        TagMemory m24lr = kdTag(0x06, 3650);
        read(a, m24lr);
        // The M24LR tag read after the ST25DV one still gets D0 configuration 8.
        assertEquals(8, m24lr.getD0Config());
    }
}
