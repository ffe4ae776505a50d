package evvavik.com.cloud;

/** Notification server for the MAT contacts. Not connected yet: nothing is sent. */
public class ConnectServerN {

    public static void sendMsg(String id, String secret, boolean flag) {
    }

    /** Sends a message queued while offline, with the time it was recorded. */
    public static void sendUnNetworkMsg(String id, String secret, String msg, String date) {
    }

    /** "OK", "WAIT" or anything else for no answer. */
    public static String ouChick(String id, String secret) {
        return "";
    }
}
