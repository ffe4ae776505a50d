package evvavik;

/** Registration server requests (RegHttpTask). */
public enum HTTP_CMD {
    QUERY, GET_MODEEL_NAME, REGISTER, REG_CONFIRM, RESEND
}
