package evvavik.com.nfc;

import android.content.Intent;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Messenger;

import evvavik.com.mainpage.EvvaVikActivity;

/** Reads a thermometer over ISO 14443 (IsoDep/NfcA); the read comes with the NFC reader issue. */
public class NFCAReadTask extends AsyncTask<Void, Void, Void> {
    public NFCAReadTask(EvvaVikActivity context, Messenger mService, Tag tag, Intent intent) {
    }

    public NFCAReadTask(EvvaVikActivity context, Messenger mService, Tag tag) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
