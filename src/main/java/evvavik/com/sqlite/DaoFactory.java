package evvavik.com.sqlite;

import android.content.Context;

/** Hands out data-access objects for the hospital station's records. */
public class DaoFactory {
    private static final DaoFactory INSTANCE = new DaoFactory();

    public static DaoFactory getInstance() {
        return INSTANCE;
    }

    /** A fresh DAO; the caller closes it. */
    public DdcRecordDao getDdcRecordsDao(Context context) {
        return new DdcRecordDao(context);
    }
}
