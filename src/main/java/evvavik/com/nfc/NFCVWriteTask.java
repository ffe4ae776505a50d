package evvavik.com.nfc;

import android.os.AsyncTask;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.ou21010518.DataDevice;

/** Writes the device settings page to an NFC-V tag (INIT_SETTING screen); the write comes with the NFC reader issue. */
public class NFCVWriteTask extends AsyncTask<Void, Void, Void> {
    public NFCVWriteTask(EvvaVikActivity context, DataDevice dataDevice) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
