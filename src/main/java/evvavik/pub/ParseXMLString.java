package evvavik.pub;

import android.content.Context;

/** Reads the registration server's XML replies. Not parsed yet: nothing is read or stored. */
public class ParseXMLString {

    /** Stores the text of each named tag in the prefs under the tag name. */
    public static void getNodeData(Context context, String xml, String[] tagNames) {
    }

    /** Text of the first tag named tag, or null. */
    public static String modelName(String xml, String tag) {
        return null;
    }

    public static String messageCode(String xml) {
        return null;
    }
}
