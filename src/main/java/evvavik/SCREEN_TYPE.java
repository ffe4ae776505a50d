package evvavik;

/** Screens; the activity switches on these ordinals as int literals, so the order is fixed. */
public enum SCREEN_TYPE {
    MAIN, PRODUCT, HISTORY, TREND_WHO, LANGUAGE_SET,                        // 0-4
    INIT_SETTING, MEASURE, USERID, SAVE, EMAIL,                              // 5-9
    SMS, DELETE, RESULT, HISTORY_TO_RESULT, SMS2,                            // 10-14
    EMAIL2, TREND_LINE, TREND_BAR, TOP_USERID, SET_CODE,                     // 15-19
    SET_ACPC, USERID2, PRODUCT_SELECTOR, OTHER_LANGUAGE, PRIVACY_PAGE,       // 20-24
    REG_PAGE, CAMERA_RESULT, RESULT_AVG, CALENDAR_PAGE, HISTORY1,            // 25-29
    HISTORY2, FILTER, FILTER_HISTORY, BLE_SETTING, INIT_SETTING_INSIDE,      // 30-34
    HISTORY3, HISTORY4, DATA_TO_SERVER, TREND_LINE_BMI, TREND_LINE_FAT,      // 35-39
    TREND_LINE_VISFAT, KP_M, LINE_CONTACT, WEB_LINE, KIDENY,                 // 40-44
    DENTIST, NOTIFICATION, HISTORY_DAY, WECHAT_CONTACT, WEB_WECHAT,          // 45-49
    DISPLAY, PHOTO_LIST, PHOTO_SAVE, PHOTO_SETTING, TRANSFER,                // 50-54
    LINE, GRA_MON, GRA_WEEK, TABLE_GRAPH                                     // 55-58
}
