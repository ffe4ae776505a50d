package evvavik.com.cloud;

import evvavik.com.gson.CardInfo;
import evvavik.com.gson.CardInfoRes;
import evvavik.com.gson.ReportMakeCardReq;
import evvavik.com.gson.UploadAllDataReq;
import evvavik.com.gson.UploadAllDataRes;

/** Cloud server for health-card users and card making. Not connected yet: every request fails (null). */
public class GlobalConnectServer {

    /** Body {"data":"<JWT whose payload has id>"}, or null on failure. */
    public static String getId(String cardNumber, int gender, int height, String birthday) {
        return null;
    }

    public static UploadAllDataRes uploadAllData(String token, String id, UploadAllDataReq req) {
        return null;
    }

    public static CardInfoRes uploadCardInfo(CardInfo info) {
        return null;
    }

    /** Reply body, or null on failure. */
    public static String reportMakeCard(String id, ReportMakeCardReq req) {
        return null;
    }
}
