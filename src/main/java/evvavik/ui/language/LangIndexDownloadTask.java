/*
 * Runs in the background: downloads the index text, parses each line into an OtherLangItem, then
 * on the UI thread either replaces Language_Other.items and switches to the OTHER_LANGUAGE screen
 * or shows a failure dialog. doInBackground stores the context given to execute so that
 * onPostExecute can use it; a null result is the failure signal.
 */
package evvavik.ui.language;

import android.content.Context;
import android.os.AsyncTask;

import com.evvavik.dev.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;

/**
 * Fetches the index of other voice languages (R.string.lang_index_uri: one "id,name,url" a line)
 * and shows them on the OTHER_LANGUAGE list; a failed fetch says so.
 */
public class LangIndexDownloadTask extends AsyncTask<Context, Void, List<OtherLangItem>> {
    /**
     * Set in doInBackground from the first execute argument and read in onPostExecute, so execute
     * must be given a Context.
     */
    private Context context;

    @Override
    protected List<OtherLangItem> doInBackground(Context... contexts) {
        context = contexts[0];
        try {
            String index = new String(fetch(context.getString(R.string.lang_index_uri)), "UTF-8");
            List<OtherLangItem> list = new ArrayList<OtherLangItem>();
            for (String line : index.split("\n")) {
                // The limit of 3 keeps commas inside the URL: "2,Name,a,b" gives the URL "a,b".
                // Lines with fewer than two commas, blank ones included, are skipped.
                String[] f = line.trim().split(",", 3);
                if (f.length < 3)
                    continue;
                OtherLangItem item = new OtherLangItem();
                // A non-numeric id throws NumberFormatException, which fails the whole index, not
                // just this line.
                item.setLangType(Integer.parseInt(f[0].trim()));
                item.setLanguage(f[1].trim());
                item.setUrl(f[2].trim());
                list.add(item);
            }
            return list;
        } catch (IOException | NumberFormatException e) {
            // Null makes onPostExecute show the failure dialog instead of touching the list.
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<OtherLangItem> list) {
        if (list == null) {
            MyDialog.getResultSuccessfully(context.getString(R.string.lang_download_failed));
            return;
        }
        // Cleared first so a repeated fetch replaces the items rather than appending to them.
        Language_Other.items.clear();
        Language_Other.items.addAll(list);
        ProductRef.setScreenType(SCREEN_TYPE.OTHER_LANGUAGE);
        ProductRef.refashScreen = true;
    }

    /** The body of a GET of url; an answer other than 200 is an IOException. */
    static byte[] fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts in milliseconds: 5 s to connect, 10 s for each read to wait.
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        try {
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException(url + ": HTTP " + c.getResponseCode());
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            // Runs whether the body was returned or an exception was thrown, releasing the
            // connection either way.
            c.disconnect();
        }
    }
}
