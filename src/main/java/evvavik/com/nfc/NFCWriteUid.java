/*
 * Checks a birthday, a numeric code of up to four digits and a short name entered in a dialog,
 * packs them into a 12-byte nibble record, and writes that record to an NFC tag off the UI thread.
 * doInBackground reads the dialog fields, validates them (using checkUID), builds the record with
 * DataToEEPORM and YearToByteArray, then writes either a command APDU over IsoDep or block 14
 * through ST, depending on which constructor was used. Each outcome is published as an NFCV
 * ordinal, and onProgressUpdate shows a matching toast, reading errMsg for validation failures.
 * EEPORMToData reverses the packing and returns null when any field is out of range.
 */
package evvavik.com.nfc;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.evvavik.dev.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import evvavik.NFCV;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DataDevice;

public class NFCWriteUid extends AsyncTask<Void, Integer, Void> {

    private Tag tag;
    /**
     * Set in the background thread just before NO_DATA is published, so onProgressUpdate can show
     * the message that goes with it.
     */
    private String errMsg;
    private Context context;
    /**
     * Taken from MyDialog's static fields when the task is built, so the dialog must already have
     * created them.
     */
    private EditText uidEdit, birthEdit, firstNEdit, lastNEdit;
    private DataDevice dataDevice;
    /**
     * Chooses the transport: false sends an APDU over IsoDep on tag, true writes through ST using
     * dataDevice.
     */
    private boolean isST;
    /**
     * IsoDep route; dataDevice stays null.
     */
    public NFCWriteUid(Context context, Tag tag) {
        this.tag = tag;
        this.errMsg = "";
        this.context = context;
        this.uidEdit = MyDialog.uidEdit;
        this.birthEdit = MyDialog.birthdayEdit;
        this.firstNEdit = MyDialog.firstNameEdit;
        this.lastNEdit = MyDialog.lastNameEdit;
        this.isST = false;
    }

    /**
     * ST route; tag stays null, so this instance never touches IsoDep.
     */
    public NFCWriteUid(Context context, DataDevice dataDevice) {
        this.errMsg = "";
        this.context = context;
        this.uidEdit = MyDialog.uidEdit;
        this.birthEdit = MyDialog.birthdayEdit;
        this.firstNEdit = MyDialog.firstNameEdit;
        this.lastNEdit = MyDialog.lastNameEdit;
        this.dataDevice = dataDevice;
        this.isST = true;
    }

