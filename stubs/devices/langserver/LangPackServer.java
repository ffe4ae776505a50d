package langserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the voice-pack server named by R.array.CONTRTY_URI and R.string.lang_index_uri
 * (settings that point at localhost), for runs on this machine; plain com.sun.net.httpserver.
 * At each pack path it serves a zip it builds itself from the clip files of a folder it is given,
 * and at /lang/index one "id,name,url" line per other language it is given. Anything else is 404.
 */
public class LangPackServer {
    private final HttpServer server;
    private final Map<String, File> packs = new ConcurrentHashMap<String, File>();
    private final StringBuffer index = new StringBuffer();

    /** Listens on localhost:port; while another run holds the port, it waits up to half a minute for it. */
    public LangPackServer(int port) throws IOException, InterruptedException {
        HttpServer s = null;
        for (int tries = 0; s == null; tries++) {
            try {
                s = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            } catch (BindException e) {
                if (tries >= 120)
                    throw e;
                Thread.sleep(250);
            }
        }
        server = s;
        server.createContext("/lang/", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                String path = x.getRequestURI().getPath();
                File dir = packs.get(path);
                byte[] body = path.equals("/lang/index") ? index.toString().getBytes("UTF-8")
                        : dir != null ? zip(dir) : null;
                x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    OutputStream out = x.getResponseBody();
                    out.write(body);
                    out.close();
                }
                x.close();
            }
        });
        server.start();
    }

    /** Serves the clips of folder clips, zipped, at path (e.g. /lang/de.zip). */
    public void pack(String path, File clips) {
        packs.put(path, clips);
    }

    /** Lists another language in the index: its pack id, name and pack path on this server. */
    public void other(int id, String name, String path) {
        index.append(id).append(',').append(name).append(",http://localhost:")
                .append(server.getAddress().getPort()).append(path).append('\n');
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        zip.close();
        return bytes.toByteArray();
    }
}
