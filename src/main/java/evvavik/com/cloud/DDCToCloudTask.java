/*
 * Uploads stored measurement readings to a cloud service on a background thread and reports the
 * outcome in dialogs or toasts. For the hospital product, it groups the given records by card and
 * registers each card holder with a server. It then uploads each card's readings and deletes every
 * record whose pending count comes back to zero. For any other product, DB() first copies rows
 * from the local result database into static arrays on SharedPrefsUtil, and those rows are
 * uploaded under the single stored card id. Progress codes 1 (started), 2 (finished, with optional
 * counts) and 3 (failure) pass from the worker to onProgressUpdate, and onPostExecute then resets
 * the shared selection and screen state.
 */
package evvavik.com.cloud;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.evvavik.dev.R;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.gson.UploadAllDataReq;
import evvavik.com.gson.UploadAllDataRes;
import evvavik.com.gson.UploadUserInfoReq;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.sqlite.DdcRecord;
import evvavik.com.sqlite.HealthCard;
import evvavik.com.sqlite.InsuranceCard;
import evvavik.hospital.HospitalRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DataBank;
import evvavik.pub.POP;

/**
 * Takes no input parameters, reports integer progress codes and always returns a null String
 * result.
 */
public class DDCToCloudTask extends AsyncTask<Void, Integer, String> {
    public static final String TAG = "DDCToCloudTask";

    /**
     * The constructor's Context after the cast; it serves as the Context for card, record and
     * database calls and supplies errDialog and getString.
     */
    private UiListFrame context;
    /**
     * Used only by the hospital branch; positions in this list are the keys of Success and the
     * values stored in IndexMap.
     */
    private List<DdcRecord> list;

    /**
     * The pattern is the date format, a space and the time format, which is the shape DB() builds
     * for each TIME entry, so those strings parse back here.
     */
    SimpleDateFormat ft = new SimpleDateFormat(ProductRef.DATE_FORMAT + " " + ProductRef.TIME_FORMAT);
    /**
     * Static, so it is shared by every instance; each DB() call replaces both db and resultData.
     */
    static SQLiteDatabase db;
    static Vector<DataBank> resultData;
    int dblength = 0;
    /**
     * Set from IPD > 0 just before each blood-pressure reading is built, so it holds the flag of
     * the last entry handled.
     */
    Boolean ipd;

    /**
     * The Context passed in must be a UiListFrame, or the cast throws ClassCastException.
     */
    public DDCToCloudTask(Context context, List<DdcRecord> list) {
        this.context = (UiListFrame) context;
        this.list = list;
    }

