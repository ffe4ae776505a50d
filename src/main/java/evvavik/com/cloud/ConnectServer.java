package evvavik.com.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import evvavik.com.gson.UploadAllDataReq;
import evvavik.com.gson.UploadAllDataRes;
import evvavik.com.gson.UploadUserInfoReq;

/**
 * Cloud server for insurance-card and KP/KG users. Not connected yet: every request reports
 * failure (null) and the client id is empty.
 */
public class ConnectServer {
    public static void init(Context context) {
    }

    public static String getClientId() {
        return "";
    }

    /** Body {"data":"<JWT whose payload has id>"}, or null on failure. */
    public static String getId(UploadUserInfoReq user) {
        return null;
    }

    /** null on failure. */
    public static UploadAllDataRes uploadAllData(String token, String id, UploadAllDataReq req) {
        return null;
    }

    /** Each HistoryData holds {temperature, "date time"}; user has "name" and "ROCId". */
    public static void uploadThermometerData(ArrayList<HistoryData> list, HashMap<String, String> user) {
    }
}
