/*
 * Reads a tag's memory over ISO 14443 (IsoDep). The background step appends READ BINARY replies to
 * one buffer until a reply is too short or carries a status other than 90 00. The whole dump is
 * then handed to KdFormatRFC, whose validity is the task's result. ProductRef.isReadISODEP is set
 * before the read and cleared when it ends. On success the page is switched and a success toast is
 * shown.
 */
package evvavik.com.nfc;

import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Messenger;
import android.widget.Toast;

import com.evvavik.dev.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KdFormatRFC;

/**
 * Reads a thermometer over ISO 14443 (IsoDep): the device memory is read from offset 0 with READ
 * BINARY until the tag refuses an offset, and KdFormatRFC takes the records of a KD-216x from
 * that dump into the history. Any other dump is refused.
 */
public class NFCAReadTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Le of each READ BINARY: up to 128 bytes are asked for per command.
     */
    private static final int CHUNK = 0x80;
    private final EvvaVikActivity context;
    private final Tag tag;

    /**
     * The intent is not used; this simply delegates to the three-argument constructor.
     */
    public NFCAReadTask(EvvaVikActivity context, Messenger mService, Tag tag, Intent intent) {
        this(context, mService, tag);
    }

    public NFCAReadTask(EvvaVikActivity context, Messenger mService, Tag tag) {
        this.context = context;
        this.tag = tag;
    }

    @Override
    protected void onPreExecute() {
        // Set on the UI thread before doInBackground starts and cleared in onPostExecute, so it
        // spans the whole read.
        ProductRef.isReadISODEP = true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null) return false;
        ByteArrayOutputStream dump = new ByteArrayOutputStream();
        try {
            isoDep.connect();
            while (true) {
                // The next offset is the number of bytes kept so far. After three full chunks it
                // is 384 (0x0180), so P1 is 0x01 and P2 is 0x80.
                int offset = dump.size();
                byte[] r = isoDep.transceive(new byte[]{0, (byte) 0xB0, (byte) (offset >> 8), (byte) offset, (byte) CHUNK});
                // A reply of only the two status bytes, a short reply, or a status other than 90
                // 00 ends the loop; the end of the readable memory is detected this way.
                if (r.length < 3 || r[r.length - 2] != (byte) 0x90 || r[r.length - 1] != 0) break;
                // The trailing status word is dropped. A reply shorter than 128 bytes simply moves
                // the next offset forward by its own length.
                dump.write(r, 0, r.length - 2);
            }
        } catch (IOException e) {
            // An I/O failure discards everything read so far; no partial dump is parsed.
            return false;
        } finally {
            try {
                isoDep.close();
            } catch (IOException e) {
            }
        }
        // Even an empty dump reaches the parser; only KdFormatRFC's isValid decides success.
        return new KdFormatRFC(dump.toByteArray()).isValid();
    }

    @Override
    protected void onPostExecute(Boolean read) {
        // Cleared before either toast, so the flag drops whether or not the read succeeded.
        ProductRef.isReadISODEP = false;
        if (read) {
            // The page switches only after a valid dump.
            Evvavik.switchPage();
            Toast.makeText(context, context.getResources().getString(R.string.SUCCESS), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, " Retry again !!", Toast.LENGTH_SHORT).show();
        }
    }
}
