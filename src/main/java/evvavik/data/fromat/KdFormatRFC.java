/*
 * Turns thermometer data into a temperature, a validity flag and a measurement state, and for
 * resistance samples also a humidity value. Results are published into shared static fields of
 * ProductRef, UiListFrame, KdRef and SharedPrefsUtil. One constructor copies an already parsed
 * KdFormat, and one parses a raw NFC memory dump: it matches the tag's EEPROM fields to a stored
 * User or writes a new one, finds the record bytes and hands them to Kd216xFormat. A third
 * converts raw resistance samples through ratio lookup tables. setTemperature reads the current
 * type, so setType must run before it, and getMeasurementState, isSpeak and isAlarm read the
 * stored values plus reminder thresholds from shared preferences.
 */
package evvavik.data.fromat;

import android.util.Log;

import com.evvavik.dev.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import evvavik.PID;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.D83HumidityRatioMap;
import evvavik.com.nfc.D83TemperatureRatioMap;
import evvavik.com.nfc.Helper;
import evvavik.com.nfc.NFCWriteUid;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.User;

public class KdFormatRFC {

    private static final String TAG = "KdFormatRFC";
    /**
     * One formatter shared by every instance, used only by setDate to log the date being stored.
     */
    private static final DateFormat FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


    /**
     * Result of getMeasurementState; isSpeak decides from it whether a reading is announced.
     */
    public  enum MEASUREMENT_STATE {
        NORMAL,
        ALARM,
        L,
        H,
        ERR
    }

    /**
     * Each pair holds the sample byte indexes of the high byte and then the low byte, because
     * byteArrayToShort treats its first element as high. RESISTANCE_POS_1 {1,0} therefore reads
     * bytes 0 and 1 of a sample as a little-endian value, POS_2 reads bytes 2 and 3, and POS_3
     * reads bytes 4 and 5.
     */
    protected static final int[] RESISTANCE_POS_1 = {1,0};
    protected static final int[] RESISTANCE_POS_2 = {3,2};
    protected static final int[] RESISTANCE_POS_3 = {5,4};

    /**
     * Picks the branch of calTemperature that converts a pair of readings; the resistance
     * constructor chooses it per KdRef.MODE.
     */
    protected enum CAL_METHOD {
        BY_FORMULA,
        BY_TABLE_503ET,
        BY_TABLE_104ET
    }

    /**
     * Status codes returned in place of a temperature. They are stored and compared as plain
     * doubles with ==, so the four numbers must stay distinct from each other.
     */
    protected enum CAL_RESULT {
        NORMAL,
        L,
        H,
        ERR;

        public int getStatus()
        {
            switch (this)
            {
                case NORMAL:    return -100;
                case L:         return 319;
                case H:         return 440;
                case ERR:
                default:        return -103;
            }
        }
    }


    /**
     * Holds a KdRef.MODE ordinal; setTemperature and getMeasurementState index MODE.values() with
     * it, so it must stay inside that range.
     */
    private int type;
    /**
     * Kept in tenths: a humidity of 62.57 is stored as 625.
     */
    private int humidity;
    private boolean valid;
    private Date date;
    private double temperature;
    /**
     * Set by setNegative, or by setTemperature whenever it stores a value below zero;
     * setTemperature never resets it to false.
     */
    private boolean isNegative = false;

    /**
     * Leaves type at 0, temperature at 0 and date null, with the instance marked invalid.
     */
    public KdFormatRFC() {
        this.setValid(false);
    }

    public KdFormatRFC(KdFormat kdf) {

        // An invalid source copies nothing, so type, temperature and date keep their defaults.
        if (!kdf.isValided()) {
            this.setValid(false);
            return;
        }
        this.setValid(true);
        // The type has to be set before setTemperature, which picks its conversion from it.
        this.setType(kdf.getType());
        // The sign flag must be copied before the next line reads it through isNegative().
        this.setNegative(kdf.isNegative());
        // KdFormat supplies a magnitude in hundredths plus a sign flag: 3685 with the flag clear
        // becomes 36.85, and with the flag set it becomes -36.85.
        this.setTemperature((isNegative()? (kdf.getTemperature()*-1) : kdf.getTemperature()) / 100.0);
        this.setDate(kdf.getDate());

        ProductRef.KdRfcType = this.getType();
        // Both fields receive tenths, rounded: 36.85 °C gives Systolic round(368.5) = 369, and
        // 98.33 °F gives Diastolic 983.
        ProductRef.Systolic = (int) Math.round(this.getTemperature() * 10);
        ProductRef.Diastolic = (int) Math.round(this.getTemperatureOfF() * 10);

        // getMeasurementState may read reminder settings from shared preferences through isAlarm,
        // so this log line touches them too.
        Log.d(TAG, String.format("Type: %s, Temp: %s, Date: %s, MState: %s", this.getType(), this.getTemperature(), this.getDate(), this.getMeasurementState().toString()));
    }

