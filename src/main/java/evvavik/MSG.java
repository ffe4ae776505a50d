package evvavik;

/** Messages from the service to the activity; the ordinal is Message.what. */
public enum MSG {
    TIMER, ECODER, DETECT, AUDIO, NETWORK, BLE_DEVICE, VOICE, REG
}