    @Override
    protected Void doInBackground(Void... params) {

        String uid = uidEdit.getText().toString();
        // Empty input is caught here because checkUID would report it as too long: ".{1,4}" needs
        // at least one character.
        if (uid.isEmpty()) {
            errMsg = "UID is required !!";
            publishProgress(NFCV.NO_DATA.ordinal());
            return null;
        }
        String uidPayload = checkUID(uid);
        if (!uidPayload.equals("success")) {
            errMsg = uidPayload;
            publishProgress(NFCV.NO_DATA.ordinal());
            return null;
        }

        int birthYear;
        int birthMonth;
        int birthDay;
        String birthdayPayload = birthEdit.getText().toString();
        if (birthdayPayload.isEmpty()) {
            errMsg = "Birthday is required !!";
            publishProgress(NFCV.NO_DATA.ordinal());
            return null;
        } else {
            try {
                String birthdayText = birthEdit.getText().toString().trim();

                // Parsed with the locale's medium date format; any parse failure falls into the
                // catch below and gets the same message as an empty field. Calendar.MONTH is
                // zero-based, hence the +1 giving 1 to 12.
                Date date = DateFormat.getMediumDateFormat(ProductRef.cur_activity).parse(birthdayText);
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date);
                birthYear = calendar.get(Calendar.YEAR);
                birthMonth = calendar.get(Calendar.MONTH) + 1;
                birthDay = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (Exception e) {
                errMsg = "Birthday is required !!";
                publishProgress(NFCV.NO_DATA.ordinal());
                return null;
            }
        }

        // Only both names empty is rejected; either one alone is enough.
        if (firstNEdit.getText().toString().isEmpty() && lastNEdit.getText().toString().isEmpty()) {
            errMsg = "Your Name is required !!";
            publishProgress(NFCV.NO_DATA.ordinal());
            return null;
        }

        // The names are joined with no separator. The limit counts encoded bytes, not characters,
        // because the record keeps exactly five name bytes at offsets 7 to 11.
        String name = firstNEdit.getText().toString() + lastNEdit.getText().toString();
        byte[] nameBs = name.getBytes();
        Log.d("BBTCurry", "nameBs: "+nameBs.length);
        if (nameBs.length > 5)
        {
            errMsg = "Your name is over 5 words !";
            publishProgress(NFCV.NO_DATA.ordinal());
            return null;
        }

        try {
            byte[] wrUid = DataToEEPORM(birthYear,
                    birthMonth,
                    birthDay,
                    uid,
                    name);

            Log.d("BBTCurry","wrUid:"+Helper.getHexStr(wrUid));

            // Thirteen bytes: one leading zero byte, then the record. Only the ST route uses this
            // array.
            byte[] uidArr = new byte[wrUid.length+1];
            System.arraycopy(wrUid, 0, uidArr, 1, wrUid.length);


            if (!isST)
            {
                IsoDep tech = IsoDep.get(tag);

                if (tech != null) {
                    // Five header bytes, then the 12 data bytes; byte 4 is the data length, so 12
                    // here.
                    byte[] copyArr = new byte[wrUid.length + 5];
                    copyArr[0] = (byte) 0x00;
                    copyArr[1] = (byte) 0xD6;
                    copyArr[2] = (byte) 0x00;
                    copyArr[3] = (byte) 0x39;
                    copyArr[4] = (byte) wrUid.length;
                    System.arraycopy(wrUid, 0, copyArr, 5, wrUid.length);

                    // If the link is not up after connect, result stays null and the status check
                    // below reports a write failure.
                    tech.connect();
                    Log.d("BBTCurry", "copyArr:" + Helper.getHexStr(copyArr));
                    byte[] result = null;
                    if (tech.isConnected()) {
                        result = tech.transceive(copyArr);
                        Log.d("BBTCurry", "result: " + Helper.getHexStr(result));
                        Log.d("BBTCurry", "------------------------------------------");
                    }
                    // the record is written only when the tag is up and answers status 90 00
                    if (result == null || result.length < 2 || result[result.length - 2] != (byte) 0x90 || result[result.length - 1] != 0) {
                        publishProgress(NFCV.NFC_WRITE_FAIL.ordinal());
                        return null;
                    }
                } else {
                    publishProgress(NFCV.NFC_WRITE_FAIL.ordinal());
                    return null;
                }
            }else {
                // ST reports success as a boolean, so this route publishes its result and returns
                // without reaching the final SUCCESS below.
                boolean isSuccess = ST.WriteBlock(14, uidArr, dataDevice);
                Log.d("BBTCurry", "isSuccess:"+isSuccess);
                if (isSuccess) {
                    publishProgress(NFCV.SUCCESS.ordinal());
                    return null;
                } else {
                    publishProgress(NFCV.NFC_WRITE_FAIL.ordinal());
                    return null;
                }
            }
        } catch (Exception e) {
            // Any exception, including connect or transceive I/O errors and a year with fewer than
            // four digits, ends as NFC_WRITE_FAIL.
            Log.d("BBTCurry", "Exception:" + e);
            publishProgress(NFCV.NFC_WRITE_FAIL.ordinal());
            return null;
        }

        // Reached only by the IsoDep route after a 90 00 status.
        publishProgress(NFCV.SUCCESS.ordinal());
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);
        // Runs on the UI thread and turns the published ordinal back into an NFCV constant through
        // values().
        switch (NFCV.values()[values[0]])
        {
            case NO_DATA:
                Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                break;
            case SUCCESS:
                Toast.makeText(context, "Successfully !!", Toast.LENGTH_SHORT).show();
                break;
            case WRITE_UID_FAIL:
                Toast.makeText(context, EvvaVikActivity.activity.getResources().getString(R.string.unsupport_nfc_write), Toast.LENGTH_SHORT).show();
                break;
            case NFC_WRITE_FAIL:
                Toast.makeText(context, "NFC read error!", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(context, " Retry again !!", Toast.LENGTH_SHORT).show();
                break;
        }
    }


    /**
     * Returns the text "success" or an error message, and the caller compares against that exact
     * text. For example, "12345" fails the length test and "12a" fails the digit test.
     */
    public static String checkUID(String UIDStr) {
        if (!UIDStr.matches(".{1,4}")) {
            return "UID is over 4 words!";
        }
        if (!UIDStr.matches("[0-9]{1,4}")) {
            return "UID must be a number!";
        }
        return "success";
    }

    /**
     * Layout: nibble 0 is 4, then four year digits, two month digits, two day digits, four code
     * digits, the name length, and the name bytes from offset 7, with unused bytes left at 0xFF.
     * Example: 1990, 7, 5, "42", "Ann" gives 41 99 00 70 50 04 23 41 6E 6E FF FF.
     */
    public static byte[] DataToEEPORM(int year, int month, int date, String uidHex, String nameStr) {


        // Indexes 0 to 3 are read below, so the year must have at least four digits, and any
        // digits beyond the fourth are dropped.
        byte[] yearByte = YearToByteArray(year);

        byte monByte = (byte) month;
        byte dateByte = (byte) date;

        // uid trans type
        StringBuilder sb = new StringBuilder(uidHex);
        while (sb.length() < 4) {
            sb.insert(0, "0"); // 左補
        }

        byte[] UIDByte = sb.toString().getBytes();

        // name trans type
        byte[] nameByte = nameStr.getBytes();
        int nameLen = nameByte.length;

        byte[] result = new byte[12];


        for (int i = 0; i < UIDByte.length; i++) {
            // ASCII digits '0' to '9' are 0x30 to 0x39, so masking the low nibble leaves the
            // digit's value: "0042" becomes 0, 0, 4, 2.
            UIDByte[i] = (byte) (UIDByte[i] & 0x0F);
        }
        Log.d("BBTCurry", "EEPROM: " + Helper.getHexStr(UIDByte));
        // Fill-EEPROM
        Arrays.fill(result, (byte) 0xFF);
        result[0] = (byte) (0x40 | yearByte[0]);
        result[1] = (byte) ((yearByte[1] << 4) | yearByte[2]);
        result[2] = (byte) ((yearByte[3] << 4) | (monByte / 10));
        result[3] = (byte) (((monByte % 10) << 4) | (dateByte / 10));
        result[4] = (byte) (((dateByte % 10) << 4) | UIDByte[0]);
        result[5] = (byte) ((UIDByte[1] << 4) | UIDByte[2]);
        // The name length of at most 5 fits the low nibble beside the last code digit.
        result[6] = (byte) ((UIDByte[3] << 4) | nameLen);
        System.arraycopy(nameByte, 0, result, 7, nameByte.length);

        Log.d("BBTCurry", "EEPROM: " + Helper.getHexStr(result));

        return result;
    }