    public KdFormatRFC(byte[] data) {
        try {
            // Starts valid; each later check can only clear the flag, except the Kd216xFormat
            // result, which sets it outright.
            this.setValid(true);

            // Logo state is reset before any check, so a logo from an earlier tag persists only if
            // a recognised CID sets it again below.
            ProductRef.isLogo = false;
            UiListFrame.LogoSource = R.drawable.button_empty;


            // Byte 5 gives how many zero bytes to prepend, and any value above 15 is replaced by
            // 9.
            byte modelStart = data[5];
            if(modelStart>15) {
                modelStart = 9;
            }

            // Shifting the whole dump right by modelStart makes every fixed offset below index the
            // shifted array. With byte 5 equal to 4, original byte 43 lands at offset 47.
            byte[] newData = new byte[data.length+modelStart];
            System.arraycopy(data, 0, newData, modelStart, data.length);
            data = newData;


            byte[] nameBytes = new byte[7];
            // The seven bytes from 47 form the model name matched later against the KD-216x names;
            // new String decodes them with the platform default charset.
            System.arraycopy(data, 47, nameBytes, 0, 7);
            String NFCnameStr = new String(nameBytes);
            Log.d("KdFormatRFC","NFCnameStr:" + NFCnameStr+", name:"+Helper.getHexStr(nameBytes));
            byte[] uidBuffer = new byte[12];
            System.arraycopy(data, 57, uidBuffer, 0, 12);
            Log.d("KdFormatRFC","UIDPayload:"+  Helper.getHexStr(uidBuffer));

            // A null map skips all user matching, and ProductRef.pos keeps whatever value it
            // already had.
            HashMap<String,String> eepData = NFCWriteUid.EEPORMToData(uidBuffer);
            if (eepData != null) {
                String  nameEEP, uidEEP, birthdayEEP;
                int index;
                Date mydate = new Date();
                // The birthday is rebuilt as yyyy-MM-dd so it can be compared with
                // User.getBirthday(): year "1990", month "5" and day "7" give "1990-05-07". A
                // non-numeric field makes parseInt throw, and the outer catch then marks the dump
                // invalid.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                mydate.setDate(1); // so the month set next does not roll over from today's day
                mydate.setYear(Integer.parseInt(eepData.get("year")) - 1900);
                mydate.setMonth(Integer.parseInt(eepData.get("month")) - 1);
                mydate.setDate(Integer.parseInt(eepData.get("day")));
                nameEEP = eepData.get("name");
                uidEEP = eepData.get("uid");
                birthdayEEP = simpleDateFormat.format(mydate);

                Log.d("UIDData","uidEEP       : "+uidEEP);

                // Collects the indexes of empty user slots; the first one receives a new user when
                // no stored user matches.
                ArrayList<Integer> arrayList = new ArrayList<>();

                boolean isMyUser = false;
                User user;
                // A match needs the concatenated name, the uid and the birthday text all equal.
                // The loop does not stop at a match, so when several users match, the last one
                // sets ProductRef.pos and userId.
                for (int i = 0; i < User.getUserCount(EvvaVikActivity.activity); i++) {
                    user  = User.load(EvvaVikActivity.activity, i);

                    Log.d("UIDData", "uidEEP       : " + uidEEP);
                    Log.d("UIDData", i+" uidEEP       : " + user.isEmpty());
                    Log.d("UIDData", i+"----------------------------------------------");

                    if (!user.isEmpty()) {
                        // First and last names are joined without a separator. A user created
                        // below stores the tag name as last name with an empty first name, so the
                        // join equals nameEEP on the next read of the same tag.
                        String  nameUser = user.getFirstName() + user.getLastName();
                        String  uidUser = user.getUid();
                        String  birthdayUser1 = user.getBirthday();

                        Log.d("UIDData", "@----------------------------------------------");
                        Log.d("UIDData", "@uidUser       : " + uidUser);
                        Log.d("UIDData", "@nameUser      : " + nameUser);
                        Log.d("UIDData", "@birthdayUser  : " + birthdayUser1);
                        Log.d("UIDData", "@getDisplayName  : " + user.getDisplayName());
                        Log.d("UIDData", "@----------------------------------------------");

                        if (nameEEP.equals(nameUser) && uidEEP.equals(uidUser) && birthdayEEP.equals(birthdayUser1)) {

                            ProductRef.pos = i;
                            SharedPrefsUtil.putValue(EvvaVikActivity.activity, "userid", i);

                            ProductRef.userId = i;
                            ProductRef.userName = user.getDisplayName();

                            if(user.getUid()!=null) {
                                SharedPrefsUtil.CARDID = user.getUid();
                            }

                            isMyUser = true;

                        }
                    } else {
                        arrayList.add(i);
                    }
                }

                Log.d("UIDData", "isMyUser       : " + isMyUser);
                if (!isMyUser) {

                    // With no empty slot, the last slot is overwritten: a user count of 5 with all
                    // five filled gives index 4.
                    if (arrayList.size() == 0) {
                        index = User.getUserCount(EvvaVikActivity.activity) - 1;
                    } else {
                        index = arrayList.get(0);
                    }

                    Log.d("UIDData", "index       : " + index);

                    User user1 = User.load(EvvaVikActivity.activity, index);

                    user1.setUid(uidEEP);
                    user1.setLastName(nameEEP);
                    user1.setFirstName("");
                    user1.setYearOfBirth(eepData.get("year"));
                    user1.setMonthOfBirth(eepData.get("month"));
                    user1.setDayOfBirth(eepData.get("day"));

                    user1.setPosition(index);
                    user1.save(EvvaVikActivity.activity, 1);

                    ProductRef.pos = index;
                    SharedPrefsUtil.putValue(EvvaVikActivity.activity, "userid", index);

                    ProductRef.userId = index;
                    // The published user name is the tag's uid, not the name written to the user
                    // record.
                    ProductRef.userName = uidEEP;

                    Log.d("UIDData", "ProductRef.userId:" + ProductRef.userId);
                    Log.d("UIDData", "ProductRef.userName:" + ProductRef.userName);
                    Log.d("UIDData", "SharedPrefsUtil.CARDID:" + SharedPrefsUtil.CARDID);
                    Log.d("UIDData", "User1 getUid:" + user1.getUid());

                }
            }
            // Loaded only for the log line that follows.
            User user  = User.load(EvvaVikActivity.activity, ProductRef.pos);
            Log.d("UIDData","User2 getUid:"+user.getUid());


            // Bit 4 of byte 133 is passed to Kd216xFormat as isEndMode.
            byte endMode = data[133];
            boolean  isEndMode = false;
            // Bit 4 of the end-mode byte marks the end mode
            if ((endMode & 0x10) == 0x10) {
                isEndMode = true;
            }
            Log.d("KdFormatRFC", "EndMode:"+ endMode);
            Log.d("KdFormatRFC", "EndMode >> 4:"+ (endMode >> 4));
            Log.d("KdFormatRFC", "(EndMode >> 4) & 0x01:"+ ((endMode >> 4) & 0x01));

            // Both counters are read unsigned, so 0xF0 is 240 and not -16.
            int index = (data[109] & 0xff);
            int total = (data[108] & 0xff);
            Log.d("KdFormatRFC","total:"+total + ", index:"+index);
            // Little-endian 16-bit value from bytes 130 and 131: 0x2C and 0x01 give 300.
            int time = ((data[130] & 0xff) + ((data[131] & 0xff) * 0x100));

            // Only the first matching branch applies. With total 5, raw index byte 0x80 (128) and
            // time 300, the second branch makes index 5 and total 300; otherwise a total or index
            // of 240 or more makes the dump invalid.
            if(total <=0)
            {
                this.setValid(false);
            }
            else if(total<index && data[109] == (byte)0x80)
            {
                index = total;
                total = time;
            }
            else if(total >= 240)
            {
                this.setValid(false);
            }
            else if(index >=240)
            {
                this.setValid(false);
            }

            if(total>0&&this.isValid())
            {
                // Offset where the 8-byte records start, with byte 135 as the high part and byte
                // 134 as the low part: 0x00 and 0x90 give 144.
                int readMemorySize = data[135]*0x100 + (data[134] & 0xff);
                Log.d("KdFormatRFC","readMemory:"+ readMemorySize);

                // Byte 128 is split into two nibbles: the upper one is readPID and the lower one
                // readType, whose bit 1 selects the sequential layout.
                byte readPID  = (byte)((data[128] >> 4) & 0x0f);
                byte readType =   (byte)((data[128]) & 0x0f);

                boolean isSeq = false;
                if((readType & 0x02) == 0x02)
                {
                    isSeq = true;
                }
                Log.d("KdFormatRFC","readPID:"    + readPID);
                Log.d("KdFormatRFC","readType:"   + readType);
                Log.d("KdFormatRFC","isMultiple:" + isSeq);


                int indexStart;
                int indexEnd;
                // A sequential dump copies all total records, so offset 144 with total 3 covers
                // bytes 144 to 167 (24 bytes). Otherwise only the last record is copied: 144 + 2*8
                // gives bytes 160 to 167.
                if(isSeq)
                {
                    indexStart = readMemorySize;
                    indexEnd   = readMemorySize + total * 8 - 1;

                }
                else
                {
                    indexStart = (readMemorySize + (total-1) * 8);
                    indexEnd   = indexStart + 8 - 1;
                }

                byte[] memoryPayload = new byte[indexEnd - indexStart + 1];
                // If the range runs past the end of the dump, arraycopy throws and the outer catch
                // marks the dump invalid.
                System.arraycopy(data, indexStart, memoryPayload, 0, memoryPayload.length);

                byte[] memoryPayload2 = new byte[indexEnd - indexStart + 1];
                // With index 0, memoryPayload2 stays zero-filled, and the calls at the end use
                // memoryPayload instead.
                if(index != 0) {

                    if (isSeq) {
                        Log.d("memoryPayload2", "index:" + index + "---------------------------------------------");
                        // Rotates the copy so the record at position index comes first. For 3
                        // records and index 1, endIndex is 8 and afterLen is 16, so bytes 8 to 23
                        // are followed by bytes 0 to 7.
                        int endIndex = index * 8;
                        int afterLen = memoryPayload.length - endIndex;
                        System.arraycopy(memoryPayload, endIndex, memoryPayload2, 0, afterLen);
                        System.arraycopy(memoryPayload, 0, memoryPayload2, afterLen, endIndex);
                    } else {
                        // The non-sequential layout reads record index-1 directly from the dump:
                        // index 2 at offset 144 gives bytes 152 to 159.
                        indexStart = (readMemorySize + (index - 1) * 8);
                        indexEnd = indexStart + 8 - 1;
                        System.arraycopy(data, indexStart, memoryPayload2, 0, memoryPayload2.length);
                    }
                }


                // These two readPID values reject the dump before any unit, model or logo state is
                // published.
                if(readPID==0x02||readPID==0x03)
                {
                    this.setValid(false);
                    return;
                }

                // Bit 7 of byte 69 clear means Scale true, and it is persisted as "kdunit".
                // isSpeak tests the Celsius value when Scale is true and the Fahrenheit value
                // otherwise.
                ProductRef.Scale = (data[69] & 0x80) == 0x80?false:true;
                SharedPrefsUtil.putValue(EvvaVikActivity.activity, "kdunit", ProductRef.Scale);

                int modelID = -1;
                // Only these three names produce a modelID, and any other name leads to the
                // invalid branch below.
                switch (NFCnameStr) {
                    case "KD-2160":
                        modelID = 0;
                        break;
                    case "KD-2162":
                        modelID = 1;
                        break;
                    case "KD-2161":
                        modelID = 2;
                        break;
                }

                if(modelID==0||modelID==1||modelID==2)
                {
                    ProductRef.isAdvanced = true;
                    SharedPrefsUtil.putValue(EvvaVikActivity.activity, "isadvanced_model", true);

                    byte[] CIDBytes = new byte[3];
                    System.arraycopy(data, 54, CIDBytes, 0, 3);
                    // Each CID byte is printed as a signed decimal with at least two digits: bytes
                    // 12, 3 and 0 give "120300", and a byte above 0x7F prints as a negative
                    // number.
                    String  cidStr = String.format("%02d%02d%02d",CIDBytes[0],CIDBytes[1],CIDBytes[2]);
                    Log.d("KdFormatRFC","CIDBytes:" + Helper.getHexStr(CIDBytes));
                    Log.d("KdFormatRFC","cidStr:" + cidStr);

                    // Only these two CIDs set a logo; any other leaves isLogo false from the reset
                    // at the top.
                    switch (cidStr) {
                        case "904200":
                            UiListFrame.LogoSource = R.drawable.polygreen;
                            ProductRef.isLogo = true;
                            break;
                        case "201800":
                            UiListFrame.LogoSource = R.drawable.scala;
                            ProductRef.isLogo = true;
                            break;
                    }


                    KdRef.setProduct(KdRef.PRODUCT.BBT);


                    ProductRef.select_type = PID.KD.ordinal();
                    // The published type is always the BASAL ordinal, whatever the tag holds.
                    ProductRef.KdRfcType = KdRef.MODE.BASAL.ordinal();

                    // The final validity comes only from Kd216xFormat; the logo case also passes
                    // the CID string to it.
                    if(ProductRef.isLogo) {

                        Kd216xFormat format = new Kd216xFormat(index>0?memoryPayload2:memoryPayload, isEndMode, cidStr);
                        this.setValid(format.isValided());
                    }else {
                        Kd216xFormat format = new Kd216xFormat(index>0?memoryPayload2:memoryPayload, isEndMode);
                        this.setValid(format.isValided());
                    }
                }
                else
                {
                    this.setValid(false);
                }
            }


        } catch (Exception e) {
            // A short or garbled dump is invalid; static state already written stays as it is.
            Log.d(TAG, "Exception: " + e);
            this.setValid(false);
        }
    }

