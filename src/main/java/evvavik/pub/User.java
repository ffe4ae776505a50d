/*
 * Keeps one user profile per numbered slot in a SharedPreferences file named "User" plus the slot
 * position, and converts profiles to and from a 12-byte uid form. load(context, position) always
 * runs onUpgrade first, which moves legacy per-slot values from SharedPrefsUtil into the file and
 * rewrites height as a float, and only then reads the fields. save checks the fields for the
 * user's type and mode before writing, then grows the user count kept in SharedPrefsUtil. The uid
 * lookups walk slots 0 up to the user count, loading each one, and compare by name, uid string or
 * uid bytes depending on type.
 */
package evvavik.pub;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.evvavik.dev.R;
import com.evvavik.uid.UidOfHealthCard;
import com.evvavik.uid.UidOfManual;
import com.evvavik.uid.UidOfMomiSure;
import com.evvavik.uid.UidOfRocId;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Objects;

import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.HealthCardFormat;
import evvavik.misc.FullName;
import evvavik.misc.RocID;
import evvavik.misc.SetAge;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Store user information, and kept in shared preferences
 */
public class User {
    private static final String TAG = User.class.getSimpleName();

    /**
     * The slot position is appended to this name, so position 2 reads and writes the file "User2".
     */
    private static final String SHARED_PREF_NAME = "User";
    /**
     * save writes this version and so does the end of onUpgrade; onUpgrade returns at once for any
     * file already at this version or higher.
     */
    private static final int SHARED_PREF_VERSION = 2;
    private static final String KEY_VERSION = "version";
    private static final String KEY_USER_TYPE = "userType";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_FIRST_NAME = "firstName";
    private static final String KEY_LAST_NAME = "lastName";
    private static final String KEY_UID = "uid";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_BODY_HEIGHT = "bodyHeight";

    //MODE is use decide which information required
    public static final int MODE_DIALOG = 1;
    /**
     * save only tests for mode == MODE_DIALOG, so this value or any other value skips the name,
     * gender and height checks that apply only in dialog mode.
     */
    public static final int MODE_READBACK = 2;

    //user id types
    public static final int TYPE_ROCID = 1;
    /**
     * In load(byte[]) the same codes are read from the high four bits of the first uid byte, and
     * only 1, 3 and 4 are parsed there.
     */
    public static final int TYPE_MANUAL = 4;
    public static final int TYPE_MOMISURE = 6;
    public static final int TYPE_HEALTH_CARD = 3;
    public static final int TYPE_BACKUP = 5;
    public static final int TYPE_RESERVE = 2;

    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    /**
     * -1 means the user has no slot yet, and save refuses to write while it is -1.
     */
    private int mPosition = -1;
    private int mType = -1;
    private String mCountry;
    private String mFirstName;
    private String mLastName;
    private String mUid;
    /**
     * Each part is null or a zero-padded digit string produced by its setter; getBirthday needs
     * all three.
     */
    private String mYearOfBirth, mMonthOfBirth, mDayOfBirth;
    /**
     * Reads as 0 when nothing is stored; health card users saved in dialog mode must be
     * GENDER_MALE or GENDER_FEMALE.
     */
    private int mGender;
    /**
     * -1 stands for unknown height; the health card check in save and the default in load both use
     * exactly -1.
     */
    private float mHeight = -1;

    public User() {

    }

