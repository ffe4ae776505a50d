package regserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for two servers the app talks to, on localhost for runs without them (plain
 * com.sun.net.httpserver):
 * <ul>
 * <li>the product registration server (RegHttpTask, base R.string.SERVER_URI): GET
 * /models/{firmware} answers the model name; PUT /user/{email} registers (409 when the address is
 * already registered) and "sends" the confirmation e-mail; POST /query with a &lt;query&gt; body
 * answers the stored registration (404 "Not Found", 409 while the address is not confirmed),
 * with a &lt;reg_confirm&gt; body whether the address is confirmed; POST /resend sends the
 * e-mail again.</li>
 * <li>the MAT notification server (ConnectServerN, base R.string.NOTIFY_SERVER_URI, form posts):
 * /notify/check answers OK once the contact has accepted the pairing, WAIT before, 404 for an
 * unknown ID or wrong secret; /notify/send keeps the message for the contact.</li>
 * </ul>
 * The user's side of the e-mail and the contact's side of the pairing are confirm() and accept().
 */
public class RegServer {
    private final HttpServer server;
    /** Registrations by e-mail: field name (the app's tag names) to text. */
    private final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
    /** E-mails sent per address. */
    private final Map<String, Integer> mails = new HashMap<String, Integer>();
    /** Notification contacts by ID: secret, accepted ("1") and the messages received. */
    private final Map<String, String> secrets = new HashMap<String, String>();
    private final Map<String, Boolean> accepted = new HashMap<String, Boolean>();
    private final Map<String, List<String>> messages = new HashMap<String, List<String>>();

    public RegServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    reply(ex, 500, String.valueOf(e));
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The user follows the link of the confirmation e-mail. */
    public synchronized void confirm(String email) {
        users.get(email).put("email_confirmed", "1");
    }

    public synchronized Map<String, String> user(String email) {
        return users.get(email);
    }

    public synchronized int mailsSent(String email) {
        return mails.containsKey(email) ? mails.get(email) : 0;
    }

    /** A contact signs up and gets an ID and secret to give to the user. */
    public synchronized void addContact(String id, String secret) {
        secrets.put(id, secret);
        accepted.put(id, false);
        messages.put(id, new ArrayList<String>());
    }

    /** The contact accepts the user's pairing request. */
    public synchronized void accept(String id) {
        accepted.put(id, true);
    }

    /** Messages the contact received, "date: text". */
    public synchronized List<String> messages(String id) {
        return new ArrayList<String>(messages.get(id));
    }

    private synchronized void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        String method = ex.getRequestMethod();
        if (method.equals("GET") && path.startsWith("/models/")) {
            String firmware = path.substring("/models/".length()).trim();
            if (firmware.isEmpty())
                reply(ex, 404, "Not Found");
            else
                reply(ex, 200, "<device><model>" + firmware.split(" ")[0] + "</model></device>");
        } else if (method.equals("PUT") && path.startsWith("/user/")) {
            String email = path.substring("/user/".length());
            Map<String, String> fields = fields(body);
            if (email.isEmpty() || email.equals("null") || !email.equals(fields.get("email"))) {
                reply(ex, 400, "<message>BAD_EMAIL</message>");
            } else if (users.containsKey(email)) {
                reply(ex, 409, "<message>EMAIL_REGISTERED</message>");
            } else {
                fields.put("email_confirmed", "0");
                users.put(email, fields);
                mails.put(email, 1);
                reply(ex, 200, "<message>EMAIL_SENT</message>");
            }
        } else if (method.equals("POST") && (path.equals("/query") || path.equals("/resend"))) {
            Document doc = parse(body);
            String root = doc.getDocumentElement().getNodeName();
            Map<String, String> user = users.get(fields(body).get("email"));
            if (user == null) {
                reply(ex, 404, "Not Found");
            } else if (path.equals("/resend")) {
                mails.put(user.get("email"), mails.get(user.get("email")) + 1);
                reply(ex, 200, "<message>EMAIL_SENT</message>");
            } else if (root.equals("reg_confirm")) {
                reply(ex, 200, "<user><email_confirmed>" + user.get("email_confirmed") + "</email_confirmed></user>");
            } else if (!"1".equals(user.get("email_confirmed"))) {
                reply(ex, 409, "<message>EMAIL_NOT_CONFIRMED</message>");
            } else {
                StringBuilder xml = new StringBuilder("<user>");
                for (Map.Entry<String, String> f : user.entrySet())
                    xml.append('<').append(f.getKey()).append('>').append(escape(f.getValue()))
                            .append("</").append(f.getKey()).append('>');
                reply(ex, 200, xml.append("</user>").toString());
            }
        } else if (method.equals("POST") && path.startsWith("/notify/")) {
            Map<String, String> form = form(body);
            String id = form.get("id");
            if (id == null || !secrets.containsKey(id) || !secrets.get(id).equals(form.get("secret"))) {
                reply(ex, 404, "Not Found");
            } else if (path.equals("/notify/check")) {
                reply(ex, 200, accepted.get(id) ? "OK" : "WAIT");
            } else if (path.equals("/notify/send") && accepted.get(id)) {
                String date = form.containsKey("date") ? form.get("date")
                        : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                messages.get(id).add(date + ": " + (form.containsKey("msg") ? form.get("msg") : "MAT alarm"));
                reply(ex, 200, "OK");
            } else {
                reply(ex, 404, "Not Found");
            }
        } else {
            reply(ex, 404, "Not Found");
        }
    }

    /** The text of each child element of the XML body's root. */
    private static Map<String, String> fields(String xml) throws Exception {
        Map<String, String> f = new LinkedHashMap<String, String>();
        for (Node n = parse(xml).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                f.put(n.getNodeName(), n.getTextContent());
        return f;
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> f = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                f.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return f;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes("UTF-8");
        ex.sendResponseHeaders(code, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }
}
