package evvavik.com.cloud;

import android.content.Context;
import android.util.Log;

import com.evvavik.dev.R;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import evvavik.com.gson.UploadAllDataReq;
import evvavik.com.gson.UploadAllDataRes;
import evvavik.com.gson.UploadUserInfoReq;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Cloud server for insurance-card and KP/KG users, spoken to in JSON over HTTP. The base address
 * is the preference "cloud_server_uri", or else the string resource cloud_server_uri. A request
 * that fails (no network, an answer other than 2xx) gives null.
 */
public class ConnectServer {
    private static final String TAG = "ConnectServer";
    static final Gson GSON = new Gson();
    private static Context context;
    private static String baseUri;

    public static void init(Context context) {
        ConnectServer.context = context.getApplicationContext();
        baseUri = SharedPrefsUtil.getValue(context, "cloud_server_uri", context.getString(R.string.cloud_server_uri));
    }

    /** The station's client, stored as "client_id" when it is read from the station. */
    public static String getClientId() {
        return context == null ? "" : SharedPrefsUtil.getValue(context, "client_id", "");
    }

    /** Body {"data":"<JWT whose payload has id>"}, or null on failure. */
    public static String getId(UploadUserInfoReq user) {
        return post("/users", null, user);
    }

    /** null on failure. */
    public static UploadAllDataRes uploadAllData(String token, String id, UploadAllDataReq req) {
        String body = post("/users/" + id + "/records", token, req);
        return body == null ? null : GSON.fromJson(body, UploadAllDataRes.class);
    }

    /** Each HistoryData holds {temperature, "date time"}; user has "name" and "ROCId". */
    public static void uploadThermometerData(ArrayList<HistoryData> list, HashMap<String, String> user) {
        HashMap<String, Object> req = new HashMap<>(user);
        req.put("data", list);
        post("/thermometer", null, req);
    }

    /** POSTs body as JSON to the base address + path, with the token as a bearer if given; the reply body or null. */
    static String post(String path, String token, Object body) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(baseUri + path).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (token != null)
                con.setRequestProperty("Authorization", "Bearer " + token);
            try (OutputStream out = con.getOutputStream()) {
                out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            int code = con.getResponseCode();
            if (code / 100 != 2) {
                Log.w(TAG, path + " answered " + code);
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = con.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; )
                    reply.write(buf, 0, n);
            }
            return reply.toString("UTF-8");
        } catch (Exception e) {
            Log.w(TAG, path + " failed: " + e);
            return null;
        } finally {
            if (con != null)
                con.disconnect();
        }
    }
}
