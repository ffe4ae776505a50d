package evvavik.com.cloud;

import java.util.HashMap;

import evvavik.com.gson.CardInfo;
import evvavik.com.gson.CardInfoRes;
import evvavik.com.gson.ReportMakeCardReq;
import evvavik.com.gson.UploadAllDataReq;
import evvavik.com.gson.UploadAllDataRes;

/**
 * Cloud server for health-card users and card making, at the same base address as
 * ConnectServer under /global. A failed request gives null.
 */
public class GlobalConnectServer {

    /** Body {"data":"<JWT whose payload has id>"}, or null on failure. */
    public static String getId(String cardNumber, int gender, int height, String birthday) {
        HashMap<String, Object> user = new HashMap<>();
        user.put("cardNumber", cardNumber);
        user.put("gender", gender);
        user.put("height", height);
        user.put("birthday", birthday);
        return ConnectServer.post("/global/users", null, user);
    }

    public static UploadAllDataRes uploadAllData(String token, String id, UploadAllDataReq req) {
        String body = ConnectServer.post("/global/users/" + id + "/records", token, req);
        return body == null ? null : ConnectServer.GSON.fromJson(body, UploadAllDataRes.class);
    }

    public static CardInfoRes uploadCardInfo(CardInfo info) {
        String body = ConnectServer.post("/global/cards", null, info);
        return body == null ? null : ConnectServer.GSON.fromJson(body, CardInfoRes.class);
    }

    /** Reply body, or null on failure. */
    public static String reportMakeCard(String id, ReportMakeCardReq req) {
        return ConnectServer.post("/global/cards/" + id + "/report", null, req);
    }
}
