package evvavik.com.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evvavik.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.POP;
import standin.nfc.TagMemory;

/** Jobs 2 and 3: settings and the user's identity written to thermometer tags over NFC-V and ISO-DEP. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Tags.ShadowNfcV.class, Tags.TagIsoDep.class})
public class WriteTasksTest {
    // A seven-byte ISO-DEP ID whose first byte 0x6A is the chip that NFCAReadTaskTest accepts.
    private static final byte[] KD216X = {0x6A, 1, 2, 3, 4, 5, 6};

    private static EvvaVikActivity on(SCREEN_TYPE screen) {
        EvvaVikActivity a = Tags.start();
        ProductRef.select_type = PID.KD.ordinal();
        // One frame makes the activity take up the screen set in ProductRef.
        ProductRef.setScreenType(screen);
        Host.frame(a, null);
        return a;
    }

    @Test
    public void settingsGoToTheThermometer() throws InterruptedException {
        // the last thermometer read was not an advanced (ISO-DEP) model, so NFC-V tags are written
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "isadvanced_model", false);
        EvvaVikActivity a = on(SCREEN_TYPE.INIT_SETTING);
        // The year is written as two digits, so 2025 gives 25.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 2000;

        TagMemory nfcV = NFCVReadTaskTest.kdTag(0x06);
        Tags.deliver(a, nfcV, true);
        assertEquals("Successfully !!", ShadowToast.getTextOfLatestToast());
        // Block 0x15 starts at byte 84 (21 × 4).
        assertEquals(year, nfcV.mem[84]);                      // clock from block 0x15
        assertArrayEquals(new byte[]{0x1A, 0x5E}, Arrays.copyOfRange(nfcV.mem, 92, 94));  // fever alarm 99.5 °F
        assertEquals(0x88, nfcV.mem[100] & 0xFF);              // command block 0x19
        // Byte 106 is the third byte of block 26.
        assertEquals(0x30, nfcV.mem[106]);                     // KD

        // The ISO-DEP tag gets the same bytes even though the preference names a model that is not
        // advanced.
        TagMemory isoDep = new TagMemory(KD216X, 128, 0);
        Tags.deliver(a, isoDep, false);
        assertEquals("Successfully !!", ShadowToast.getTextOfLatestToast());
        assertEquals(year, isoDep.mem[84]);
        assertArrayEquals(new byte[]{0x1A, 0x5E}, Arrays.copyOfRange(isoDep.mem, 92, 94));
        assertEquals(0x88, isoDep.mem[100] & 0xFF);
    }

    @Test
    public void identityIsWrittenToTheThermometer() throws InterruptedException {
        // the basal thermometer's settings, their user row
        EvvaVikActivity a = Tags.start();
        // buttomRccts[1] is the second product icon, which opens the basal thermometer here.
        Host.touch(a, Evvavik.buttomRccts[1].centerX(), Evvavik.buttomRccts[1].centerY());
        Host.frame(a, null);
        a.findViewById(R.drawable.func_setting).performClick();
        Host.frame(a, null);
        a.getListView().performItemClick(null, 0, 0);
        Host.frame(a, null);
        assertEquals(SCREEN_TYPE.TOP_USERID.ordinal(), ProductRef.pre_screen_type);
        // errCode USERID_SETTING means the user-ID dialog is up, which is what fills the MyDialog
        // fields used below.
        assertEquals(POP.USERID_SETTING.ordinal(), ProductRef.errCode);
        MyDialog.uidEdit.setText("42");
        MyDialog.birthdayEdit.setText("Dec 5, 1987");
        MyDialog.firstNameEdit.setText("B");
        MyDialog.lastNameEdit.setText("o");
        // The expected 12 bytes come from the app's own encoder, with the first and last name
        // joined as Bo.
        byte[] record = NFCWriteUid.DataToEEPORM(1987, 12, 5, "42", "Bo");

        TagMemory nfcV = NFCVReadTaskTest.kdTag(0x06);
        // Byte 69 lies in block 17 (bytes 68 to 71), which the record shares, so the write has to
        // keep this byte outside the record.
        nfcV.put(69, 0x80);                                    // °F unit, in the record's last block
        Tags.deliver(a, nfcV, true);
        assertEquals("Successfully !!", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(record, Arrays.copyOfRange(nfcV.mem, 57, 69));
        assertEquals((byte) 0x80, nfcV.mem[69]);

        TagMemory isoDep = new TagMemory(KD216X, 128, 0);
        Tags.deliver(a, isoDep, false);
        assertEquals("Successfully !!", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(record, Arrays.copyOfRange(isoDep.mem, 57, 69));

        // 16 blocks are 64 bytes, but the record ends at byte 69, so the write fails and the
        // read-error toast is shown.
        TagMemory small = new TagMemory(KD216X, 16, 0);      // the record does not fit: the tag refuses it
        Tags.deliver(a, small, false);
        assertEquals("NFC read error!", ShadowToast.getTextOfLatestToast());
    }
}