    /**
     * Each row of resistanceValueArray is one sample with three 16-bit readings in bytes 0 to 5,
     * and a null row marks a failed sample. type_value is a KdRef.MODE ordinal.
     */
    public KdFormatRFC(byte[][] resistanceValueArray, int type_value) {
        int[] HwResistance;
        int[] LwResistance;
        int[] VrResistance;
        CAL_METHOD method;
        double humidity = 0;
        // Starts at the NORMAL status (-100) and switches to the L or H status if any sample
        // returns one.
        double calTemperature = CAL_RESULT.NORMAL.getStatus();

        try {
            // An ordinal outside MODE's range throws ArrayIndexOutOfBoundsException, which the
            // catch below does not take. A null row 0 in the modes that read it throws
            // NullPointerException, which is caught and leaves the instance invalid.
            switch (KdRef.MODE.values()[type_value]) {
                case AMBIENT:
                    method =  CAL_METHOD.BY_TABLE_104ET;

                    // Bytes 1 and 0 of the first sample choose the layout: byte 1 = 0x03 and byte
                    // 0 = 0xE8 give 1000, which selects the rotated layout. Values of 0x8000 and
                    // above come out negative and so pick the first layout.
                    short firstMeasuredValue = byteArrayToShort(new byte[] { resistanceValueArray[0][1], resistanceValueArray[0][0]});
                    if(firstMeasuredValue<1000)
                    {
                        HwResistance = KdFormatRFC.RESISTANCE_POS_1;
                        LwResistance = KdFormatRFC.RESISTANCE_POS_2;
                        VrResistance = KdFormatRFC.RESISTANCE_POS_3;
                    }
                    else
                    {
                        HwResistance = KdFormatRFC.RESISTANCE_POS_2;
                        LwResistance = KdFormatRFC.RESISTANCE_POS_3;
                        VrResistance = KdFormatRFC.RESISTANCE_POS_1;
                    }
                    break;
                case LIQUID:
                    method =  CAL_METHOD.BY_TABLE_503ET;

                    int Vr = byteArrayToShort(new byte[]{ resistanceValueArray[0][1], resistanceValueArray[0][0] });
                    // Only values from 251 to 1999 keep the unrotated layout; the bounds
                    // themselves rotate it.
                    if((Vr > 250) && (Vr < 2000)) {
                        HwResistance = KdFormatRFC.RESISTANCE_POS_1;
                        LwResistance = KdFormatRFC.RESISTANCE_POS_2;
                        VrResistance = KdFormatRFC.RESISTANCE_POS_3;
                    }
                    else {
                        HwResistance = KdFormatRFC.RESISTANCE_POS_2;
                        LwResistance = KdFormatRFC.RESISTANCE_POS_3;
                        VrResistance = KdFormatRFC.RESISTANCE_POS_1;
                    }
                    break;
                case FOREHEAD:
                    method =  CAL_METHOD.BY_TABLE_503ET;

                    // Forehead and animal modes always use the rotated layout without inspecting
                    // the first sample.
                    HwResistance = KdFormatRFC.RESISTANCE_POS_2;
                    LwResistance = KdFormatRFC.RESISTANCE_POS_3;
                    VrResistance = KdFormatRFC.RESISTANCE_POS_1;
                    break;
                case AXILLARY:
                    method =  CAL_METHOD.BY_TABLE_503ET;


                    int Vr2 = byteArrayToShort(new byte[] { resistanceValueArray[0][1], resistanceValueArray[0][0] });
                    if((Vr2 > 250) && (Vr2 < 2000)) {
                        HwResistance = KdFormatRFC.RESISTANCE_POS_1;
                        LwResistance = KdFormatRFC.RESISTANCE_POS_2;
                        VrResistance = KdFormatRFC.RESISTANCE_POS_3;
                    }
                    else {
                        HwResistance = KdFormatRFC.RESISTANCE_POS_2;
                        LwResistance = KdFormatRFC.RESISTANCE_POS_3;
                        VrResistance = KdFormatRFC.RESISTANCE_POS_1;
                    }
                    break;
                case ANIMMAL:
                    method =  CAL_METHOD.BY_TABLE_503ET;

                    HwResistance = KdFormatRFC.RESISTANCE_POS_2;
                    LwResistance = KdFormatRFC.RESISTANCE_POS_3;
                    VrResistance = KdFormatRFC.RESISTANCE_POS_1;
                    break;
                default:
                    // Modes with no case here leave the instance invalid with nothing published.
                    this.setValid(false);
                    return;
            }
        }
        catch (NullPointerException e)
        {
            this.setValid(false);
            return;
        }

        // Null rows are marked with -9999 and every other entry stays 0, so the second pass skips
        // exactly the rows this pass does not decode.
        double[] excludeFailedValueArray = new double[resistanceValueArray.length];
        short[] HwData = new short[resistanceValueArray.length];
        short[] LwData = new short[resistanceValueArray.length];
        short[] VrData = new short[resistanceValueArray.length];

        double[] successTemperatureValueArray;
        double[] successHumidityValueArray;
        double[] successHwDataArray;
        double[] successLwDataArray;
        double[] successVrDataArray;


        // ----- Exclude Failed Value -----
        int successMeasureCount = 0;
        for (int i=0;i<resistanceValueArray.length;i++)
        {
            if (resistanceValueArray[i]==null)
            {
                excludeFailedValueArray[i] = -9999;
            }
            else
            {
                byte[] HwResistance_set = {resistanceValueArray[i][HwResistance[0]], resistanceValueArray[i][HwResistance[1]]};
                byte[] LwResistance_set = {resistanceValueArray[i][LwResistance[0]], resistanceValueArray[i][LwResistance[1]]};
                byte[] VrResistance_set = {resistanceValueArray[i][VrResistance[0]], resistanceValueArray[i][VrResistance[1]]};

                HwData[i] = byteArrayToShort(HwResistance_set);
                LwData[i] = byteArrayToShort(LwResistance_set);
                VrData[i] = byteArrayToShort(VrResistance_set);
                ++successMeasureCount;
            }
        }

        successTemperatureValueArray = new double[successMeasureCount];
        successHumidityValueArray    = new double[successMeasureCount];

        successHwDataArray = new double[successMeasureCount];
        successLwDataArray = new double[successMeasureCount];
        successVrDataArray = new double[successMeasureCount];

        // sucessIndex counts up from -1, so after the loop it equals the number of successful
        // samples minus one.
        int maxFreqDataIndex = -1;
        int sucessIndex = -1;
        for (int i=0;i<resistanceValueArray.length;i++)
        {
            if (excludeFailedValueArray[i]==-9999)
            {
                continue;
            }
            else
            {
                double tempValue = calTemperature(HwData[i], LwData[i], method);
                // Any single sample at the L or H status decides the result, and the later
                // highest-humidity selection is skipped.
                if( tempValue==CAL_RESULT.L.getStatus()) {
                    calTemperature = CAL_RESULT.L.getStatus();
                }
                else if(tempValue == CAL_RESULT.H.getStatus()) {
                    calTemperature = CAL_RESULT.H.getStatus();
                }

                sucessIndex++;

                successTemperatureValueArray[sucessIndex] = tempValue;
                // The humidity ratio is taken between the Vr and Hw readings of the same sample.
                successHumidityValueArray[sucessIndex] = calHumidity(HwData[i], VrData[i], successTemperatureValueArray[sucessIndex]);
                successHwDataArray[sucessIndex] = HwData[sucessIndex];
                successLwDataArray[sucessIndex] = LwData[sucessIndex];
                successVrDataArray[sucessIndex] = VrData[sucessIndex];

            }
        }

        if (calTemperature==CAL_RESULT.NORMAL.getStatus())
        {
            // Find the sample with the highest humidity
            ArrayList<Double> smapleArry = new ArrayList<>();
            for(int i=0;i<successTemperatureValueArray.length;i++)
            {
                smapleArry.add(successHumidityValueArray[i]);
            }
            Arrays.sort(successHumidityValueArray);
            for (int i=0;i<successTemperatureValueArray.length;i++)
            {
                if(smapleArry.get(i) == successHumidityValueArray[successTemperatureValueArray.length-1])
                {
                    maxFreqDataIndex = i;
                    break;
                }
            }


            // Fewer than four successful samples make the result invalid. This check must stay
            // before the next lines, because with no samples maxFreqDataIndex is still -1.
            if (sucessIndex < 3)
            {
                this.setValid(false);
                return;
            }

            humidity = successHumidityValueArray[successTemperatureValueArray.length-1];
            calTemperature = successTemperatureValueArray[maxFreqDataIndex];
        }


        // Reached for an L or H status whatever the sample count; humidity then stays 0 and the
        // temperature is the status number.
        this.setValid(true);
        // The type must be set before setTemperature, which may remap the value: a forehead
        // reading of 34.0 becomes (34 - 33) / 2 + 35.5 = 36.0.
        this.setType(type_value);
        this.setTemperature(calTemperature);

        if (this.getTemperature()<0) {
            isNegative= true;
        }

        // Humidity is truncated to tenths: 62.57 becomes 625.
        this.setHumidity((int) (humidity*10));
        this.setDate(new Date());

        ProductRef.KdRfcType = this.getType();
        ProductRef.Systolic = (int) Math.round(this.getTemperature() * 10);
        ProductRef.Diastolic = (int) Math.round(this.getTemperatureOfF() * 10);
        ProductRef.Humidity = this.getHumidity();
    }

