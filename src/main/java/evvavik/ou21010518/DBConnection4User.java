package evvavik.ou21010518;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Hospital mode list of patients still to be stamped onto a tag: resultdata(id, username), the
 * username being the patient's ROC id.
 */
public class DBConnection4User extends SQLiteOpenHelper {

    public DBConnection4User(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE resultdata (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
