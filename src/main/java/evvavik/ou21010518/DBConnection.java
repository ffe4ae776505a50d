package evvavik.ou21010518;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;

import evvavik.com.mainpage.ProductRef;

/**
 * One SQLite file per product and user (e.g. "result_data_db_0"), each with one resultdata table.
 * mydatetime is stored as "yyyy-MM-dd HH:mm" so text order is time order.
 */
public class DBConnection extends SQLiteOpenHelper {

    public DBConnection(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE resultdata (id INTEGER PRIMARY KEY AUTOINCREMENT, mydatetime TEXT,"
                + " year INTEGER, month INTEGER, day INTEGER, hour INTEGER, minute INTEGER, second INTEGER,"
                + " systonic INTEGER, diastonic INTEGER, heartrate INTEGER DEFAULT 0, ipd INTEGER DEFAULT 0,"
                + " temperature INTEGER DEFAULT 0, haveTemperature INTEGER DEFAULT 0, uid TEXT, cid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts a row into the current user's database dbName + ProductRef.userId; returns its id, -1 on failure. */
    public static int saveDb(Context context, ContentValues cv, String dbName) {
        DBConnection helper = new DBConnection(context, dbName + ProductRef.userId);
        try {
            return (int) helper.getWritableDatabase().insert("resultdata", null, cv);
        } finally {
            helper.close();
        }
    }

    /** Reformats a stored "yyyy-MM-dd HH:mm" value with pattern; an unreadable value is returned as is. */
    public static String getDateTimeFormat(String stored, String pattern) {
        try {
            return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(stored));
        } catch (Exception e) {
            return stored;
        }
    }
}
