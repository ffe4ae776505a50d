package evvavik.com.nfc;

import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Messenger;

import evvavik.com.mainpage.EvvaVikActivity;

/** Writes settings to a KD-216x over ISO 14443 (INIT_SETTING screen); the write comes with the NFC reader issue. */
public class Kd216xWriteTask extends AsyncTask<Void, Void, Void> {
    public Kd216xWriteTask(EvvaVikActivity context, Messenger mService, Tag tag) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
