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

    /** The tag's UID; its byte 0 names the chip (0x6A and 0x64 are the KD-216x thermometers). */
    public byte[] ChipID(Tag tag) {
        return tag.getId();
    }
}
