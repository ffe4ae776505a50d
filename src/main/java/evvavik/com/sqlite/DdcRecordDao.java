/*
 * Opens the station's SQLite database and maps DdcRecord objects to rows of ddc_record and back.
 * onCreate builds all three tables on first open, and the Card subclasses reach insurance_card and
 * health_card through this same helper, which they get from DaoFactory. save flattens a record
 * into ContentValues, inserting or updating by id. find reads rows back in id order, and the lng,
 * integer, real and date helpers turn SQL NULL into Java null so that a missing reading survives
 * the round trip.
 */
package evvavik.com.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The hospital station database: its records (ddc_record) and the cards they belong to
 * (insurance_card, health_card). Times are stored as epoch milliseconds.
 */
public class DdcRecordDao extends SQLiteOpenHelper {

    /**
     * Database version 1; raising it would call onUpgrade, which does nothing, so existing tables
     * would keep their old columns.
     */
    DdcRecordDao(Context context) {
        super(context, "ddc_record.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Here card_id is an INTEGER, unlike the TEXT card_id of the two card tables, and find
        // reads it back with lng; ipd is a boolean kept as an integer.
        db.execSQL("CREATE TABLE ddc_record (id INTEGER PRIMARY KEY AUTOINCREMENT, card_id INTEGER, card_type INTEGER,"
                + " dcc_sn TEXT, measured_at INTEGER, measured_at_bpm INTEGER, sys_p INTEGER, dia_p INTEGER, pulse INTEGER,"
                + " ipd INTEGER, measured_at_tmm INTEGER, temp REAL, measured_at_bmi INTEGER, weight REAL,"
                + " measured_at_glu INTEGER, glucose INTEGER, acpc INTEGER)");
        db.execSQL("CREATE TABLE insurance_card (id INTEGER PRIMARY KEY AUTOINCREMENT, card_id TEXT, birthday TEXT,"
                + " roc_id TEXT, name TEXT)");
        db.execSQL("CREATE TABLE health_card (id INTEGER PRIMARY KEY AUTOINCREMENT, card_id TEXT, birthday TEXT,"
                + " first_name TEXT, last_name TEXT, country TEXT, sn TEXT, gender INTEGER, height INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts a record without id (returning a copy that has it) or updates the one with its id. */
    public DdcRecord save(DdcRecord r) {
        // A null getter or null date is put as SQL NULL, and find turns it back into null, so
        // fields left unset stay unset.
        ContentValues cv = new ContentValues();
        cv.put("card_id", r.getCardId());
        cv.put("card_type", r.getCardType());
        cv.put("dcc_sn", r.getDccSn());
        cv.put("measured_at", time(r.getMeasuredAt()));
        cv.put("measured_at_bpm", time(r.getMeasuredAtBpm()));
        cv.put("sys_p", r.getSysP());
        cv.put("dia_p", r.getDiaP());
        cv.put("pulse", r.getPulse());
        // ContentValues stores a Boolean as 1 or 0, which find turns back into true or false.
        cv.put("ipd", r.getIpd());
        cv.put("measured_at_tmm", time(r.getMeasuredAtTmm()));
        cv.put("temp", r.getTemp());
        cv.put("measured_at_bmi", time(r.getMeasuredAtBmi()));
        cv.put("weight", r.getWeight());
        cv.put("measured_at_glu", time(r.getMeasuredAtGlu()));
        cv.put("glucose", r.getGlucose());
        cv.put("acpc", r.getAcpc());
        SQLiteDatabase db = getWritableDatabase();
        if (r.getId() == null) {
            // insertOrThrow throws on failure instead of returning -1; the result is a new record
            // built from the new row id and r, while r keeps its null id.
            return new DdcRecord(db.insertOrThrow("ddc_record", null, cv), r);
        }
        // When no row has this id, update changes nothing and r is still returned as it is.
        db.update("ddc_record", cv, "id=?", new String[]{String.valueOf(r.getId())});
        return r;
    }

    public void delete(DdcRecord r) {
        getWritableDatabase().delete("ddc_record", "id=?", new String[]{String.valueOf(r.getId())});
    }

    /** Oldest first. */
    public List<DdcRecord> findAll() {
        return find(null, null);
    }

    public DdcRecord findById(Long id) {
        List<DdcRecord> list = find("id=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    private List<DdcRecord> find(String where, String[] args) {
        List<DdcRecord> list = new ArrayList<DdcRecord>();
        // Ordering by id gives insertion order, since AUTOINCREMENT ids only grow.
        Cursor c = getReadableDatabase().query("ddc_record", null, where, args, null, null, "id");
        while (c.moveToNext()) {
            list.add(new DdcRecord(c.getLong(c.getColumnIndex("id")),
                    lng(c, "card_id"), integer(c, "card_type"), c.getString(c.getColumnIndex("dcc_sn")), date(c, "measured_at"),
                    date(c, "measured_at_bpm"), integer(c, "sys_p"), integer(c, "dia_p"), integer(c, "pulse"),
                    integer(c, "ipd") == null ? null : integer(c, "ipd") != 0,
                    date(c, "measured_at_tmm"), real(c, "temp"),
                    date(c, "measured_at_bmi"), real(c, "weight"),
                    date(c, "measured_at_glu"), integer(c, "glucose"), integer(c, "acpc")));
        }
        c.close();
        return list;
    }

    /**
     * For example, a Date of 1.5 s after the epoch is stored as 1500.
     */
    private static Long time(Date d) {
        return d == null ? null : d.getTime();
    }

    private static Long lng(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return c.isNull(i) ? null : c.getLong(i);
    }

    private static Integer integer(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return c.isNull(i) ? null : c.getInt(i);
    }

    private static Float real(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return c.isNull(i) ? null : c.getFloat(i);
    }

    /**
     * Reads the column as epoch milliseconds through lng, so a NULL column gives a null Date
     * rather than the epoch.
     */
    private static Date date(Cursor c, String column) {
        Long t = lng(c, column);
        return t == null ? null : new Date(t);
    }
}
