/*
 * Reads an M24LR64E-R watch hub over NFC-V and checks that each product's record lands in that
 * product's own database. It also checks that in hospital mode the selected user's ID is written
 * onto the tag. Both tests reuse NFCVReadTaskTest.read and stored.
 */
package evvavik.com.nfc;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection4User;
import evvavik.pub.DataBank;
import standin.nfc.TagMemory;

/** Job 4: a watch hub's records of each product; the hospital station's ROC-id write. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Tags.ShadowNfcV.class})
public class OuWatchTest {
    /** An M24LR64E-R watch hub (2048 blocks, 2-byte addresses): memory from block 64, sections 500 blocks apart. */
    private static TagMemory watch() {
        // The memory has 2048 blocks of 4 bytes. The descriptor starts at byte 128, and the three
        // products' record counts sit at bytes 108, 120 and 124.
        TagMemory t = new TagMemory(new byte[]{1, 2, 3, 4, 5, 6, 0x02, (byte) 0xE0}, 2048, 0x5E);
        t.put(128, 0x80, 0, 250, 0, 1, 0x06, 0x00, 0x01, 1);
        t.put(108, 1, 1);                                     // KP
        t.put(120, 1, 1);                                     // KD
        t.put(124, 1, 1);                                     // KG
        // Block 64 starts at byte 256 and holds a KP record with 128, 82 and pulse 70.
        t.put(4 * 64, 24, 12, 5, 8, 30, 128, 82, 70);         // 128/82 mmHg, pulse 70
        // 4 * 565 + 2 = 2262 is the second half of block 565, where the KD temperature sits
        // little-endian: 0x0E42 = 3650.
        t.put(4 * 565 + 2, 0x42, 0x0E);                       // 36.50 °C, second half of the block
        t.put(4 * 1564, 24, 12, 5, 9, 0, 1, 110, 0);          // 110 mg/dL before a meal
        return t;
    }

    @Test
    public void watchRecordsOfEachProductAreSaved() throws InterruptedException {
        EvvaVikActivity a = Tags.start();
        NFCVReadTaskTest.read(a, watch());
        assertEquals(1, NFCVReadTaskTest.stored(a, "result_data_db_"));
        // KdRef.getDatabaseName() gives the KD database name for the current mode.
        assertEquals(1, NFCVReadTaskTest.stored(a, KdRef.getDatabaseName()));
        assertEquals(1, NFCVReadTaskTest.stored(a, "kg_result_data_db_"));
        // The KP record's values end up in ProductRef, and KP becomes the selected product.
        assertEquals(128, ProductRef.Systolic);
        assertEquals(70, ProductRef.Pulse);
        assertEquals(PID.KP.ordinal(), ProductRef.select_type); // shown on KP's result
    }

    @Test
    public void hospitalStampsThePatientsRocIdOnTheTag() throws InterruptedException {
        EvvaVikActivity a = Tags.start();
        DBConnection4User users = new DBConnection4User(a, "userinfo");
        SQLiteDatabase db = users.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("username", "A123456789");
        // insert returns the new row ID, which the adapter's DataBank carries as its first number.
        int id = (int) db.insert("resultdata", null, cv);
        ProductRef.resultDataAdpter = new ArrayAdapter<DataBank>(a, 0, Collections.singletonList(
                new DataBank(new String[]{"", ""}, new int[]{id, 0, 0, 0, 0}, "A123456789")));
        // On the user-ID screen in hospital mode, the read writes the selected user's ID onto the
        // tag.
        ProductRef.screen_type = SCREEN_TYPE.USERID.ordinal();
        ProductRef.hospitalMode = true;
        try {
            TagMemory tag = watch();
            NFCVReadTaskTest.read(a, tag);
            // Bytes 40 to 49 (blocks 10 to 12) hold the ten ASCII characters of the ID.
            assertEquals("A123456789", new String(Arrays.copyOfRange(tag.mem, 40, 50), StandardCharsets.US_ASCII));
            // After the ID is stamped, the user row is gone from userinfo.
            assertEquals(0, db.query("resultdata", null, null, null, null, null, null).getCount());
        } finally {
            // hospitalMode is static, so it is reset and the helper closed even when an assertion
            // fails.
            ProductRef.hospitalMode = false;
            users.close();
        }
    }
}
