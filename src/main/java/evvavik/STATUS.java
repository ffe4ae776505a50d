package evvavik;

/** Requests to the service; the ordinal is Message.what. */
public enum STATUS {
    REGISTER_ACTIVITY, BLE_CONNECT, BLE_DISCONNECT, BLE_SCAN_STOP,
    VOICE_RESULT, VOICE_RESULT_AGO, VOICE_ERR, VOICE_STOP, VOICE_RELAX, VOICE_LANG_SET,
    LOCK_BEEP, LOCK_DIDADI
}
