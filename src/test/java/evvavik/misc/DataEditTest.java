/*
 * Checks database and user helpers with the application context. It covers DataEdit writing a
 * value into a stored KD record, looking up a lock serial, rejecting a bad ID number when a user
 * is saved, counting age from the birth date, and rebuilding a manual user from its tag bytes.
 */
package evvavik.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.DBConnection4Lock;
import evvavik.pub.User;

@RunWith(RobolectricTestRunner.class)
public class DataEditTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resultFlagsAreWrittenToTheOpenedRecord() {
        ProductRef.userId = 1;
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", "2024-03-10 07:15");
        cv.put("systonic", 3652);
        // saveDb returns the new row's id, which picks the record below.
        int id = DBConnection.saveDb(context, cv, KdRef.getDatabaseName());

        // changeTo takes the product ordinal, the row id and the value the test then expects in
        // the ipd column.
        new DataEdit(context).changeTo(PID.KD.ordinal(), id, 0x18);

        // The record is read from the KD database name with 1 appended, matching userId 1 set at
        // the start.
        Cursor c = new DBConnection(context, KdRef.getDatabaseName() + 1).getReadableDatabase()
                .query("resultdata", null, "id=?", new String[]{"" + id}, null, null, null);
        c.moveToFirst();
        assertEquals(0x18, c.getInt(c.getColumnIndex("ipd")));
        c.close();
    }

    @Test
    public void unknownLockSerialIsNotFound() {
        ContentValues serial = new ContentValues();
        serial.put("ksySN", "00A1B2");
        // The serial is found only after a row holding it is inserted into resultdata under the
        // same database key.
        assertFalse(DBConnection4Lock.queryDb(context, serial, "result_data_db_key"));
        new DBConnection4Lock(context, "result_data_db_key").getWritableDatabase().insert("resultdata", null, serial);
        assertTrue(DBConnection4Lock.queryDb(context, serial, "result_data_db_key"));
    }

    @Test
    public void userWithWrongIdNumberIsNotSaved() {
        User user = new User();
        user.setPosition(0);
        user.setType(User.TYPE_ROCID);
        user.setUid("A123456788");
        // The two IDs differ only in the last digit, and the first is refused under TYPE_ROCID.
        assertFalse(user.save(context));
        user.setUid("A123456789");
        assertTrue(user.save(context));
        // The user was saved at position 0, and load reads it back from there.
        assertEquals("A123456789", User.load(context, 0).getUid());
    }

    @Test
    public void ageCountsTheBirthdayItself() {
        // born on today's date in a leap year, so the day of the year differs after February
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR) - 20;
        while (!new GregorianCalendar().isLeapYear(year)) year--;
        User user = new User();
        user.setYearOfBirth("" + year);
        user.setMonthOfBirth("" + (now.get(Calendar.MONTH) + 1));
        user.setDayOfBirth("" + now.get(Calendar.DAY_OF_MONTH));
        // The birthday falls on today, so it counts as reached and the age is the plain year
        // difference.
        assertEquals(now.get(Calendar.YEAR) - year, user.getAge());
    }

    @Test
    public void manualUserReadBackFromItsTagBytes() {
        User user = new User();
        user.setType(User.TYPE_MANUAL);
        user.setUid("42");
        user.setLastName("Bo");
        user.setYearOfBirth("1987");
        user.setMonthOfBirth("12");
        user.setDayOfBirth("5");
        User back = User.load(user.getUidBytes());
        // The uid comes back padded to four digits (42 becomes 0042), and the birthday is
        // zero-padded as 1987-12-05.
        assertEquals("0042", back.getUid());
        assertEquals("1987-12-05", back.getBirthday());
        assertEquals("Bo", back.getLastName());
    }
}
