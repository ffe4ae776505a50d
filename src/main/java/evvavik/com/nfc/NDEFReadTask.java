package evvavik.com.nfc;

import android.os.AsyncTask;

import evvavik.com.mainpage.EvvaVikActivity;

/** Reads a measurement from an NDEF payload; the read comes with the NFC reader issue. */
public class NDEFReadTask extends AsyncTask<Void, Void, Void> {
    public NDEFReadTask(EvvaVikActivity context, int[] payload) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
