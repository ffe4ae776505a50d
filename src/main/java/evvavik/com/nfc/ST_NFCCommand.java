package evvavik.com.nfc;

import android.nfc.Tag;

import evvavik.ou21010518.DataDevice;

/** Raw NFC-V commands sent to a tag (the tag is null in USB reader mode). */
public class ST_NFCCommand {
    /**
     * ISO 15693 Get System Info, first with the protocol-extension flag (tags of more than 256
     * blocks answer it with a 2-byte block count), then without. Answer byte 0 is the response
     * flags; {1} when the tag does not answer.
     */
    public static byte[] SendGetSystemInfoCommandCustom(Tag tag, DataDevice dataDevice) {
        byte[] answer = ST.transceive(new byte[]{0x0A, 0x2B}, tag);
        if (answer == null || answer.length == 0 || answer[0] != 0) {
            answer = ST.transceive(new byte[]{0x02, 0x2B}, tag);
        }
        return answer == null || answer.length == 0 ? new byte[]{1} : answer;
    }
}
