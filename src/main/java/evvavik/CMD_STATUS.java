package evvavik;

/** Pending audio-jack command (ProductRef.cmd_status). */
public enum CMD_STATUS {
    IDEL, KI_OFFSET, READMEMORY, STOP_BPM, SYNCHRONIZEDTIME
}
