package evvavik.com.nfc;

import android.nfc.Tag;

import evvavik.ou21010518.DataDevice;

/** Raw NFC-V commands sent to a tag (the tag is null in USB reader mode). */
public class ST_NFCCommand {
    // Answer byte 0 is the ISO 15693 response flags; 1 (error) until the reader issue sends the command.
    public static byte[] SendGetSystemInfoCommandCustom(Tag tag, DataDevice dataDevice) {
        return new byte[]{1};
    }
}
