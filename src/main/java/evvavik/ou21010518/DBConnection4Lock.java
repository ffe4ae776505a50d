/*
 * Keeps lock serial numbers in a SQLite table and tells whether a set of column values is already
 * stored; queryDb opens its own helper for each call and closes it when done.
 */
package evvavik.ou21010518;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Serial numbers of the NFC locks this phone knows: resultdata(id, ksySN). */
public class DBConnection4Lock extends SQLiteOpenHelper {

    public DBConnection4Lock(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE resultdata (id INTEGER PRIMARY KEY AUTOINCREMENT, ksySN TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** True when database dbName holds a row whose columns equal all of values. */
    public static boolean queryDb(Context context, ContentValues values, String dbName) {
        StringBuilder where = new StringBuilder();
        String[] args = new String[values.size()];
        int i = 0;
        // Each key becomes "key=?" joined by AND, with its value bound in order; {ksySN: "A1"}
        // gives "ksySN=?" with args ["A1"]. Empty values leave no WHERE clause, so any stored row
        // counts as found.
        for (String key : values.keySet()) {
            where.append(i == 0 ? "" : " AND ").append(key).append("=?");
            args[i++] = values.getAsString(key);
        }
        DBConnection4Lock helper = new DBConnection4Lock(context, dbName);
        // The cursor is closed before returning, and finally closes the helper even when the query
        // throws.
        try {
            Cursor cursor = helper.getReadableDatabase().query("resultdata", null, where.toString(), args, null, null, null);
            boolean found = cursor.getCount() > 0;
            cursor.close();
            return found;
        } finally {
            helper.close();
        }
    }
}
