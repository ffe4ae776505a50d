package evvavik.pub;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import evvavik.ou21010518.SharedPrefsUtil;

/** Reads the registration server's XML replies. */
public class ParseXMLString {

    /** Stores the text of each named tag in the prefs under the tag name (tags not in the reply are left as they are). */
    public static void getNodeData(Context context, String xml, String[] tagNames) {
        for (String tag : tagNames) {
            String text = modelName(xml, tag);
            if (text != null)
                SharedPrefsUtil.putValue(context, tag, text);
        }
    }

    /** Text of the first tag named tag, or null. */
    public static String modelName(String xml, String tag) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            NodeList nodes = doc.getElementsByTagName(tag);
            return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
        } catch (Exception e) {
            return null;
        }
    }

    /** The server's message code (tag "message"), or null. */
    public static String messageCode(String xml) {
        return modelName(xml, "message");
    }
}
