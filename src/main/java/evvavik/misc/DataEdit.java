package evvavik.misc;

import android.content.ContentValues;
import android.content.Context;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.kw.KwRef;
import evvavik.ou21010518.DBConnection;

/** Changes a stored record of the current user. */
public class DataEdit {
    private final Context context;

    public DataEdit(Context context) {
        this.context = context;
    }

    /** Sets the flag bits (ipd: e-mail, SMS, menses, sex, ...) of record resultId of product selectType. */
    public void changeTo(int selectType, long resultId, int info) {
        ContentValues cv = new ContentValues();
        cv.put("ipd", info);
        update(selectType, resultId, cv);
    }

    /**
     * Makes photo uid (a file of the photo folder) with its saliva circle (a ShowSaliva.CIRCLE
     * ordinal) the photo of record resultId, and sets its flag bits (0x01 marks the photo).
     */
    public void changePhoto(int selectType, long resultId, int info, String uid, int circle) {
        ContentValues cv = new ContentValues();
        cv.put("ipd", info);
        cv.put("uid", uid);
        cv.put("heartrate", circle);
        update(selectType, resultId, cv);
    }

    private void update(int selectType, long resultId, ContentValues cv) {
        PID pid = PID.values()[selectType];
        // a watch result is stored with the watch's current product
        if (pid == PID.OUWATCH) pid = KwRef.getCurPid();
        DBConnection helper = new DBConnection(context, SaveResult.dbName(pid) + ProductRef.userId);
        try {
            helper.getWritableDatabase().update("resultdata", cv, "id=?", new String[]{String.valueOf(resultId)});
        } finally {
            helper.close();
        }
    }
}