    /**
     * Runs on the worker thread, and all UI feedback goes through publishProgress, which Android
     * delivers to onProgressUpdate on the main thread. It always publishes 1 first. The hospital
     * branch may publish 3 for each card that fails and always ends with 2 plus the counts, while
     * the other branch can return early after a 3.
     */
    @Override
    protected String doInBackground(Void... infos) {
        publishProgress(1);

        // select_type holds a PID ordinal, so it must be a valid index into PID.values().
        if(ProductRef.select_type == PID.HOSPITAL.ordinal()) {
            // Cards holds health cards and Users holds insurance card holders, both keyed by the
            // record's unique key. Data collects each key's readings in the order added, IndexMap
            // gives the list index of the record behind each of those readings in the same order,
            // and Success counts each record's readings that are not yet acknowledged.
            Map<String, HealthCard> Cards = new HashMap<>();
            Map<String, UploadUserInfoReq> Users = new HashMap<>();
            Map<String, UploadAllDataReq> Data = new HashMap<>();
            Map<String, ArrayList<Integer>> IndexMap = new HashMap<>();
            Map<Integer, Integer> Success = new HashMap<>();

            for (int i = 0; i < list.size(); i++) {
                DdcRecord Record = list.get(i);
                // A null record never enters Success, so it is neither counted nor deleted.
                if (Record == null) continue;
                String cardNumber = Record.getUniqueKey(context);

                switch (Record.getCardType()) {
                    case DdcRecord.TYPE_INSURANCE_CARD: {
                        InsuranceCard Card = (InsuranceCard) Record.getCard(context);
                        // Only the first record for a key builds the user info; later records with
                        // the same key only add readings.
                        if (!Users.containsKey(cardNumber)) {
                            int Gender;
                            // Only the second character of the ROC id is read, so an id shorter
                            // than two characters throws StringIndexOutOfBoundsException.
                            switch (Card.getRocId().substring(1, 2)) {
                                case "1":
                                case "A":
                                case "C":
                                    Gender = 1;
                                    break;
                                case "2":
                                case "B":
                                case "D":
                                    Gender = 2;
                                    break;
                                default:
                                    Gender = 0;
                                    break;
                            }
                            Users.put(cardNumber, new UploadUserInfoReq(Card.getCardId(), Card.getName(), Card.getRocId(), Card.getBirthday(), Gender));
                        }
                    }
                    break;
                    case DdcRecord.TYPE_HEALTH_CARD: {
                        if (!Cards.containsKey(cardNumber)) Cards.put(cardNumber, (HealthCard) Record.getCard(context));
                    }
                    break;
                }
                // Every key gets entries in Data and IndexMap even when its record adds no
                // reading. A record that adds none stays at 0 in Success, so it later counts as a
                // success and is deleted.
                if (!Data.containsKey(cardNumber)) Data.put(cardNumber, new UploadAllDataReq());
                if (!IndexMap.containsKey(cardNumber)) IndexMap.put(cardNumber, new ArrayList<>());
                Success.put(i, 0);
                // Each measurement present adds one reading, one IndexMap entry and one to the
                // record's count. For example, a record with a blood-pressure and a glucose
                // reading starts at 2 and needs two acknowledgements.
                if (Record.getMeasuredAtBpm() != null) {
                    IndexMap.get(cardNumber).add(i);
                    Success.put(i, Success.get(i) + 1);
                    Data.get(cardNumber).getData().add(new UploadAllDataReq.Bpm(
                            Record.getDccSn()
                            , ISO_FMT.format(Record.getMeasuredAtBpm())
                            , ConnectServer.getClientId()
                            , Record.getSysP()
                            , Record.getDiaP()
                            , Record.getPulse()
                            , Record.getIpd()));
                }

                if (Record.getMeasuredAtTmm() != null) {
                    IndexMap.get(cardNumber).add(i);
                    Success.put(i, Success.get(i) + 1);
                    Data.get(cardNumber).getData().add(new UploadAllDataReq.Tmm(
                            Record.getDccSn()
                            , ISO_FMT.format(Record.getMeasuredAtTmm())
                            , ConnectServer.getClientId()
                            , Record.getTemp()));
                }

                if (Record.getMeasuredAtBmi() != null) {
                    IndexMap.get(cardNumber).add(i);
                    Success.put(i, Success.get(i) + 1);
                    Data.get(cardNumber).getData().add(new UploadAllDataReq.Bmi(
                            Record.getDccSn()
                            , ISO_FMT.format(Record.getMeasuredAtBmi())
                            , ConnectServer.getClientId()
                            , Record.getWeight()
                            , null
                            , null
                            , null
                            , null
                            , null
                            , null
                            , null));
                }else if(SharedPrefsUtil.KP_7800_KG_MANUAL!=0) {
                    Date now = new Date();
                    IndexMap.get(cardNumber).add(i);
                    Success.put(i, Success.get(i) + 1);
                    Data.get(cardNumber).getData().add(new UploadAllDataReq.Bmi(
                            Record.getDccSn()
                            , ISO_FMT.format(now)
                            , ConnectServer.getClientId()
                            , SharedPrefsUtil.KP_7800_KG_MANUAL/10f
                            , null
                            , null
                            , null
                            , null
                            , null
                            , null
                            , null));
                    SharedPrefsUtil.KP_7800_KG_MANUAL=0;
                }

                if (Record.getMeasuredAtGlu() != null) {
                    IndexMap.get(cardNumber).add(i);
                    Success.put(i, Success.get(i) + 1);
                    Data.get(cardNumber).getData().add(new UploadAllDataReq.Glu(
                            Record.getDccSn()
                            , ISO_FMT.format(Record.getMeasuredAtGlu())
                            , ConnectServer.getClientId()
                            , Record.getGlucose()
                            , Record.getAcpc()));
                }
            }

            // Insurance card holders are uploaded through ConnectServer here, and health card
            // holders through GlobalConnectServer below. A key whose record type is neither is
            // never uploaded, so its counts stay above 0.
            for (String cardNumber : Users.keySet()) {
                UploadUserInfoReq User = Users.get(cardNumber);
                UploadAllDataReq Upload = Data.get(cardNumber);
                //取得id and token
                String res = ConnectServer.getId(User);

                // The id comes from the decoded JWT payload's "id" field and the token from the
                // raw response's "data" field. JSONObject.get throws when a key is missing, and a
                // null or malformed response throws inside JWTdecoded, so both cases land in the
                // catch. Because the id is read first, a missing "data" field leaves the id set
                // and the token null.
                String id = null, token = null;
                try {
                    JSONObject jsonObject = new JSONObject(JWTdecoded(res));
                    if (jsonObject.get("id") != null)
                        id = jsonObject.get("id").toString();
                    jsonObject = new JSONObject(res);
                    if (jsonObject.get("data") != null)
                        token = jsonObject.get("data").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A key with no id is skipped after publishing 3; its records keep nonzero counts
                // and are reported as failures.
                if (id == null || id.isEmpty()) {
                    publishProgress(3);
                    Log.w(TAG, "Can't get UID by " + cardNumber);
                    continue;
                }

                // A key with no readings is skipped without calling the upload endpoint.
                if (Upload.getData().size() == 0) continue;

                Log.i("rob", "id:" + id);
                //上傳量測資料
                UploadAllDataRes result = ConnectServer.uploadAllData(token, id, Upload);
                Log.i("rob", "up:" + result);
                if (result == null || result.getData() == null) {
                    publishProgress(3);
                    Log.w(TAG, "Can't upload all data by " + cardNumber);
                    continue;
                }
                ArrayList<UploadAllDataRes.Result> Result = result.getData();

                // Results are matched to readings by position: the i-th result belongs to the i-th
                // reading added for this key, and an "OK" status decrements that record's count.
                // For example, readings from records 0, 0 and 3 with results OK, error and OK
                // leave record 0 at 1 and record 3 at 0.
                for (int i = 0; i < Result.size(); i++) {
                    if (Result.get(i).getStatus() != null && Result.get(i).getStatus().equals("OK")) {
                        int index = IndexMap.get(cardNumber).get(i);
                        Success.put(index, Success.get(index) - 1);
                    }
                }
            }

            for (String cardNumber : Cards.keySet()) {
                Log.v(TAG, "cardNumber " + cardNumber);
                UploadAllDataReq Upload = Data.get(cardNumber);
                HealthCard Card = Cards.get(cardNumber);

                String res = GlobalConnectServer.getId(cardNumber, Card.getGender(), Card.getHeight(), Card.getBirthday());
                String id = null, token = null;
                try {
                    JSONObject jsonObject = new JSONObject(JWTdecoded(res));
                    if (jsonObject.get("id") != null)
                        id = jsonObject.get("id").toString();
                    jsonObject = new JSONObject(res);
                    if (jsonObject.get("data") != null)
                        token = jsonObject.get("data").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (id == null || id.isEmpty()) {
                    publishProgress(3);
                    Log.w(TAG, "Can't get UID by " + cardNumber);
                    continue;
                }

                if (Upload.getData().size() == 0) continue;

                UploadAllDataRes result = GlobalConnectServer.uploadAllData(token, id, Upload);

                if (result == null || result.getData() == null) {
                    publishProgress(3);
                    Log.w(TAG, "Can't upload all data by " + cardNumber);
                    continue;
                }
                ArrayList<UploadAllDataRes.Result> Result = result.getData();

                // Here any non-null status decrements the count, not only "OK".
                for (int i = 0; i < Result.size(); i++) {
                    if (Result.get(i).getStatus() != null) {
                        int index = IndexMap.get(cardNumber).get(i);
                        Success.put(index, Success.get(index) - 1);
                    }
                }
            }

            // Records whose count is back to 0 are deleted from local storage and counted as
            // successes; the rest stay and count as failures. Both totals go out with code 2.
            int success = 0;
            int failure = 0;
            for (Integer recordIndex : Success.keySet()) {
                if (Success.get(recordIndex) != 0) {
                    Log.i(TAG, "DdcRecord update fail " + list.get(recordIndex).getId());
                    ++failure;
                } else {
                    Log.i(TAG, "DdcRecord update success " + list.get(recordIndex).getId());
                    ++success;
                    DdcRecord record = list.get(recordIndex);
                    record.delete(context);
                }
            }
            publishProgress(2, success, failure);
        }else{
            // DB() must run first, because the code below reads the arrays and HISTORYCOUNT that
            // it fills.
            DB();
            String CARDID = null;
            // When no rows were taken, nothing is uploaded and only code 2 with zero counts is
            // published.
            if (SharedPrefsUtil.HISTORYCOUNT != 0) {
                Map<String, UploadAllDataReq> Data = new HashMap<>();
                Map<String, ArrayList<Integer>> IndexMap = new HashMap<>();
                // Keeps the last parsed time when a later entry can't be parsed
                Date now = new Date();
                // Only KP and KG build readings here; the switch has no other case.
                switch (PID.values()[ProductRef.select_type]) {
                    case KP:
                    case KG:
                        if (SharedPrefsUtil.TIME == null) {
                            CARDID = null;
                            break;
                        }
                        // All entries go up under this one stored card id, which must have at
                        // least two characters for the gender lookup further down.
                        CARDID = SharedPrefsUtil.CARDID;

                        if (!Data.containsKey(CARDID)) Data.put(CARDID, new UploadAllDataReq());
                        if (!IndexMap.containsKey(CARDID)) IndexMap.put(CARDID, new ArrayList<>());

                        // For Jiamei on the result screen, only entry 0 is sent, which is the
                        // newest row given DB()'s ordering. The break leaves the outer switch, so
                        // the history loop is skipped.
                        if (SharedPrefsUtil.KPCID2.equals("Jiamei")) {
                            if (ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()) {
                                try {
                                    now = ft.parse(SharedPrefsUtil.TIME[0]);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                ipd = SharedPrefsUtil.IPD[0] > 0;

                                Data.get(CARDID).getData().add(new UploadAllDataReq.Bpm(
                                        ""
                                        , ISO_FMT.format(now)
                                        , SharedPrefsUtil.KPCID[0]
                                        , SharedPrefsUtil.SYS[0]
                                        , SharedPrefsUtil.DIA[0]
                                        , SharedPrefsUtil.Pulse[0]
                                        , ipd));
                                break;
                            }
                        }
                        // Builds one reading per taken row and sends that row's cid as the client
                        // id. For KG, glucose sits in the SYS column in tenths and integer
                        // division truncates it, so 1057 becomes 105; the Pulse column plus one is
                        // sent as the acpc value, so a stored 0 becomes 1.
                        for (int i = 0; i < SharedPrefsUtil.HISTORYCOUNT; i++) {
                            System.out.println(SharedPrefsUtil.KPCID[i]);
                            ipd = SharedPrefsUtil.IPD[i] > 0;
                            try {
                                now = ft.parse(SharedPrefsUtil.TIME[i]);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            System.out.println(SharedPrefsUtil.TIME[i]);
                            switch (PID.values()[ProductRef.select_type]) {
                                case KP:
                                    Data.get(CARDID).getData().add(new UploadAllDataReq.Bpm(
                                            ""
                                            , ISO_FMT.format(now)
                                            , SharedPrefsUtil.KPCID[i]
                                            , SharedPrefsUtil.SYS[i]
                                            , SharedPrefsUtil.DIA[i]
                                            , SharedPrefsUtil.Pulse[i]
                                            , ipd));
                                    break;
                                case KG:
                                    Data.get(CARDID).getData().add(new UploadAllDataReq.Glu(
                                            ""
                                            , ISO_FMT.format(now)
                                            , SharedPrefsUtil.KPCID[i]
                                            , SharedPrefsUtil.SYS[i] / 10
                                            , SharedPrefsUtil.Pulse[i] + 1));
                                    break;
                            }
                        }
                        break;
                }
                // a letter in place of the gender digit reads as the hospital branch reads it
                String gender = CARDID.substring(1, 2);
                // This user has no card id, and the stored card id serves as both the name and the
                // ROC id.
                UploadUserInfoReq User = new UploadUserInfoReq(
                        null
                        , CARDID
                        , CARDID
                        , SharedPrefsUtil.BIRTHDAY
                        , gender.matches("\\d") ? Integer.parseInt(gender, 10) : "AC".contains(gender) ? 1 : "BD".contains(gender) ? 2 : 0);
                UploadAllDataReq Upload = Data.get(CARDID);
                //取得id and token
                String res = ConnectServer.getId(User);

                String id = null, token = null;
                try {
                    JSONObject jsonObject = new JSONObject(JWTdecoded(res));
                    if (jsonObject.get("id") != null)
                        id = jsonObject.get("id").toString();
                    jsonObject = new JSONObject(res);
                    if (jsonObject.get("data") != null)
                        token = jsonObject.get("data").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // In this branch a failure returns at once, so code 2 is never published after a
                // 3.
                if (id == null || id.isEmpty()) {
                    publishProgress(3);
                    Log.w(TAG, "Can't get UID by " + CARDID);
                    return null;
                }

                // An empty upload returns without publishing 2 or 3.
                if (Upload.getData().size() == 0) return null;

                Log.i("rob", "id:" + id);
                //上傳量測資料
                UploadAllDataRes result = ConnectServer.uploadAllData(token, id, Upload);
                Log.i("rob", "up:" + result);
                if (result == null || result.getData() == null) {
                    publishProgress(3);
                    Log.w(TAG, "Can't upload all data by " + CARDID);
                    return null;
                }
            }
            // Reached after a successful upload or when HISTORYCOUNT is 0. The counts are always
            // zero here, and the KP/KG branch of onProgressUpdate shows HISTORYCOUNT in their
            // place.
            publishProgress(2, 0, 0);
            if (SharedPrefsUtil.TIME == null && ProductRef.select_type != PID.HOSPITAL.ordinal()) {
                publishProgress(3);
            }
        }

        return null;
    }

    /**
     * Runs on the main thread: values[0] is the code, and values[1] and values[2] are the optional
     * success and failure counts. Each dialog message is set on MyDialog.msgTxt after errDialog
     * opens the popup, in that order.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        switch (PID.values()[ProductRef.select_type]) {
            case KP:
            case KG:
                // For Jiamei with the measure-only flag, short toasts replace the dialog. Codes 2
                // and 3 clear the flag, so any later code in the same run, such as a 3 that
                // follows a 2, goes to the dialog branch.
                if (SharedPrefsUtil.KPCID2.equals("Jiamei") && SharedPrefsUtil.ONLY_MEASURE_UPDLOAD) {
                    switch (values[0]) {
                        case 1:
                            MyDialog.cancel();
                            Toast.makeText(context, R.string.uploading_the_data, Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(context,R.string.kp_records_uploaded_success, Toast.LENGTH_SHORT).show();
                            SharedPrefsUtil.ONLY_MEASURE_UPDLOAD = false;
                            break;
                        case 3:
                            Toast.makeText(context, R.string.uploaded_failed, Toast.LENGTH_SHORT).show();
                            SharedPrefsUtil.ONLY_MEASURE_UPDLOAD = false;
                            break;
                    }
                } else {
                    switch (values[0]) {
                        case 1:
                            MyDialog.cancel();
                            context.errDialog(POP.UPDATA_NO_BUTTON.ordinal());
                            MyDialog.msgTxt.setText(context.getString(R.string.uploading_the_data));
                            break;
                        case 2:
                            MyDialog.cancel();
                            context.errDialog(POP.INTERNET_ERR.ordinal());
                            String message = "";
                            // This branch shows HISTORYCOUNT instead of values[1] and gives the
                            // failure text no count. Because KP and KG only ever receive 2 with
                            // zero counts, the message ends up as the success text with
                            // HISTORYCOUNT.
                            if (values.length > 1 && values[1] != null && values[1] != 0)
                                message += context.getString(R.string.n_records_uploaded_success, SharedPrefsUtil.HISTORYCOUNT);
                            if (values.length > 2 && values[2] != null && values[2] != 0) {
                                if (!message.isEmpty()) message += "\n";
                                message += context.getString(R.string.n_records_uploaded_failed);
                            }
                            if (message.isEmpty()) {
                                message = context.getString(R.string.n_records_uploaded_success, SharedPrefsUtil.HISTORYCOUNT);
                            }
                            MyDialog.msgTxt.setText(message);
                            break;
                        case 3:
                            MyDialog.cancel();
                            context.errDialog(POP.INTERNET_ERR.ordinal());
                            MyDialog.msgTxt.setText(context.getString(R.string.uploaded_failed));
                            break;
                    }
                }
                break;
            // Covers the hospital product and any other product, and uses the published counts.
            // For example, (2, 3, 1) shows a success line for 3 and a failure line for 1, while
            // (2, 0, 0) asks the user to select at least one record.
            default:
                switch (values[0]) {
                    case 1:
                        MyDialog.cancel();
                        context.errDialog(POP.INTERNET_ERR.ordinal());
                        MyDialog.msgTxt.setText(context.getString(R.string.uploading_the_data));
                        break;
                    case 2:
                        MyDialog.cancel();
                        context.errDialog(POP.INTERNET_ERR.ordinal());
                        String message = "";
                        if (values.length > 1 && values[1] != null && values[1] != 0)
                            message += context.getString(R.string.n_records_uploaded_success, values[1]);
                        if (values.length > 2 && values[2] != null && values[2] != 0) {
                            if (!message.isEmpty()) message += "\n";
                            message += context.getString(R.string.n_records_uploaded_failed, values[2]);
                        }
                        if (message.isEmpty()) {
                            message = context.getString(R.string.please_select_at_least_one_measurement_record);
                        }
                        MyDialog.msgTxt.setText(message);
                        break;
                    case 3:
                        MyDialog.cancel();
                        context.errDialog(POP.INTERNET_ERR.ordinal());
                        MyDialog.msgTxt.setText(context.getString(R.string.uploaded_failed));
                        break;
                }
                break;
        }
    }

    /**
     * Runs on the main thread after doInBackground. A fresh SparseBooleanArray returns false for
     * every position, so the next DB() run on DATA_TO_SERVER starts with nothing selected.
     * HISTORY_TO_RESULT goes back to HISTORY, and refashScreen is raised.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        ProductRef.isSelected = new SparseBooleanArray();
        if (SCREEN_TYPE.HISTORY_TO_RESULT.ordinal() == ProductRef.screen_type) {
            ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
        }
        ProductRef.refashScreen = true;
        HospitalRef.finishAfterDccMeasureDone(context);
    }

    /**
     * Decodes the payload part of a JWT token.
     */
    public static String JWTdecoded(String jwt) throws Exception {
        String[] split = jwt.split("\\.");
        // The catch covers only the logging calls; the decode in the return statement can still
        // throw.
        try {
            Log.d("rob", "Header: " + getJson(split[0]));
            Log.d("rob", "Body: " + getJson(split[1]));
        } catch (UnsupportedEncodingException e) {
        }
        return getJson(split[1]);
    }

    /**
     * Decodes one URL-safe Base64 part of a JWT token as UTF-8 text.
     */
    private static String getJson(String strEncoded) throws UnsupportedEncodingException {
        // URL_SAFE decodes the '-' and '_' alphabet that JWT segments use; Android's decoder
        // throws IllegalArgumentException on bad input.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }

    /**
     * Shared by all instances; 'Z' writes the zone offset as +hhmm without a colon, for example
     * +0800.
     */
    private static final DateFormat ISO_FMT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

    /**
     * Opens the per-user database for the selected product, named by a product prefix and the
     * stored userid (default 0). It reads table resultdata newest first, ties broken by higher id,
     * and copies each taken row into the parallel SharedPrefsUtil arrays at the same index. Only
     * KP and KG open a database.
     */
    public void DB() {
        DBConnection kpDB = null;
        switch (PID.values()[ProductRef.select_type]) {
            case KP:
                kpDB = new DBConnection(context
                        , "result_data_db" + "_" +
                        SharedPrefsUtil.getValue(context, "userid", 0));
                break;
            case KG:
                kpDB = new DBConnection(context
                        , "kg_result_data_db" + "_" +
                        SharedPrefsUtil.getValue(context, "userid", 0));
                break;
        }

        db = kpDB.getReadableDatabase();

        Cursor cursor = db.query("resultdata", null, null, null, null, null, "mydatetime DESC , id DESC");
        // The arrays are sized for all rows, but on DATA_TO_SERVER only the first HISTORYCOUNT
        // slots are filled and later ones stay null or 0, so readers must stop at HISTORYCOUNT.
        // For example, 5 rows with 2 checked gives length 5 and HISTORYCOUNT 2.
        SharedPrefsUtil.TIME = new String[cursor.getCount()];
        SharedPrefsUtil.SYS = new int[cursor.getCount()];
        SharedPrefsUtil.DIA = new int[cursor.getCount()];
        SharedPrefsUtil.Pulse = new int[cursor.getCount()];
        SharedPrefsUtil.IPD = new int[cursor.getCount()];
        SharedPrefsUtil.KPCID = new String[cursor.getCount()];

        resultData = new Vector<>();

        int count = 0;
        // Reused for every row, with slots in this order: id, systolic, diastolic, heart rate,
        // ipd, temperature and temperature flag.
        int[] values = new int[7];
        String[] key = new String[1];
        String date = "";
        String[] mymon = new String[2];

        // Reset before the loop so an empty table leaves 0 and doInBackground skips the upload.
        SharedPrefsUtil.HISTORYCOUNT = 0;
        while (cursor.moveToNext()) {
            // From DATA_TO_SERVER only the rows checked in its list (the same order) are sent.
            if (ProductRef.screen_type == SCREEN_TYPE.DATA_TO_SERVER.ordinal() && !ProductRef.isSelected.get(cursor.getPosition()))
                continue;
            // The date and time are formatted separately and then joined with a space, which
            // matches the ft pattern used to parse TIME entries.
            mymon[0] = DBConnection.getDateTimeFormat(cursor
                            .getString(cursor.getColumnIndex("mydatetime")),
                    ProductRef.DATE_FORMAT);
            mymon[1] = DBConnection.getDateTimeFormat(cursor
                            .getString(cursor.getColumnIndex("mydatetime")),
                    ProductRef.TIME_FORMAT);
            key[0] = cursor.getString(cursor.getColumnIndex("cid"));
            System.out.println(mymon[0] + " " + mymon[1]);
            values[0] = cursor.getInt(cursor.getColumnIndex("id"));
            values[1] = cursor.getInt(cursor.getColumnIndex("systonic"));
            values[2] = cursor.getInt(cursor.getColumnIndex("diastonic"));
            values[3] = cursor.getInt(cursor.getColumnIndex("heartrate"));
            values[4] = cursor.getInt(cursor.getColumnIndex("ipd"));
            values[5] = cursor.getInt(cursor.getColumnIndex("temperature"));
            values[6] = cursor.getInt(cursor.getColumnIndex("haveTemperature"));

            date = mymon[0] + " " + mymon[1];

            SharedPrefsUtil.TIME[count] = date;
            SharedPrefsUtil.SYS[count] = values[1];
            SharedPrefsUtil.DIA[count] = values[2];
            SharedPrefsUtil.Pulse[count] = values[3];
            SharedPrefsUtil.IPD[count] = values[4];
            SharedPrefsUtil.KPCID[count] = key[0];

            count++;
            // HISTORYCOUNT ends equal to the number of rows taken.
            SharedPrefsUtil.HISTORYCOUNT = count;
            // resultData receives one DataBank per taken row, in the same newest-first order as
            // the arrays.
            resultData.add(new DataBank(mymon, values, DataBank.TYPE.DEFAULT));


        }

        // Both the cursor and the database are closed, so the static db keeps a closed handle
        // until the next call.
        cursor.close();
        db.close();

    }

}
