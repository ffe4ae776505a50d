/*
 * Robolectric tests that feed parsed device records to SaveResult.Data and check where and how
 * each one is stored. setUp fixes the user to 2 and sets the date and time patterns on
 * ProductRef's static fields, and every test depends on those values. Saved rows are read back in
 * three ways: from the per-user database through DBConnection, through the basal-temperature
 * history page's adapter, and for the hospital profile through DdcRecord. Invalid readings must
 * return -1 and leave the table empty.
 */
package evvavik.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import evvavik.com.mainpage.ProductRef;
import evvavik.com.sqlite.DdcRecord;
import evvavik.data.fromat.KdFormat;
import evvavik.data.fromat.KdFormatRFC;
import evvavik.data.fromat.Kp7800Format;
import evvavik.data.fromat.KpFromat;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;
import evvavik.ui.history.KdBbtHistory;

@RunWith(RobolectricTestRunner.class)
public class SaveResultTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // User 2 decides which database receives the saved rows: the blood-pressure test finds its
        // row in result_data_db_2 and none in result_data_db_0.
        ProductRef.userId = 2;
        // The history assertions compare formatted strings such as "2024-03-10" and "07:15", so
        // these patterns decide the expected text.
        ProductRef.DATE_FORMAT = "yyyy-MM-dd";
        ProductRef.TIME_FORMAT = "HH:mm";
    }

    /** Newest first, as the history pages and the upload task query. */
    private Cursor history(String dbName) {
        SQLiteDatabase db = new DBConnection(context, dbName).getReadableDatabase();
        // Sorting by mydatetime and then id, both descending, makes moveToFirst land on the newest
        // row; when two rows share a timestamp, the larger id comes first.
        return db.query("resultdata", null, null, null, null, null, "mydatetime DESC , id DESC");
    }

    @Test
    public void bloodPressureLandsInCurrentUsersDatabase() {
        byte[] rec = {2, 24, 3, 10, 8, (byte) (0x80 | 30), (byte) 128, 82, 70};
        // Data returns the inserted row's id, and the asserts below show it also publishes that id
        // in ProductRef.RESULT_ID.
        int id = new SaveResult(context).Data(new KpFromat(rec, 2));

        Cursor c = history("result_data_db_2");
        c.moveToFirst();
        assertEquals(id, c.getInt(c.getColumnIndex("id")));
        assertEquals(id, ProductRef.RESULT_ID);
        // mydatetime is stored as one string, and getDateTimeFormat reformats it with each
        // pattern; joining the two results with a space gives "2024-03-10 08:30".
        assertEquals("2024-03-10 08:30", DBConnection.getDateTimeFormat(c.getString(c.getColumnIndex("mydatetime")),
                ProductRef.DATE_FORMAT) + " " + DBConnection.getDateTimeFormat(c.getString(c.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT));
        assertEquals(128, c.getInt(c.getColumnIndex("systonic")));
        assertEquals(82, c.getInt(c.getColumnIndex("diastonic")));
        assertEquals(70, c.getInt(c.getColumnIndex("heartrate")));
        assertEquals(1, c.getInt(c.getColumnIndex("ipd")));
        c.close();
        // An empty table in user 0's database proves the row went only to the current user's file.
        assertEquals(0, history("result_data_db_0").getCount());
    }

    @Test
    public void basalTemperatureShowsInTheHistoryPageInHundredths() {
        // The mode is a static that must be set before saving; the history page then reads the
        // record under the BASAL mode.
        KdRef.SelectMode = KdRef.MODE.BASAL.ordinal();
        byte[] rec = {2, 24, 3, 10, 7, 15, 1, 0x44, 0x0E}; // 36.52 °C
        new SaveResult(context).Data(new KdFormat(rec, true));

        ListActivity page = Robolectric.buildActivity(ListActivity.class).setup().get();
        // initData fills the static ProductRef.resultDataAdpter, so the rows are checked there and
        // not through the page's own list.
        new KdBbtHistory(page).initData();
        assertEquals(1, ProductRef.resultDataAdpter.getCount());
        DataBank row = (DataBank) ProductRef.resultDataAdpter.getItem(0);
        // Temperatures are kept as integer hundredths: 36.52 °C becomes 3652.
        assertEquals(3652, row.getSystonic());
        assertEquals(9774, row.getDiastonic());
        assertEquals("2024-03-10", row.getDate());
        assertEquals("07:15", row.getTime());
    }

    @Test
    public void invalidReadingsAreNotStored() {
        byte[] erased = {2, 24, 3, 10, 8, 30, (byte) 128, (byte) 0xFF, (byte) 0xFF};
        // -1 is Data's failure result, both for a record whose reading bytes are 0xFF and for a
        // KdFormatRFC built without data.
        assertEquals(-1, new SaveResult(context).Data(new KpFromat(erased, 2)));
        assertEquals(-1, new SaveResult(context).Data(new KdFormatRFC()));
        assertEquals(0, history("result_data_db_2").getCount());
        // A null timestamp gives null instead of an exception.
        assertNull(DBConnection.getDateTimeFormat(null, "HH:mm"));
    }

    @Test
    public void hospitalProfileBecomesDdcRecordOfItsCard() {
        Kp7800Format p = new Kp7800Format();
        // Each setter takes a buffer whose first byte precedes the field, plus a length; the
        // asserts below fix the values that must come out of these buffers.
        p.setRocId(new byte[]{2, 'A', '1', 0x23, 0x45, 0x67, (byte) 0x89, 0, 0}, 8);
        p.setCardId(new byte[]{2, '0', '0', '0', '0', '1', '2', '3', '4', '5', '6', '7', '8'}, 12);
        p.setName(new byte[]{2, 'W', 'a', 'n', 'g', 0, 0, 0, 0}, 8);
        p.setBirthday(new byte[]{2, '1', '9', '8', '0', '0', '1', '0', '2'}, 8);
        p.setMeasureday(new byte[]{2, 24, 3, 10, 0x08}, 4);
        p.setKpData(new byte[]{2, 9, 15, 120, 80, 72, 0, 0, 0}, 8);
        p.setDccSn("0A1B2C3D");

        // For this format, Data returns the saved DdcRecord itself rather than an int id.
        DdcRecord saved = new SaveResult(context).Data(p);
        List<DdcRecord> all = DdcRecord.findAll(context);
        assertEquals(1, all.size());
        DdcRecord r = all.get(0);
        assertEquals(saved.getId(), r.getId());
        assertEquals("A123456789", r.getUniqueKey(context));
        assertEquals("Wang", r.getName(context));
        assertEquals(Integer.valueOf(120), r.getSysP());
        assertEquals("0A1B2C3D", r.getDccSn());
        assertNull(r.getMeasuredAtTmm());

        // After delete, findAll comes back empty, so the row removed is the only one the test
        // created.
        r.delete(context);
        assertEquals(0, DdcRecord.findAll(context).size());
    }
}