    /**
     * The first byte is the high part: {0x01, 0xF4} gives 500. The sum is narrowed to short by +=,
     * so {0xFF, 0xFF} gives -1.
     */
    private short byteArrayToShort(byte[] data) {
        short value = 0;
        for (int i=0; i<2; i++) {
            value += (data[i] & 0xFF) << (8 * (1 - i));
        }
        return value;
    }

    /**
     * BY_FORMULA is linear, so HW - LW = 33.4 gives 38.0. The tables list falling ratios for
     * rising temperatures. The scan stops at the first entry whose ratio is below LW/HW and
     * interpolates from the previous entry, scaled by the table step of 1 or 5 degrees. A ratio
     * above the first entry gives the L status, and one not above any entry gives the H status.
     */
    private double calTemperature(short HW, short LW, CAL_METHOD method) {
        switch (method)
        {
            case BY_FORMULA:
            {
                return (HW - LW) / 33.4 + 37.0;
            }
            case BY_TABLE_503ET:
            {
                D83TemperatureRatioMap[] temperatureRatioMappingArray = {
                        new D83TemperatureRatioMap(10, 3.3580952381),
                        new D83TemperatureRatioMap(11, 3.1885714286),
                        new D83TemperatureRatioMap(12, 3.04),
                        new D83TemperatureRatioMap(13, 2.9085714286),

                        new D83TemperatureRatioMap(14, 2.7676190476),
                        new D83TemperatureRatioMap(15, 2.6514285714),
                        new D83TemperatureRatioMap(16, 2.5257142857),
                        new D83TemperatureRatioMap(17, 2.4114285714),

                        new D83TemperatureRatioMap(18, 2.3047619048),
                        new D83TemperatureRatioMap(19, 2.1961904762),
                        new D83TemperatureRatioMap(20, 2.1028571429),
                        new D83TemperatureRatioMap(21, 2.0095238095),

                        new D83TemperatureRatioMap(22, 1.9200000),
                        new D83TemperatureRatioMap(23, 1.8361904762),
                        new D83TemperatureRatioMap(24, 1.7542857143),
                        new D83TemperatureRatioMap(25, 1.6780952381),

                        new D83TemperatureRatioMap(26, 1.6057142857),
                        new D83TemperatureRatioMap(27, 1.5352380952),
                        new D83TemperatureRatioMap(28, 1.4723809524),
                        new D83TemperatureRatioMap(29, 1.4076190476),

                        new D83TemperatureRatioMap(30, 1.3485714286),
                        new D83TemperatureRatioMap(31, 1.2895238095),
                        new D83TemperatureRatioMap(32, 1.2342857143),
                        new D83TemperatureRatioMap(33, 1.1828571429),

                        new D83TemperatureRatioMap(34, 1.1314285714),
                        new D83TemperatureRatioMap(35, 1.0857142857),
                        new D83TemperatureRatioMap(36, 1.04),
                        new D83TemperatureRatioMap(37, 1.0),

                        new D83TemperatureRatioMap(38, 0.9561904762),
                        new D83TemperatureRatioMap(39, 0.9180952381),
                        new D83TemperatureRatioMap(40, 0.8819047619),
                        new D83TemperatureRatioMap(41, 0.8457142857),

                        new D83TemperatureRatioMap(42, 0.8114285714),
                        new D83TemperatureRatioMap(43, 0.7771428571),
                        new D83TemperatureRatioMap(44, 0.7485714286),
                        new D83TemperatureRatioMap(45, 0.7180952381),

                        new D83TemperatureRatioMap(46, 0.6876190476),
                        new D83TemperatureRatioMap(47, 0.6609523810),
                        new D83TemperatureRatioMap(48, 0.6361904762),
                        new D83TemperatureRatioMap(49, 0.6114285714),

                        new D83TemperatureRatioMap(50, 0.5866666667),
                        new D83TemperatureRatioMap(51, 0.5657142857),
                        new D83TemperatureRatioMap(52, 0.5428571429),
                        new D83TemperatureRatioMap(53, 0.5229007634),

                        new D83TemperatureRatioMap(54, 0.5038167939),
                        new D83TemperatureRatioMap(55, 0.4819047619),
                        new D83TemperatureRatioMap(56, 0.4647619048),
                        new D83TemperatureRatioMap(57, 0.4465648855),

                        new D83TemperatureRatioMap(58, 0.4285714286),
                        new D83TemperatureRatioMap(59, 0.4133333333),
                        new D83TemperatureRatioMap(60, 0.3988549618),
                        new D83TemperatureRatioMap(61, 0.3835877863),


                        new D83TemperatureRatioMap(62, 0.3683206107),
                        new D83TemperatureRatioMap(63, 0.3549618321),
                        new D83TemperatureRatioMap(64, 0.3409523810),
                        new D83TemperatureRatioMap(65, 0.3276190476),

                        new D83TemperatureRatioMap(66, 0.3167938931),
                        new D83TemperatureRatioMap(67, 0.3047619048),
                        new D83TemperatureRatioMap(68, 0.2938931298),
                        new D83TemperatureRatioMap(69, 0.2838095238),

                        new D83TemperatureRatioMap(70, 0.2709923664),
                        new D83TemperatureRatioMap(71, 0.2609523810),
                        new D83TemperatureRatioMap(72, 0.2514285714),
                        new D83TemperatureRatioMap(73, 0.2423664122),


                        new D83TemperatureRatioMap(74, 0.2323809524),
                        new D83TemperatureRatioMap(75, 0.2232824427),
                        new D83TemperatureRatioMap(76, 0.2152380952),
                        new D83TemperatureRatioMap(77, 0.2080152672),

                        new D83TemperatureRatioMap(78, 0.2003816794),
                        new D83TemperatureRatioMap(79, 0.1923809524),
                        new D83TemperatureRatioMap(80, 0.1870229008),
                        new D83TemperatureRatioMap(81, 0.1793893130),

                        new D83TemperatureRatioMap(82, 0.1714285714),
                        new D83TemperatureRatioMap(83, 0.1660305344),
                        new D83TemperatureRatioMap(84, 0.16),
                        new D83TemperatureRatioMap(85, 0.1545801527),

                        new D83TemperatureRatioMap(86, 0.1485714286),
                        new D83TemperatureRatioMap(87, 0.1431297710),
                        new D83TemperatureRatioMap(88, 0.1371428571),
                        new D83TemperatureRatioMap(89, 0.1314285714),

                        new D83TemperatureRatioMap(90, 0.1276190476),
                };

                // With HW 1000 and LW 1020, the ratio is 1.02. The first smaller entry is 37 at
                // 1.0, so the result is 36 + (1.04 - 1.02) / (1.04 - 1.0) * 1 = 36.5. A ratio
                // exactly equal to an entry falls through to the next entry and yields that
                // entry's temperature.
                double ratio = LW / (double)HW;
                for (int index=0; index<temperatureRatioMappingArray.length; index++)
                {
                    if (ratio>temperatureRatioMappingArray[index].ratioKdformatRFC)
                    {
                        if (index==0)
                        {
                            return CAL_RESULT.L.getStatus();
                        }
                        return temperatureRatioMappingArray[index-1].temperatureKdformatRFC + ((((temperatureRatioMappingArray[index-1].ratioKdformatRFC - ratio)
                                / (temperatureRatioMappingArray[index-1].ratioKdformatRFC - temperatureRatioMappingArray[index].ratioKdformatRFC)))*1);
                    }
                    else if (index==(temperatureRatioMappingArray.length-1))
                    {
                        return CAL_RESULT.H.getStatus();
                    }
                }
            }
            break;
            case BY_TABLE_104ET:
            {
                D83TemperatureRatioMap[] temperatureRatioMappingArray = {
                        new D83TemperatureRatioMap(-35, 24.2089041096),
                        new D83TemperatureRatioMap(-30, 17.7108843537),
                        new D83TemperatureRatioMap(-25, 13.0952380952),
                        new D83TemperatureRatioMap(-20,  9.80479452050),

                        new D83TemperatureRatioMap(-15, 7.345890411),
                        new D83TemperatureRatioMap(-10, 5.5924657534),
                        new D83TemperatureRatioMap(-5, 4.2773972603),
                        new D83TemperatureRatioMap(0,   3.2935153584),

                        new D83TemperatureRatioMap(5,  2.5563139932),
                        new D83TemperatureRatioMap(10, 1.9965870307),
                        new D83TemperatureRatioMap(15, 1.5733788396),
                        new D83TemperatureRatioMap(20, 1.2414965986),

                        new D83TemperatureRatioMap(25, 1.0),
                        new D83TemperatureRatioMap(30, 0.7959183673),
                        new D83TemperatureRatioMap(35, 0.6428571429),
                        new D83TemperatureRatioMap(40, 0.5238095238),

                        new D83TemperatureRatioMap(45, 0.425170068),
                        new D83TemperatureRatioMap(50, 0.3503401361),
                        new D83TemperatureRatioMap(55, 0.2857142857),
                        new D83TemperatureRatioMap(60, 0.2346938776),

                        new D83TemperatureRatioMap(65, 0.1966101695),
                        new D83TemperatureRatioMap(70, 0.1627118644),
                        new D83TemperatureRatioMap(75, 0.1355932203),
                        new D83TemperatureRatioMap(80, 0.1148648649),

                        new D83TemperatureRatioMap(85, 0.097972973),
                        new D83TemperatureRatioMap(90, 0.0810810811)
                };

                // A ratio of 1.1 lies between 20 (1.2415) and 25 (1.0), which gives 20 + (0.1415 /
                // 0.2415) * 5, about 22.9.
                double ratio = LW / (double)HW;
                for (int index=0; index<temperatureRatioMappingArray.length; index++)
                {
                    if (ratio>temperatureRatioMappingArray[index].ratioKdformatRFC)
                    {
                        if (index==0)
                        {
                            return CAL_RESULT.L.getStatus();
                        }
                        return temperatureRatioMappingArray[index-1].temperatureKdformatRFC + ((((temperatureRatioMappingArray[index-1].ratioKdformatRFC - ratio)
                                / (temperatureRatioMappingArray[index-1].ratioKdformatRFC - temperatureRatioMappingArray[index].ratioKdformatRFC)))*5);
                    }
                    else if (index==(temperatureRatioMappingArray.length-1))
                    {
                        return CAL_RESULT.H.getStatus();
                    }
                }
            }
            break;
        }
        return CAL_RESULT.ERR.getStatus();
    }
    /**
     * Uses the same interpolation with a step of 5. A ratio above the first entry gives 0.0 and
     * one not above any entry gives 95.0. For example, a ratio of 0.8 lies between 60 (1.0531) and
     * 65 (0.6622), which gives 60 + (0.2531 / 0.3909) * 5, about 63.24.
     */
    private double calHumidity(short HwData, short LwData, double calTemperature) {
        D83HumidityRatioMap[] HumidityRatioMappingArray = {
                new D83HumidityRatioMap(40, 10.6015180266),
                new D83HumidityRatioMap(45, 5.4592030361),
                new D83HumidityRatioMap(50, 2.9582542694),
                new D83HumidityRatioMap(55, 1.6660341556),

                new D83HumidityRatioMap(60, 1.0531309298),
                new D83HumidityRatioMap(65, 0.6622390892),
                new D83HumidityRatioMap(70, 0.4421252372),
                new D83HumidityRatioMap(75, 0.2865275142),

                new D83HumidityRatioMap(80, 0.1935483871),
                new D83HumidityRatioMap(85, 0.1366223909),
                new D83HumidityRatioMap(90, 0.0986717268),
                new D83HumidityRatioMap(95, 0.0702087287),
        };

        double ratio = LwData / (double)HwData;
        for (int index=0; index<HumidityRatioMappingArray.length; index++)
        {
            if (ratio>HumidityRatioMappingArray[index].ratioKdformatRFC)
            {
                if (index==0)
                {
                    return 0.0;
                }
                return (HumidityRatioMappingArray[index-1].HumidityKdformatRFC + ((((HumidityRatioMappingArray[index-1].ratioKdformatRFC - ratio)
                        / (HumidityRatioMappingArray[index-1].ratioKdformatRFC - HumidityRatioMappingArray[index].ratioKdformatRFC)))*5)) / (1);
            }
            else if (index==(HumidityRatioMappingArray.length-1))
            {
                return 95.0;
            }
        }
        return 0.0;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }



