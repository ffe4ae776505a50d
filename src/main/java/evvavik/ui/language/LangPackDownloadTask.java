/*
 * Downloads one voice pack and switches the voice language to it, in AsyncTask's order: a progress
 * dialog first, then the fetch and unzip on a worker thread, then the preferences and dialogs back
 * on the UI thread. The zip comes whole from LangIndexDownloadTask.fetch, and each file entry is
 * written into the pack's directory. The item field is written by doInBackground and read by
 * onPostExecute, which AsyncTask runs after doInBackground has returned.
 */
package evvavik.ui.language;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.evvavik.dev.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import evvavik.LANGUAGE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Downloads a voice pack (a zip of clips) into OtherLangItem.packDir, then makes it the voice
 * language and lets the service speak a sample of it. Started from the DOWNLOAD_LANG and
 * DOWNLOAD_TW dialogs.
 */
public class LangPackDownloadTask extends AsyncTask<OtherLangItem, Void, Boolean> {
    private final EvvaVikActivity activity;
    private OtherLangItem item;

    public LangPackDownloadTask(EvvaVikActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        MyDialog.showProgress(activity, activity.getString(R.string.lang_download_title));
    }

    @Override
    protected Boolean doInBackground(OtherLangItem... items) {
        // Only the first item is used; it is kept for onPostExecute.
        item = items[0];
        try {
            // The whole pack is held in memory as one byte array before unpacking.
            byte[] zip = LangIndexDownloadTask.fetch(item.getUrl());
            File dir = OtherLangItem.packDir(activity, item.getLangType());
            // An existing directory is reused, so clips with the same name are overwritten and any
            // other files stay.
            if (!dir.isDirectory() && !dir.mkdirs())
                throw new IOException("cannot make " + dir);
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
            byte[] buf = new byte[8192];
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory())
                    continue;
                // Clips only, by their file name.
                OutputStream out = new FileOutputStream(new File(dir, new File(e.getName()).getName()));
                // read stops at the end of the current entry, so each output file gets just that
                // entry's bytes.
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
                out.close();
            }
            in.close();
            return true;
        } catch (IOException e) {
            // Any I/O failure, in the fetch or the unpacking, is reported through the false
            // result.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (!ok) {
            MyDialog.getResultSuccessfully(activity.getString(R.string.lang_download_failed));
            return;
        }
        // Types past OTHER are capped to it; for example, with OTHER at 5 and a pack of type 12,
        // lang is 5 and 12 is kept under other_language plus the user id.
        int lang = Math.min(item.getLangType(), LANGUAGE.OTHER.ordinal());
        SharedPrefsUtil.putValue(activity, Language.languageKey(), lang);
        if (lang == LANGUAGE.OTHER.ordinal())
            SharedPrefsUtil.putValue(activity, "other_language" + ProductRef.userId, item.getLangType());
        MyDialog.getResultSuccessfully(activity.getString(R.string.lang_download_done, item.getLanguage()));
        // The flag makes the screen redraw, showing the pack as downloaded and in use.
        ProductRef.refashScreen = true;
        try {
            activity.languageSpeaker(lang);
        } catch (RemoteException e) {
        }
    }
}
