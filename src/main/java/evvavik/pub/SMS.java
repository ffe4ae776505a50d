package evvavik.pub;

import evvavik.com.mainpage.EvvaVikActivity;

/** SMS contacts list: the phone numbers stored like Email's addresses; a row opens POP.SMS_SETTING. */
public class SMS {
    public static final String KEY = "sms_contact";

    public static void initData(EvvaVikActivity activity) {
        Email.fill(activity, KEY);
    }
}
