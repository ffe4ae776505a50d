package evvavik;

/** Lock-key commands; the ordinal is the command byte (0 = none, below INITIALIZE is refused). */
public enum LOCK_CMDSET {
    NONE, INITIALIZE, OPEN, CLOSE, ENU1SETTING, ENU2SETTING
}
