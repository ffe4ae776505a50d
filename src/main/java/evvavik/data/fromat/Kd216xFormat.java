/*
 * Parses a buffer of 8-byte temperature records and writes each in-range reading that is not yet
 * stored to the resultdata table of an SQLite database. Each record becomes a Date and a pair of
 * integer values, tempC and tempF, where one is derived from the other with a 9/5 scale and a 3200
 * offset. The pair is then looked up by date-time and both values, and is inserted through
 * DBConnection.saveDb only when no match is found. The last record's values and date strings are
 * published to static fields of ProductRef. The second constructor differs only in adding a cid
 * column for two specific CID values.
 */
package evvavik.data.fromat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;

public class Kd216xFormat {
    private static final String TAG = Kd216xFormat.class.getSimpleName();
    /**
     * False until a constructor's record loop completes; it stays false when the buffer is
     * rejected or any exception escapes the loop.
     */
    private boolean isValided;
    public boolean isValided() {
        return isValided;
    }

    public void setValided(boolean isValided) {
        this.isValided = isValided;
    }


    /**
     * buf holds consecutive 8-byte records: year offset, month, day, hour, minute with bit 7
     * masked off, a flag byte, then two temperature bytes whose order isBigEndian selects.
     * Trailing bytes past the last whole record are ignored. With 2 to 7 bytes DataCount is 0, so
     * no record is read and the object is still marked valid.
     */
    public Kd216xFormat(byte[] buf, boolean isBigEndian) {
        Log.d(TAG, "Start");
        if (buf == null || buf.length < 2) {
            setValided(false);
            return;
        }
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        int DataCount = buf.length / 8;
        try {
            for (int i = 1; i <= DataCount; i++) {
                // Starts at the current time and only the fields set below are replaced, so
                // seconds and milliseconds keep today's values; the minute-level formats drop them
                // from every compared or stored string.
                Date mDate = new Date();
                int tempC = 0;
                int tempF = 0;
                mDate.setDate(1); // so the month set next does not roll over from today's day
                mDate.setYear((buf[(i * 8) - 8] & 0xff) + 100); // 2014 for 114
                mDate.setMonth((buf[(i * 8) - 7] & 0xff) - 1); // 11 for 10
                mDate.setDate(buf[(i * 8) - 6] & 0xff);
                mDate.setHours(buf[(i * 8) - 5] & 0xff);
                mDate.setMinutes(buf[(i * 8) - 4] & 0x7f); // bit 7: record without date
                if (isBigEndian) {
                    // Example: temperature bytes 0x0E, 0x42 give 0x0E*256+0x42 = 3650 when
                    // big-endian, and 0x42*256+0x0E = 16910 otherwise.
                    tempC = (buf[(i * 8) - 2] & 0xff) * 256 + (buf[(i * 8) - 1] & 0xff);
                } else {
                    tempC = (buf[(i * 8) - 1] & 0xff) * 256 + (buf[(i * 8) - 2] & 0xff);
                }
                // bits 5-6 of the flag byte select the conversion
                if (((buf[(i * 8) - 3] & 0xff) >> 5 & 0x03) != 0x00) {
                    // Here the raw value is treated as tempF less 3200 and converted back: raw
                    // 6570 gives tempF 9770 and tempC round(32850 / 9.0) = 3650.
                    tempF = tempC + 3200;
                    tempC = Math.round(tempC * 5 / 9.0F);
                } else {
                    // Here the raw value is tempC and tempF is derived from it: 3650 gives
                    // round(6570.0) + 3200 = 9770, the same pair as the other branch's example.
                    tempF = Math.round((float) tempC * 9 / 5) + 3200;
                }
                String dateStr = dateFormat.format(mDate);
                String timeStr = timeFormat.format(mDate);
                Log.d(TAG, "tempC: " + tempC );
                Log.d(TAG, "tempF: "  + tempF);
                Log.d(TAG, "dateStr: "+ dateStr);
                Log.d(TAG, "timeStr: "+ timeStr);
                // Set on every record, even records outside the range checked below.
                ProductRef.INFO = 1;
                // Only tempC from 3200 up to 4389 is looked up and stored; other records are
                // skipped here but can still become the published last result.
                if (tempC >= 3200 && tempC < 4390) {
                    boolean isSave;
                    try {
                        // The duplicate check opens the per-user database named
                        // KdRef.getDatabaseName() plus ProductRef.userId, and closes it before any
                        // insert.
                        DBConnection dbCreater = new DBConnection(EvvaVikActivity.activity, KdRef.getDatabaseName() + ProductRef.userId);
                        Log.d("KD-2161Curry", "dbCreater: " + KdRef.getDatabaseName() + ProductRef.userId);
                        SQLiteDatabase DB = dbCreater.getWritableDatabase();
                        String strWhere = "mydatetime=? and systonic=? and diastonic=?";
                        // Matches on the minute-level date-time string and both values; in this
                        // table the columns systonic and diastonic hold tempC and tempF. The
                        // ordering clause has no effect on the count.
                        Cursor cursor = DB.query("resultdata", null, strWhere, new String[]{dateTimeFormat.format(mDate), String.valueOf(tempC), String.valueOf(tempF)}, null, null, "mydatetime DESC , id DESC");
                        if (cursor.getCount() == 0) {
                            isSave = false;
                        } else {
                            isSave = true;
                        }
                        cursor.close();
                        DB.close();
                    } catch (Exception ex) {
                        Log.d(TAG, "Exception: "+ ex);
                        isSave = true;
                    }
                    Log.d(TAG, "isSave: "+ isSave);
                    Log.d(TAG, "----------------------------------------------");
                    if (!isSave) {
                        Log.d(TAG, "format: "+dateTimeFormat.format(mDate));
                        final ContentValues cv = new ContentValues();
                        cv.put("mydatetime", dateTimeFormat.format(mDate));
                        cv.put("systonic", tempC);
                        cv.put("diastonic", tempF);
                        // ipd is fixed at 1 and heartrate at 0 for every row written here.
                        cv.put("ipd", 1);
                        cv.put("heartrate", 0);
                        // RESULT_ID ends up holding the id returned for the last record inserted
                        // in this call, and keeps its earlier value if nothing is inserted.
                        ProductRef.RESULT_ID = DBConnection.saveDb(EvvaVikActivity.activity, cv, KdRef.getDatabaseName());
                    }
                }
                // The final record is published whether or not it was in range or newly stored.
                if (i == DataCount) {
                    ProductRef.Systolic = tempC;
                    ProductRef.Diastolic = tempF;
                    ProductRef.resultDate = dateStr;
                    ProductRef.resultTime = timeStr;
                }
            }
            setValided(true);
        } catch (Exception ex) {
            Log.d(TAG, "Exception all : "+ ex);
        }
    }

