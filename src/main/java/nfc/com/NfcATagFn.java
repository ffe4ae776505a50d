package nfc.com;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

/** ISO 14443 (NfcA/IsoDep) tag helper. */
public class NfcATagFn {
    public NfcATagFn(Activity activity) {
    }

    public Tag OpenTag(Intent intent) {
        return intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    }

    // Chip id bytes (byte 0 picks the task); read with the NFC reader issue, null until then.
    public byte[] ChipID(Tag tag) {
        return null;
    }
}
