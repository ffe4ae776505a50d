package evvavik.com.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/** A patient card whose holder the hospital station's records belong to, kept in the station database. */
public abstract class Card {
    protected Long id;
    protected String cardId;
    protected String birthday;

    public String getCardId() {
        return cardId;
    }

    /** "yyyy-MM-dd". */
    public String getBirthday() {
        return birthday;
    }

    abstract String table();

    /** The column that tells one card from another. */
    abstract String keyColumn();

    ContentValues values() {
        ContentValues cv = new ContentValues();
        cv.put("card_id", cardId);
        cv.put("birthday", birthday);
        return cv;
    }

    void read(Cursor c) {
        id = c.getLong(c.getColumnIndex("id"));
        cardId = c.getString(c.getColumnIndex("card_id"));
        birthday = c.getString(c.getColumnIndex("birthday"));
    }

    /** Stores this card, updating the row of the card with the same key if there is one; returns the row id. */
    public Long save(Context context) {
        DdcRecordDao dao = DaoFactory.getInstance().getDdcRecordsDao(context);
        try {
            ContentValues cv = values();
            Cursor c = dao.getReadableDatabase().query(table(), new String[]{"id"}, keyColumn() + "=?",
                    new String[]{cv.getAsString(keyColumn())}, null, null, null);
            id = c.moveToFirst() ? c.getLong(0) : null;
            c.close();
            if (id == null) {
                id = dao.getWritableDatabase().insertOrThrow(table(), null, cv);
            } else {
                dao.getWritableDatabase().update(table(), cv, "id=?", new String[]{String.valueOf(id)});
            }
            return id;
        } finally {
            dao.close();
        }
    }

    /** Fills this card from row id; null when there is no such row. */
    <T extends Card> T load(Context context, Long id) {
        DdcRecordDao dao = DaoFactory.getInstance().getDdcRecordsDao(context);
        try {
            Cursor c = dao.getReadableDatabase().query(table(), null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
            boolean found = c.moveToFirst();
            if (found) read(c);
            c.close();
            return found ? (T) this : null;
        } finally {
            dao.close();
        }
    }
}
