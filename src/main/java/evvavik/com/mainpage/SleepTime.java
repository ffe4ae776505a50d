package evvavik.com.mainpage;

import evvavik.SCREEN_TYPE;

/** Pause of the surface draw thread between frames, per screen (SCREEN_TYPE ordinal). */
public class SleepTime {
    public static int getDelay(int screenType) {
        switch (SCREEN_TYPE.values()[screenType]) {
            case PRODUCT:
                return 5;
            case MEASURE:
                return 20;
            case RESULT:
            case HISTORY_TO_RESULT:
            case RESULT_AVG:
            case TREND_WHO:
            case BLE_SETTING:
                return 50;
            default:
                return 100;
        }
    }
}
