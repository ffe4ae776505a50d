/*
 * A national insurance card held in insurance_card, adding ROC id and name to Card's fields.
 * Because keyColumn is roc_id, Card.save updates the row of the same ROC id even when the card id
 * differs, and a new ROC id adds a row.
 */
package evvavik.com.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/** National health insurance card (hospital station V1 profile), known by its holder's ROC id. */
public class InsuranceCard extends Card {
    private String rocId;
    private String name;

    /**
     * Only findById uses this, letting load fill the blank card through read.
     */
    private InsuranceCard() {
    }

    public InsuranceCard(String cardId, String rocId, String name, String birthday) {
        this.cardId = cardId;
        this.rocId = rocId;
        this.name = name;
        this.birthday = birthday;
    }

    public static InsuranceCard findById(Context context, Long id) {
        return new InsuranceCard().load(context, id);
    }

    public String getRocId() {
        return rocId;
    }

    public String getName() {
        return name;
    }

    @Override
    String table() {
        return "insurance_card";
    }

    @Override
    String keyColumn() {
        // Cards are matched by holder, not by card number.
        return "roc_id";
    }

    @Override
    ContentValues values() {
        ContentValues cv = super.values();
        // roc_id must be set for save's lookup.
        cv.put("roc_id", rocId);
        cv.put("name", name);
        return cv;
    }

    @Override
    void read(Cursor c) {
        super.read(c);
        rocId = c.getString(c.getColumnIndex("roc_id"));
        name = c.getString(c.getColumnIndex("name"));
    }
}
