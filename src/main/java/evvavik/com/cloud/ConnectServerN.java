package evvavik.com.cloud;

import com.evvavik.dev.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Notification server for the MAT contacts (base R.string.NOTIFY_SERVER_URI). Each call is a
 * form POST: /check (pairing state of a contact ID and secret) and /send (an alarm to a contact).
 * A contact the server does not know answers 404, which raises SharedPrefsUtil.status404.
 */
public class ConnectServerN {

    /** Tells the contact of an alarm happening now. */
    public static void sendMsg(String id, String secret, boolean flag) {
        post("/send", "id", id, "secret", secret, "flag", String.valueOf(flag));
    }

    /** Sends a message queued while offline, with the time it was recorded. */
    public static void sendUnNetworkMsg(String id, String secret, String msg, String date) {
        post("/send", "id", id, "secret", secret, "msg", msg, "date", date);
    }

    /** "OK", "WAIT" or anything else for no answer. */
    public static String ouChick(String id, String secret) {
        String answer = post("/check", "id", id, "secret", secret);
        return answer == null ? "" : answer.trim();
    }

    /** POSTs the name/value pairs; returns the body of a 200 reply, else null. */
    private static String post(String path, String... pairs) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < pairs.length; i += 2)
                form.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                        .append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL(
                    EvvaVikActivity.activity.getString(R.string.NOTIFY_SERVER_URI) + path).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = c.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = c.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND)
                SharedPrefsUtil.status404 = true;
            if (code != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; )
                body.write(buf, 0, n);
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
