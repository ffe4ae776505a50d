package evvavik.com.nfc;

import static org.junit.Assert.assertEquals;

import android.app.ListActivity;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.pub.DataBank;
import evvavik.ui.history.KdBbtHistory;
import standin.nfc.TagMemory;

/** A KD-216x read over ISO-DEP into the BBT history; a tag of another chip is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Tags.TagIsoDep.class})
public class NFCAReadTaskTest {
    /** A KD-216x memory: model name, two records (sequential dump) at byte 256, big-endian. */
    private static TagMemory kd216x(int chip) {
        // The chip argument changes only the first of the seven ID bytes, so the refused tag
        // differs from the accepted one only there and in its model name.
        TagMemory t = new TagMemory(new byte[]{(byte) chip, 1, 2, 3, 4, 5, 6}, 128, 0);
        t.put(47, 'K', 'D', '-', '2', '1', '6', '0');
        t.put(108, 2, 0);
        t.put(128, 0x12, 0, 0, 0, 1, 0x10, 0x00, 0x01);
        // Each record is 8 bytes and starts with year, month and day, so 24, 12, 6 comes back as
        // 2024-12-06. Its last two bytes hold the temperature big-endian: 0x0E42 = 3650 here and
        // 0x0E4C = 3660 below.
        t.put(256, 24, 12, 5, 6, 40, 0, 0x0E, 0x42);          // 36.50 °C
        t.put(264, 24, 12, 6, 6, 45, 0, 0x0E, 0x4C);          // 36.60 °C
        return t;
    }

    @After
    public void plainMode() {
        // SelectMode is static and the first test sets it to BASAL, so it is put back to ORAL for
        // the tests that follow.
        KdRef.SelectMode = KdRef.MODE.ORAL.ordinal();
    }

    @Test
    public void kd216xRecordsAreListedInTheBbtHistory() throws InterruptedException {
        EvvaVikActivity a = Tags.start();
        Tags.deliver(a, kd216x(0x6A), false);
        assertEquals(a.getString(R.string.SUCCESS), ShadowToast.getTextOfLatestToast());

        KdRef.SelectMode = KdRef.MODE.BASAL.ordinal();
        // A plain ListActivity is enough to host KdBbtHistory; initData fills
        // ProductRef.resultDataAdpter from the saved rows.
        new KdBbtHistory(Robolectric.buildActivity(ListActivity.class).setup().get()).initData();
        assertEquals(2, ProductRef.resultDataAdpter.getCount());
        // Item 0 is the 6 December record with 3660, which shows that the list puts the later
        // record first.
        DataBank newest = (DataBank) ProductRef.resultDataAdpter.getItem(0);
        assertEquals(3660, newest.getSystonic());
        assertEquals("2024-12-06", newest.getDate());
    }

    @Test
    public void aTagOfAnotherChipIsRefused() throws InterruptedException {
        EvvaVikActivity a = Tags.start();
        TagMemory other = kd216x(0x04);
        other.put(47, 'X', 'Y', '-', '0', '0', '0', '0');
        Tags.deliver(a, other, false);
        assertEquals(" Retry again !!", ShadowToast.getTextOfLatestToast());
    }
}
