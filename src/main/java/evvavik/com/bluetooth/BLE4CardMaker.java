package evvavik.com.bluetooth;

import android.os.Messenger;

import evvavik.NFCV;

/**
 * Card writing on the hospital station's card maker. The card bytes are already in the station's
 * buffer (I2C 8000); command 12 at 0x64 readies the card maker and command 13 writes the buffer to
 * the card in it, which the station acknowledges.
 */
public class BLE4CardMaker {
    private static final int CMD = 0x64;

    public static void InitMode(Messenger messenger, BLE4STRealtimeTask1 task) {
        task.publishMassage((byte) NFCV.MAKE_CARD_PREPARE.ordinal());
        I2CCmd.Write(messenger, CMD, new byte[]{12});
    }

    // True when the card was written.
    public static boolean Write(Messenger messenger, BLE4STRealtimeTask1 task) {
        task.publishMassage((byte) NFCV.MAKE_CARD_WRITE.ordinal());
        return I2CCmd.Write(messenger, CMD, new byte[]{13});
    }
}
