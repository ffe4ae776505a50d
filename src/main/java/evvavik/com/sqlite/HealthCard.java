/*
 * A health card held in the health_card table, adding name parts, country, sn, gender and height
 * to Card's card id and birthday. Card.save takes the row from values() and looks it up by the
 * card_id key, so two saves with the same card id share one row. findById goes through Card.load,
 * which calls read to fill a blank instance.
 */
package evvavik.com.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import evvavik.misc.FullName;

/** Health card made by the station (V2 profile), known by its card id. */
public class HealthCard extends Card {
    private String firstName, lastName, country, sn;
    /** 1 male, 2 female, 0 unknown. */
    private int gender;
    /** Centimetres, 0 unknown. */
    private int height;

    /**
     * Used only by findById, which hands this blank card to load for read to fill.
     */
    private HealthCard() {
    }

    /**
     * No id is set here; the first save fills it from the inserted or matching row.
     */
    public HealthCard(String cardId, String firstName, String lastName, String country, String sn,
                      String birthday, int gender, int height) {
        this.cardId = cardId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.country = country;
        this.sn = sn;
        this.birthday = birthday;
        this.gender = gender;
        this.height = height;
    }

    public static HealthCard findById(Context context, Long id) {
        return new HealthCard().load(context, id);
    }

    public String getFullName() {
        // The full name comes from FullName, built from the first name, last name and country.
        return new FullName(firstName, lastName, country).getmFullName();
    }

    public String getSn() {
        return sn;
    }

    public int getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }

    @Override
    String table() {
        return "health_card";
    }

    @Override
    String keyColumn() {
        return "card_id";
    }

    @Override
    ContentValues values() {
        // super.values adds card_id and birthday; every column name must match health_card in
        // DdcRecordDao.onCreate.
        ContentValues cv = super.values();
        cv.put("first_name", firstName);
        cv.put("last_name", lastName);
        cv.put("country", country);
        cv.put("sn", sn);
        cv.put("gender", gender);
        cv.put("height", height);
        return cv;
    }

    @Override
    void read(Cursor c) {
        // super.read fills id, card_id and birthday before the fields of this class.
        super.read(c);
        firstName = c.getString(c.getColumnIndex("first_name"));
        lastName = c.getString(c.getColumnIndex("last_name"));
        country = c.getString(c.getColumnIndex("country"));
        sn = c.getString(c.getColumnIndex("sn"));
        gender = c.getInt(c.getColumnIndex("gender"));
        height = c.getInt(c.getColumnIndex("height"));
    }
}
