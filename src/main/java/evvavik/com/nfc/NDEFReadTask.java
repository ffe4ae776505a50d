package evvavik.com.nfc;

import android.os.AsyncTask;
import android.widget.Toast;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.data.fromat.KdFormatRFC;

/**
 * Reads a measurement from an NDEF payload (one byte value per int): KdFormatRFC takes the
 * records of a KD-216x memory dump into the history, as NFCAReadTask does.
 */
public class NDEFReadTask extends AsyncTask<Void, Void, Boolean> {
    private final EvvaVikActivity context;
    private final int[] payload;

    public NDEFReadTask(EvvaVikActivity context, int[] payload) {
        this.context = context;
        this.payload = payload;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        byte[] data = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            data[i] = (byte) payload[i];
        }
        return new KdFormatRFC(data).isValid();
    }

    @Override
    protected void onPostExecute(Boolean read) {
        if (read) {
            Evvavik.switchPage();
            Toast.makeText(context, context.getResources().getString(R.string.SUCCESS), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, " Retry again !!", Toast.LENGTH_SHORT).show();
        }
    }
}