    /**
     * Expects at least 12 bytes. Returns null when the year is above the current year or below
     * 1900, the month is outside 1 to 12, the day is outside 1 to 31 (no per-month check), a code
     * nibble is above 9, or the stored name length disagrees with the padding.
     */
    public static HashMap<String,String> EEPORMToData(byte[] eeprom)
    {
        HashMap<String,String> result = new HashMap<>();

        Log.d("UIDPayload","eeprom: "+ Helper.getHexStr(eeprom));

        int[] year = new int[4];
        // Masking with 15 drops the leading marker nibble. For later bytes, shifting first and
        // then masking gives the high nibble even when sign extension makes the byte negative.
        year[0] = (eeprom[0] & 15) * 1000 ;
        year[1] = ((eeprom[1]  >> 4) & 15 ) * 100;
        year[2] = (eeprom[1] & 15) * 10 ;
        year[3] = (eeprom[2]  >> 4) & 15 ;
        int tmp =0;
        for (int i = 0 ; i < year.length ;i++)
        {
            tmp+= year[i];
        }
        //年1900~
         if (tmp > new Date().getYear() + 1900) return null;
         if (tmp < 1900) return null;

        int month;
        month = (eeprom[2] & 15) *10 ;
        month += (eeprom[3]  >> 4) & 15 ;
        if (month <1) return null;
        if (month >12) return null;


        int day;
        day = (eeprom[3] & 15) * 10 ;
        day += (eeprom[4] >> 4) & 15 ;

        if (day <1) return null;
        if (day >31) return null;

        int[] uid = new int[4];
        uid[0] =  eeprom[4] & 15;
        uid[1] = (eeprom[5] >> 4) & 15;
        uid[2] = eeprom[5] & 15;
        uid[3] = (eeprom[6] >> 4) & 15;
        for (int i=0; i < uid.length; i++)
        {
            if (uid[i] > 9 || uid[i] < 0)
                return null;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0 ; i < uid.length; i++)
            sb.append(Integer.toString(uid[i]));
        if (sb.toString().length() > 4) return null;

        int len = eeprom[6] & 15;
        Log.d("UIDPayload","len: "+len);

        byte[] namePre = new byte[5];
        System.arraycopy(eeprom,7,namePre,0,namePre.length);

        // Counts 0xFF (-1 as a signed byte) and 0x00 among the five name bytes. For "Ann" that is
        // two bytes, and 5 − 2 = 3 matches the stored length.
        int aCount=0;
        for (int g = 0; g < namePre.length ;g++)
        {
            byte aPre = namePre[g];
            Log.d("UIDPayload",Helper.getHexStr(new byte[]{aPre})+"Count: "+aCount);
            if ( aPre == -1 || aPre == 0)
                aCount++;
        }
        Log.d("UIDPayload","Count: "+aCount);
        if ((5 - aCount) != len)
            return null;

        // Only the first len bytes are decoded, so the 0xFF padding is left out of the name.
        byte[] name = new byte[len];
        System.arraycopy(eeprom,7,name,0,name.length);
        String name_result = new String(name);
        Log.d("UIDPayload","Name_result: "+name_result);

        Log.d("UIDData", "year       : " + Arrays.toString(year));

        result.put("year", Integer.toString(tmp));
        result.put("month",Integer.toString(month));
        result.put("day", Integer.toString(day));
        result.put("uid",sb.toString());
        result.put("name", name_result);

        return result;
    }

    /**
     * Splits a non-negative year into decimal digits, most significant first. 1990 collects 0, 9,
     * 9, 1, which reverse to {1, 9, 9, 0}. The do-while turns 0 into {0}.
     */
    public static byte[] YearToByteArray(int year)
    {
        byte[] result;

        List<Byte> list = new ArrayList<>();


        do {
            int digit = year % 10;
            year = year / 10;
            list.add((byte) digit);

        } while (year != 0);

        Collections.reverse(list);

        result = new byte[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] =  list.get(i);
        }
        Log.d("BBTCurry", "result: " + Helper.getHexStr(result));
        return result;
    }

}
