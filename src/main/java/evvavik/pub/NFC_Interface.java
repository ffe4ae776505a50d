package evvavik.pub;

/** NFC command state shared by the tag readers, and the KP measuring commands written to the tag. */
public interface NFC_Interface {
    /** ProductRef.nfcCmdStatus holds one of these ordinals. */
    enum NFC_STATUS {
        IDEL, WRITE_UID_TO_DEVICE, START_MEASRUE, STOP_MEASURE, STOP_WAIT, READ_P_BUFFER, NFC_WAIT,
        GET_RESULT, BLE_READ_MEMORY, BLE_SET_DEVICE, BLE_CARD_MAKER, WAIT_BLE_CARD_DATA
    }

    /** ISO 15693 WriteSingleBlock (flags 0x02, cmd 0x21) of block 25: data byte 0x32 starts the KP pump. */
    int[] START_NFC_BMP = {0x02, 0x21, 0x19, 0x32, 0x00, 0x00, 0x00};
    /** The same write with 0x31 stops it. */
    int[] STOP_NFC_BMP = {0x02, 0x21, 0x19, 0x31, 0x00, 0x00, 0x00};
}