    /**
     * Decodes and stores records exactly as the two-argument constructor does; CID only changes
     * the inserted row.
     */
    public Kd216xFormat(byte[] buf, boolean isBigEndian, String CID) {
        Log.d(TAG, "Start");
        if (buf == null || buf.length < 2) {
            setValided(false);
            return;
        }
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        int DataCount = buf.length / 8;
        try {
            for (int i = 1; i <= DataCount; i++) {
                Date mDate = new Date();
                int tempC = 0;
                int tempF = 0;
                mDate.setDate(1); // so the month set next does not roll over from today's day
                mDate.setYear((buf[(i * 8) - 8] & 0xff) + 100); // 2014 for 114
                mDate.setMonth((buf[(i * 8) - 7] & 0xff) - 1); // 11 for 10
                mDate.setDate(buf[(i * 8) - 6] & 0xff);
                mDate.setHours(buf[(i * 8) - 5] & 0xff);
                mDate.setMinutes(buf[(i * 8) - 4] & 0x7f); // bit 7: record without date
                if (isBigEndian) {
                    tempC = (buf[(i * 8) - 2] & 0xff) * 256 + (buf[(i * 8) - 1] & 0xff);
                } else {
                    tempC = (buf[(i * 8) - 1] & 0xff) * 256 + (buf[(i * 8) - 2] & 0xff);
                }
                // bits 5-6 of the flag byte select the conversion
                if (((buf[(i * 8) - 3] & 0xff) >> 5 & 0x03) != 0x00) {
                    tempF = tempC + 3200;
                    tempC = Math.round(tempC * 5 / 9.0F);
                } else {
                    tempF = Math.round((float) tempC * 9 / 5) + 3200;
                }
                String dateStr = dateFormat.format(mDate);
                String timeStr = timeFormat.format(mDate);
                Log.d(TAG, "tempC: "+ tempC);
                Log.d(TAG, "tempF: "+ tempF);
                Log.d(TAG, "dateStr: "+ dateStr);
                Log.d(TAG, "timeStr: "+ timeStr);
                ProductRef.INFO = 1;
                if (tempC >= 3200 && tempC < 4390) {
                    boolean isSave;
                    try {
                        DBConnection dbCreater = new DBConnection(EvvaVikActivity.activity, KdRef.getDatabaseName() + ProductRef.userId);
                        Log.d("KD-2161Curry", "dbCreater: " + KdRef.getDatabaseName() + ProductRef.userId);
                        SQLiteDatabase DB = dbCreater.getWritableDatabase();
                        String strWhere = "mydatetime=? and systonic=? and diastonic=?";
                        Cursor cursor = DB.query("resultdata", null, strWhere, new String[]{dateTimeFormat.format(mDate), String.valueOf(tempC), String.valueOf(tempF)}, null, null, "mydatetime DESC , id DESC");
                        if (cursor.getCount() == 0) {
                            isSave = false;
                        } else {
                            isSave = true;
                        }
                        cursor.close();
                        DB.close();
                    } catch (Exception ex) {
                        Log.d(TAG, "Exception: "+ ex);
                        isSave = true;
                    }
                    Log.d(TAG, "isSave: "+ isSave);
                    Log.d(TAG, "----------------------------------------------");
                    if (!isSave) {
                        Log.d(TAG, "format: "+dateTimeFormat.format(mDate));
                        final ContentValues cv = new ContentValues();
                        cv.put("mydatetime", dateTimeFormat.format(mDate));
                        cv.put("systonic", tempC);
                        cv.put("diastonic", tempF);
                        cv.put("ipd", 1);
                        cv.put("heartrate", 0);
                        // Only the two listed CID values add a cid column; any other value inserts
                        // the row without it. A null CID throws NullPointerException here, which
                        // the outer handler catches, so that record and all later ones are not
                        // processed and the object stays invalid.
                        switch (CID) {
                            case "201800":
                            case "904200":
                                cv.put("cid", CID);
                        }
                        ProductRef.RESULT_ID = DBConnection.saveDb(EvvaVikActivity.activity, cv, KdRef.getDatabaseName());
                    }
                }
                if (i == DataCount) {
                    ProductRef.Systolic = tempC;
                    ProductRef.Diastolic = tempF;
                    ProductRef.resultDate = dateStr;
                    ProductRef.resultTime = timeStr;
                }
            }
            setValided(true);
        } catch (Exception ex) {
            Log.d(TAG, "Exception all : "+ ex);
        }
    }
}