    //migrate data from older shared prefs
    //must be first running, to check version and upgrade the data
    public static void onUpgrade(Context context, int position) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME + position, Context.MODE_PRIVATE);
        int version = preferences.getInt(KEY_VERSION, 0);
        if (version >= SHARED_PREF_VERSION) {
            return;
        }
        switch (version)
        {
            // Only versions below zero reach this branch; they get the current version stamped
            // with no migration and no height conversion.
            default:
                preferences.edit().putInt(KEY_VERSION, SHARED_PREF_VERSION).apply();
                return;
            // Version 1 files already have the new keys, so only the height conversion below runs
            // for them.
            case 1:
                break;
            case 0:
                // Copies the legacy values for this slot into the new file; the single legacy name
                // becomes the first name and the last name is cleared.
                SharedPreferences.Editor editor = preferences.edit();
                // The country is taken only for the legacy TYPE_HEALTH_CARD with a uid longer
                // than three characters. It is the uid's first three characters.
                if(TYPE_HEALTH_CARD == SharedPrefsUtil.getValue(context, SharedPrefsUtil.USER_TYPE + position, TYPE_MANUAL))
                {
                    if(SharedPrefsUtil.getValue(context, SharedPrefsUtil.UID + position, null) !=null && SharedPrefsUtil.getValue(context, SharedPrefsUtil.UID + position, null).length()>3)
                    {
                        editor.putString(KEY_COUNTRY, SharedPrefsUtil.getValue(context, SharedPrefsUtil.UID + position, null).substring(0,3));
                    }
                }

                editor.putInt(KEY_USER_TYPE, SharedPrefsUtil.getValue(context, SharedPrefsUtil.USER_TYPE + position, TYPE_MANUAL));
                editor.putString(KEY_FIRST_NAME, SharedPrefsUtil.getValue(context, SharedPrefsUtil.USERNAME + position, null));
                editor.putString(KEY_LAST_NAME, null);
                editor.putString(KEY_UID, SharedPrefsUtil.getValue(context, SharedPrefsUtil.UID + position, null));
                editor.putString(KEY_BIRTHDAY, SharedPrefsUtil.getValue(context, SharedPrefsUtil.DOB + position, null));
                // The legacy sex value is shifted up by one, so 0 becomes 1 (GENDER_MALE), 1
                // becomes 2 (GENDER_FEMALE) and a missing value (-1) becomes 0.
                editor.putInt(KEY_GENDER, SharedPrefsUtil.getValue(context, SharedPrefsUtil.SEX + position, -1) + 1);
                editor.putString(KEY_BODY_HEIGHT, SharedPrefsUtil.getValue(context, SharedPrefsUtil.HEIGHT + position, null));
                // apply updates the in-memory preferences at once, so the getString below already
                // sees the height string written here.
                editor.apply();
        }

        //type of mHeight change to float
        SharedPreferences.Editor editor = preferences.edit();
        String strHeight = preferences.getString(KEY_BODY_HEIGHT, null);
        // An editor applies removals before puts when it commits, so removing the key and then
        // putting the float in the same editor keeps the float.
        editor.remove(KEY_BODY_HEIGHT);
        // A missing, empty or unparseable string leaves the key removed, so load falls back to -1;
        // "172.5" is stored as 172.5f.
        if(strHeight!=null && (!strHeight.isEmpty()))
        {
            try {
                editor.putFloat(KEY_BODY_HEIGHT, Float.valueOf(strHeight));
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        editor.apply();
        //update to latest version
        editor = preferences.edit();
        // Once the version is stamped, later calls return at the version check, so the migration
        // runs at most once per slot.
        editor.putInt(KEY_VERSION, SHARED_PREF_VERSION);
        editor.apply();
    }

    public static User load(Context context, int position) {
        // getFloat below expects a float, and a height still stored as a string would make it
        // throw ClassCastException, so the upgrade has to come first.
        onUpgrade(context, position);
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME + position, Context.MODE_PRIVATE);
        User user = new User();
        user.setPosition(position);
        // A slot with no stored type loads as TYPE_MANUAL.
        user.setType(preferences.getInt(KEY_USER_TYPE, TYPE_MANUAL));
        user.setCountry(preferences.getString(KEY_COUNTRY, null));
        user.setFirstName(preferences.getString(KEY_FIRST_NAME, null));
        user.setLastName(preferences.getString(KEY_LAST_NAME, null));
        user.setUid(preferences.getString(KEY_UID, null));

        String birthday = preferences.getString(KEY_BIRTHDAY, null);
        // The birthday is stored as "yyyy-mm-dd"; "1990-05-07" splits into "1990", "05" and "07".
        // Any string that does not split into exactly three parts leaves all three date parts
        // null.
        if (birthday != null && birthday.split("-").length==3){
            user.setYearOfBirth(birthday.split("-")[0]);
            user.setMonthOfBirth(birthday.split("-")[1]);
            user.setDayOfBirth(birthday.split("-")[2]);
        }

        user.setGender(preferences.getInt(KEY_GENDER, 0));
        user.setHeight(preferences.getFloat(KEY_BODY_HEIGHT, -1));

        return user;
    }

    //Create a user from raw uid bytes
    public static User load(byte[] rxData) {
        // Anything but exactly 12 bytes is rejected with null.
        if (rxData == null || rxData.length != 12) {
            return null;
        }
        // The type sits in the high nibble of the first byte: 0x31 gives 3, TYPE_HEALTH_CARD. The
        // & 0xFF keeps bytes from 0x80 upward from sign-extending, since 0xF0 would otherwise
        // shift to -1.
        int uidType = (rxData[0] & 0xFF) >> 4;

        switch (uidType) {
            case TYPE_ROCID:
                return new UidOfRocId().parse(rxData);
            case TYPE_HEALTH_CARD:
                return new UidOfHealthCard().parse(rxData);
            case TYPE_MANUAL:
                return new UidOfManual().parse(rxData);
            // MomiSure, backup and reserve have no byte parser here, so those types give null.
            default:

        }
        return null;
    }

    public static User load(HealthCardFormat card)
    {
        User user = new User();

        user.setType(TYPE_HEALTH_CARD);
        user.setFirstName(card.getFirstName());
        user.setLastName(card.getLastName());
        // The uid joins the country, the group from its fourth character on, and the serial from
        // its third character on. Country "TWN", group "ABCD12" and serial "XY789" give
        // "TWND12789".
        user.setUid(card.getCountry()+card.getGroup().substring(3)+card.getSn().substring(2));
        user.setCountry(card.getCountry());
        user.setYearOfBirth(card.getYearOfBirth());
        user.setMonthOfBirth(card.getMonthOfBirth());
        user.setDayOfBirth(card.getDayOfBirth());
        user.setGender(card.getGender());
        // An unparseable height leaves it at -1. The position also stays -1, so save refuses this
        // user until setPosition is called.
        try {
            user.setHeight(Float.valueOf(card.getHeight()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return user;
    }

    public boolean save(Context context) {
        // The one-argument form always checks the fields as a dialog save.
        return this.save(context, MODE_DIALOG);
    }

    public boolean save(Context context, int mode) {
        if (mPosition == -1 || mType == -1) {
            Log.w(TAG, "mPosition or mType not corrent");
            return false;
        }
        Log.d(TAG, "mType: " + mType);
        // Each case either shows a toast, logs and returns false, or breaks out to the write
        // below.
        switch (mType) {
            case TYPE_MOMISURE:
                if (MODE_DIALOG == mode) {
                    if (mFirstName == null || mFirstName.isEmpty()) {
                        toastInUiThread(context, R.string.name_required);
                        Log.w(TAG, "mName is null or empty");
                        return false;
                    }
                }
                break;
            case TYPE_BACKUP:
                break;
            case TYPE_MANUAL:
                if (MODE_DIALOG == mode) {
                    // Taken together, the four branches reject exactly when both first and last
                    // name are null or empty; either name alone is enough.
                    if (mLastName == null && mFirstName == null) {
                        toastInUiThread(context, R.string.name_required);
                        Log.w(TAG, "mName is null or empty");
                        return false;
                    } else if (mLastName == null && mFirstName.isEmpty()) {
                        toastInUiThread(context, R.string.name_required);
                        Log.w(TAG, "mName is null or empty");
                        return false;
                    } else if (mLastName != null && mLastName.isEmpty() && mFirstName == null) {
                        toastInUiThread(context, R.string.name_required);
                        Log.w(TAG, "mName is null or empty");
                        return false;
                    } else if (mLastName != null && mLastName.isEmpty() && mFirstName.isEmpty()) {
                        toastInUiThread(context, R.string.name_required);
                        Log.w(TAG, "mName is null or empty");
                        return false;
                    }
                }
                // The manual uid check runs in every mode, and a failure is reported with the
                // birthday message.
                if (!(new UidOfManual().isValid(this))) {
                    toastInUiThread(context, R.string.birthday_required);
                    Log.w(TAG, "Birthday is null or empty");
                    return false;
                }
                // MyDialog.uidEdit is a static field shared with the dialog; if it holds non-empty
                // text, that text replaces mUid, so the saved uid depends on the dialog's state at
                // save time.
                if (MyDialog.uidEdit != null && !(MyDialog.uidEdit.getText().toString().isEmpty()))
                    mUid = MyDialog.uidEdit.getText().toString();
                break;
            case TYPE_HEALTH_CARD:
                // Health card users need a uid and a full birthday in every mode; last name,
                // gender and height are checked only in dialog mode, and the first name is never
                // checked.
                if ((mUid == null) || mUid.isEmpty()) {
                    toastInUiThread(context, R.string.uid_required);
                    Log.w(TAG, "mUid is null or empty");
                    return false;
                }
                if ((getBirthday() == null) || getBirthday().isEmpty()) {
                    toastInUiThread(context, R.string.birthday_required);
                    Log.w(TAG, "Birthday is null or empty");
                    return false;
                }
                if (MODE_DIALOG == mode) {
                    if (mLastName == null || mLastName.isEmpty()) {
                        toastInUiThread(context, R.string.name_required);
                        Log.w(TAG, "mName is null or empty");
                        return false;
                    } else if (mGender != GENDER_MALE && mGender != GENDER_FEMALE) {
                        toastInUiThread(context, R.string.gender_required);
                        Log.w(TAG, "mGender not male or female " + mGender);
                        return false;
                    } else if (mHeight == -1) {
                        toastInUiThread(context, R.string.height_required);
                        Log.w(TAG, "mHeight is null or empty");
                        return false;
                    }
                }
                break;
            case TYPE_ROCID:
                if ((mUid == null) || mUid.isEmpty()) {
                    toastInUiThread(context, R.string.rocid_required);
                    Log.w(TAG, "mUid is null or empty");
                    return false;
                }
                if (!(new RocID(mUid).isValid())) {
                    toastInUiThread(context, R.string.rocid_not_valid);
                    Log.w(TAG, "mUid not correct rocid " + mUid);
                    return false;
                }
                break;
            // Reserve and unknown types are never written, and no toast is shown for them.
            case TYPE_RESERVE:
            default:
                return false;
        }
        // Passing null to putString removes the key, so null fields come back as load's defaults.
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREF_NAME + mPosition, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_VERSION, SHARED_PREF_VERSION);
        editor.putInt(KEY_USER_TYPE, mType);
        editor.putString(KEY_COUNTRY, mCountry);
        editor.putString(KEY_FIRST_NAME, mFirstName);
        editor.putString(KEY_LAST_NAME, mLastName);
        editor.putString(KEY_UID, mUid);
        editor.putString(KEY_BIRTHDAY, getBirthday());
        editor.putInt(KEY_GENDER, mGender);
        editor.putFloat(KEY_BODY_HEIGHT, mHeight);
        editor.apply();

        // Saving into the last counted slot or beyond raises the count to position + 2. With a
        // count of 3, saving position 2 sets it to 4, which opens a fresh slot that
        // getFirstEmptyUser can return next.
        if (getUserCount(context) <= getPosition() + 1)
            setUserCount(context, getPosition() + 2);

        return true;
    }

    private void toastInUiThread(final Context context, final int resId) {
        // Posting to the main looper lets save run on any thread; the toast appears after save has
        // already returned.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public String getDisplayName() {
        // Falls back from full name to uid to birthday; with none of these, slot 0 gets a fixed
        // label and other slots get an empty string.
        if ((getFirstName() != null && !getFirstName().isEmpty()) || (getLastName() != null && !getLastName().isEmpty())) {
            return getFullName();
        } else if (getUid() != null && !getUid().isEmpty()) {
            return getUid();
        } else if (getBirthday() != null && !getBirthday().isEmpty()) {
            return getBirthday();
        } else {
            if (mPosition == 0)
                return "BBT EvvaVik";
            return "";
        }
    }

    /**
     * Gives the name or uid on the first line and the birthday on the second; with no name or uid
     * the result starts with a newline.
     */
    public String getUserInfo() {
        String name = "";
        if ((getFirstName() != null && !getFirstName().isEmpty()) || (getLastName() != null && !getLastName().isEmpty())) {
            name = getFullName();
        } else if (getUid() != null && !getUid().isEmpty()) {
            name = getUid();
        }
        if (getBirthday() != null) {
            name = name + "\n" + getBirthday();
        }
        return name;
    }

    /**
     * MomiSure users count as empty only by their first name. Other users are empty only when the
     * name is incomplete (either part null or empty) and both uid and birthday are missing, so a
     * first name alone with uid "A1" is not empty.
     */
    public boolean isEmpty() {
        int type = getType();
        if (TYPE_MOMISURE == type)
            return getFirstName() == null || getFirstName().isEmpty();
        else
            return (getFirstName() == null || getFirstName().isEmpty() || getLastName() == null || getLastName().isEmpty())
                    && (getUid() == null || getUid().isEmpty()) && (getBirthday() == null || getBirthday().isEmpty());
    }

    /**
     * The encoding is chosen by type; reserve, backup and unknown types give null.
     */
    public byte[] getUidBytes() {
        switch (mType) {
            case TYPE_ROCID:
                return new UidOfRocId().parse(this);
            case TYPE_MOMISURE:
                return new UidOfMomiSure().parse(this);
            case TYPE_HEALTH_CARD:
                return new UidOfHealthCard().parse(this);
            case TYPE_MANUAL:
                return new UidOfManual().parse(this);
            case TYPE_RESERVE:
            case TYPE_BACKUP:
            default:
                break;
        }
        return null;
    }

    /**
     * Each load also runs onUpgrade for that slot. The result is null when no counted slot is
     * empty, which includes a count of 0.
     */
    public static User getFirstEmptyUser(Context context) {
        for (int i = 0; i < getUserCount(context); i++) {
            User user = User.load(context, i);
            if (user.isEmpty()) {
                return user;
            }
        }
        return null;
    }

    public static int getUserCount(Context context) {
        return SharedPrefsUtil.getValue(context, SharedPrefsUtil.USER_COUNT, SharedPrefsUtil.DEFAULT_USER_COUNT);
    }

    public static void setUserCount(Context context, int count) {
        SharedPrefsUtil.putValue(context, SharedPrefsUtil.USER_COUNT, count);
    }

    /**
     * Bytes that load(byte[]) cannot parse match no slot.
     */
    public static int getSameUidPosition(Context context, byte[] rxData) {
        User user = User.load(rxData);
        return user == null ? -1 : getSameUidPosition(context, user); // bytes of no known uid type match no one
    }

    /**
     * How a match is found depends on type: manual users are compared only with their own slot,
     * MomiSure users by first name, ROC ID users by a non-null uid string, and health card users
     * by uid bytes through equals(User). Other types give -1.
     */
    public static int getSameUidPosition(Context context, User user) {
        int type = user.getType();
        switch (type) {
            case TYPE_RESERVE:
                break;
            case TYPE_MANUAL:
                // Only the slot at user.getPosition() is checked, so the user's position must
                // already be set.
                User masterUser = User.load(context, user.getPosition());
                if (Arrays.equals(user.getUidBytes(), masterUser.getUidBytes())) {
                    return user.getPosition();
                }
                break;
            case TYPE_MOMISURE:
                for (int i = 0; i < getUserCount(context); i++) {
                    masterUser = User.load(context, i);
                    if (user.getFirstName().equals(masterUser.getFirstName())) {
                        return i;
                    }
                }
                break;
            case TYPE_BACKUP:
                break;
            case TYPE_ROCID:
                for (int i = 0; i < getUserCount(context); i++) {
                    masterUser = User.load(context, i);
                    if (user.getUid() != null && masterUser.getUid() != null && user.getUid().equals(masterUser.getUid())) {
                        return i;
                    }
                }
                break;
            case TYPE_HEALTH_CARD:
                for (int i = 0; i < getUserCount(context); i++) {
                    if (user.equals(User.load(context, i))) {
                        return i;
                    }
                }
                break;
        }
        return -1;
    }

    /**
     * Only a non-empty MomiSure user becomes current. Its position is stored under "userid" and
     * copied into the static ProductRef fields, which are also flagged to refresh the screen.
     */
    public static boolean setCurrentUser(Context context, User user) {

        if (user.isEmpty()) {
            return false;
        }

        if (user.getType() == TYPE_MOMISURE){
            SharedPrefsUtil.putValue(context, "userid", user.getPosition());
            ProductRef.userId = user.getPosition();
            ProductRef.uidInDevice = user.getFirstName();
            ProductRef.refashScreen = true;
            return true;
        }else
            return false;
    }

    /**
     * Takes the first empty slot and names it "EvvaVik". If a MomiSure user with that name already
     * exists, its slot is used instead, so save overwrites it rather than adding a second one.
     */
    public static User getDefaultMomiSureUser(Context context) {
        User user = User.getFirstEmptyUser(context);
        user.setType(TYPE_MOMISURE);
        user.setFirstName("EvvaVik");
        int pos = User.getSameUidPosition(context, user);
        if (pos != -1) {
            user.setPosition(pos);
        }
        user.save(context);
        return user;
    }

    /**
     * Returns -1 when there is no full birthday or when SetAge cannot parse it.
     */
    public int getAge() {
        if(getBirthday()!=null){
            SetAge mAge = new SetAge(getBirthday());
            try {
                mAge.setAge();
                return mAge.getAge();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * This overloads equals with a User parameter and does not override Object.equals. It compares
     * uid encodings, so two users whose types both give null bytes compare equal.
     */
    public boolean equals(User user) {
        return Arrays.equals(getUidBytes(), user.getUidBytes());
    }

    //getter and setter
    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        this.mCountry = country;
    }

    public String getFullName() {
        FullName fullName;
        fullName = new FullName(getFirstName(),getLastName(), getCountry());
        return fullName.getmFullName();
    }

    public String getFirstName(){
        return mFirstName;
    }

    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getLastName(){
        return mLastName;
    }

    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getYearOfBirth() {
        return mYearOfBirth;
    }

    /**
     * Left-pads to four characters: "85" becomes "000085" and substring(2) leaves "0085", while
     * longer input is kept whole. Null, empty or "0" clears the year, so a zero part counts as
     * unset.
     */
    public void setYearOfBirth(String value) {
        if(value==null || value.isEmpty() || Objects.equals(value, "0"))
            mYearOfBirth = null;
        else
            mYearOfBirth = ("0000" + value).substring(value.length());
    }

    public String getMonthOfBirth() {
        return mMonthOfBirth;
    }

    /**
     * Left-pads to two characters: "5" becomes "005" and substring(1) leaves "05".
     */
    public void setMonthOfBirth(String value) {
        if(value == null || value.isEmpty() || Objects.equals(value, "0"))
            mMonthOfBirth = null;
        else
            mMonthOfBirth = ("00" + value).substring(value.length());
    }

    public String getDayOfBirth() {
        return mDayOfBirth;
    }

    public void setDayOfBirth(String value) {
        if(value ==null || value.isEmpty() || Objects.equals(value, "0"))
            mDayOfBirth = null;
        else
            mDayOfBirth = ("00" + value).substring(value.length());
    }

    /**
     * Each call that returns a date also writes it to the static SharedPrefsUtil.BIRTHDAY, so
     * save, the display methods and isEmpty all update that shared value.
     */
    public String getBirthday() {
        if (mYearOfBirth != null && !mYearOfBirth.isEmpty()){
            if(mMonthOfBirth != null && !mMonthOfBirth.isEmpty()){
                if(mDayOfBirth != null && !mDayOfBirth.isEmpty()){
                    SharedPrefsUtil.BIRTHDAY = mYearOfBirth + "-" + mMonthOfBirth + "-" + mDayOfBirth;
                    return mYearOfBirth + "-" + mMonthOfBirth + "-" + mDayOfBirth;
                }
            }
        }
        return null;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int gender) {
        this.mGender = gender;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float height) {
        this.mHeight = height;
    }

    /**
     * Rounds to the nearest whole number with halves going up: 172.5 gives 173, and the unknown
     * value -1 stays -1.
     */
    public int getHeightCm() {
        return Math.round(getHeight());
    }

    /**
     * Names and country are not included in this text.
     */
    @Override
    public String toString() {
        return "Type: " + getType() + "\n" +
                "Position: " + getPosition() + "\n" +
                "Uid: " + getUid() + "\n" +
                "Birthday: " + getBirthday() + "\n" +
                "Gender: " + getGender() + "\n" +
                "Height: " + getHeight();
    }
}