    /**
     * Tenths of a percent, as set by the resistance constructor.
     */
    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        Log.i(TAG, "Set Date " + FMT.format(date));
        this.date = date;
    }

    public double getTemperature() {
        return temperature;
    }

    /**
     * 37.0 gives 98.6. Status numbers are converted too, so the L status 319 becomes 606.2.
     */
    public double getTemperatureOfF() {
        return (9 * this.temperature / 5) + 32;
    }
    /**
     * Reads the current type, so setType must already hold a valid MODE ordinal.
     */
    public void setTemperature(double temperature) {
        switch (KdRef.MODE.values()[this.getType()])
        {
            case LIQUID:
                // Liquid does not need to reset temperature
                this.temperature = temperature;
                break;
            case FOREHEAD:
            {
                // Forehead temperature after re-calculate; the L and H markers stay as they are
                this.temperature = temperature == CAL_RESULT.L.getStatus() || temperature == CAL_RESULT.H.getStatus()
                        ? temperature : ((temperature - 33.0) / 2) + 35.5;
            }
            break;
            case AXILLARY:
                this.temperature = temperature;
                break;
            default:
                this.temperature = temperature;
        }

        // Status numbers take this path as well, so the ERR status marks the instance negative.
        if (this.temperature<0) {
            this.isNegative= true;
        }
    }

    public void setType(int type) {
        this.type = type;
    }
    public int getType() {
        return type;
    }

    /**
     * The checks run in order: validity, then status numbers, then isAlarm, then the per-mode
     * ranges in tenths. Animal mode tests the humidity field in place of the temperature. isAlarm
     * has no AMBIENT case, so a valid ambient reading is always NORMAL.
     */
    public MEASUREMENT_STATE getMeasurementState(){
        if (!this.isValid())
        {
            return MEASUREMENT_STATE.ERR;
        }
        else if (this.temperature == CAL_RESULT.L.getStatus())
        {
            return MEASUREMENT_STATE.L;
        }
        else if (this.temperature == CAL_RESULT.H.getStatus())
        {
            return MEASUREMENT_STATE.H;
        }
        else if (this.temperature == CAL_RESULT.ERR.getStatus())
        {
            return MEASUREMENT_STATE.ERR;
        }

        KdRef.MODE currentMode = KdRef.MODE.values()[this.getType()];

        if (currentMode != KdRef.MODE.ANIMMAL && isAlarm(currentMode, this.temperature))
        {
            return MEASUREMENT_STATE.ALARM;
        }
        else if (currentMode == KdRef.MODE.ANIMMAL && isAlarm(currentMode, humidity))
        {
            return MEASUREMENT_STATE.ALARM;
        }

        switch (KdRef.MODE.values()[this.getType()])
        {
            case AMBIENT:
            {
                return MEASUREMENT_STATE.NORMAL;
            }
            case LIQUID: {
                double currentValue = this.temperature;
                // A liquid reading below 10.0 gives L and one above 80.0 gives H; 37.0 or more
                // gives ALARM even when the reminders in isAlarm are switched off.
                if (currentValue * 10 < 100) {
                    return MEASUREMENT_STATE.L;
                } else if (currentValue * 10 > 800) {
                    return MEASUREMENT_STATE.H;
                } else if (currentValue * 10 >= 370) {
                    return MEASUREMENT_STATE.ALARM;
                }
                return MEASUREMENT_STATE.NORMAL;
            }
            case FOREHEAD:
            {
                double currentValue = this.temperature;
                // Below 32.0 gives L and above 43.9 gives H; everything between is NORMAL, because
                // the alarm check has already run.
                if (currentValue * 10 < 320) {
                    return MEASUREMENT_STATE.L;
                } else if (currentValue * 10 > 439) {
                    return MEASUREMENT_STATE.H;
                }
                return MEASUREMENT_STATE.NORMAL;
            }
            case AXILLARY:
            {
                double currentValue = this.temperature;
                if (currentValue * 10 < 320) {
                    return MEASUREMENT_STATE.L;
                } else if (currentValue * 10 > 439) {
                    return MEASUREMENT_STATE.H;
                }
                return MEASUREMENT_STATE.NORMAL;
            }
            case ANIMMAL:
            {
                return MEASUREMENT_STATE.NORMAL;
            }
            default:
                return MEASUREMENT_STATE.ERR;
        }
    }

    /**
     * A value below zero on the active scale is never announced; Scale true tests Celsius. So -5
     * °C with Scale false gives 23 °F and goes on to the state check.
     */
    public boolean isSpeak()
    {
        if (ProductRef.Scale && this.getTemperature()<0)
        {
            return false;
        }
        else if (!ProductRef.Scale && this.getTemperatureOfF()<0)
        {
            return false;
        }

        // Animal readings are announced only on ALARM, and other modes on NORMAL or ALARM.
        if(this.getType() == KdRef.MODE.ANIMMAL.ordinal()) {
            switch (this.getMeasurementState()) {
                case ALARM:
                return  true;
                default:
                    return false;
            }
        } else {
            switch (this.getMeasurementState()) {
                case NORMAL:
                case ALARM:
                    return true;
                default:
                    return false;
            }
        }
    }

    public void setNegative(boolean enable) {
        isNegative = enable;
    }
    public boolean isNegative() {
        return isNegative;
    }


    /**
     * currentValue is compared in tenths against thresholds kept in shared preferences. Every
     * reminder flag defaults to true.
     */
    public static boolean isAlarm(KdRef.MODE currentMode, double currentValue)
    {
        switch (currentMode)
        {
            case LIQUID:
                // Liquid alarms only below 80.0.
                if (currentValue*10<800)
                {
                    boolean reminder_making_checked = SharedPrefsUtil.getValue(EvvaVikActivity.activity, "reminder_making_checked", true);
                    boolean reminder_serving_checked = SharedPrefsUtil.getValue(EvvaVikActivity.activity, "reminder_serving_checked", true);
                    // With both liquid reminders on, reaching either threshold alarms: 45.0 gives
                    // 450, which is at least the serving default of 370.
                    if (reminder_making_checked && reminder_serving_checked)
                    {
                        if (currentValue * 10 >= (SharedPrefsUtil.getValue(EvvaVikActivity.activity, "reminder_making", 700)) || (currentValue * 10 >= (SharedPrefsUtil.getValue(EvvaVikActivity.activity, "reminder_serving", 370))))
                            return true;
                    }
                    else if (reminder_making_checked && currentValue*10>=(SharedPrefsUtil.getValue(EvvaVikActivity.activity, "reminder_making", 700)))
                    {
                        return true;
                    }
                    else if (reminder_serving_checked && currentValue*10>=(SharedPrefsUtil.getValue(EvvaVikActivity.activity, "reminder_serving", 370)))
                    {
                        return true;
                    }
                }
                break;
            case FOREHEAD:
            case AXILLARY:
            {
                // Forehead and axillary alarm only below 43.9. With the reminder on, 37.6 gives
                // 376, which reaches the default of 375.
                if (currentValue * 10 < 439)
                {
                    boolean reminder_temperature_checked = SharedPrefsUtil.getValue(EvvaVikActivity.activity, "reminder_temperature_checked", true);
                    if (reminder_temperature_checked && currentValue * 10 >= (SharedPrefsUtil.getValue(EvvaVikActivity.activity, "reminder_temperature", 375))) {
                        return true;
                    }
                }
            }
            break;
            case ANIMMAL:
            {
                // The value is used as passed; getMeasurementState passes humidity in tenths, so
                // 700 stands for 70.0.
                if (SharedPrefsUtil.getValue(EvvaVikActivity.activity, "reminder_diaper_checked", true) && currentValue >= 700)
                {
                    return true;
                }
            }
        }
        return false;
    }
}
