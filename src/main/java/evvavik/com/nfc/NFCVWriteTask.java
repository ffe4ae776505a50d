package evvavik.com.nfc;

import android.os.AsyncTask;
import android.widget.Toast;

import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.EPromInfo;
import evvavik.pub.POP;

/**
 * Writes the clock and the device settings page to an NFC-V tag (INIT_SETTING screen): the
 * device descriptor (block 32) is read, then ST_15693 writes the settings (block 0x15) and the
 * command (block 0x19) as after a read.
 */
public class NFCVWriteTask extends AsyncTask<Void, Void, Boolean> {
    private final EvvaVikActivity context;
    private final DataDevice dataDevice;

    public NFCVWriteTask(EvvaVikActivity context, DataDevice dataDevice) {
        this.context = context;
        this.dataDevice = dataDevice;
    }

    @Override
    protected void onPreExecute() {
        ProductRef.isReadNFCV = true;
        context.errDialog(POP.NFC_PROGRESS_BAR.ordinal());
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // as in NFCVReadTask, ST25DV parts have no D0 configuration
        boolean ic16 = dataDevice.getProductName().equals("ST25DV04K") || dataDevice.getProductName().equals("ST25DV16K");
        if (!ic16) ST.setD0config((byte) 7, dataDevice);
        boolean done = false;
        try {
            EPromInfo device = new EPromInfo(ST.ReadBlock(32, 3, dataDevice));
            ST_15693 st = new ST_15693(null, context, null, dataDevice);
            done = device.isValided() && st.setInitData2Device(device) && st.sendCmd2Device(device, false);
        } catch (UnexpectedNfcException | RuntimeException e) {
            e.printStackTrace();
        }
        if (!ic16) ST.setD0config((byte) 8, dataDevice);
        return done;
    }

    @Override
    protected void onPostExecute(Boolean done) {
        MyDialog.cancel();
        Toast.makeText(context, done ? "Successfully !!" : " Retry again !!", Toast.LENGTH_SHORT).show();
        ProductRef.isReadNFCV = false;
    }
}
