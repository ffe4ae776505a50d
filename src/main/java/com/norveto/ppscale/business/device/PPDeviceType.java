/*
 * Integer codes for scale kinds, with tests for the two kinds that get special handling.
 */
package com.norveto.ppscale.business.device;

public class PPDeviceType {

    /** Scale kinds, as returned by DeviceManager.getDeviceType. */
    public static class Scale {
        public static final int GENERAL = 0;
        public static final int WIFI = 1;
        public static final int BMDJ = 2;

        /**
         * BleConnector uses this to pick the BMDJ profile dispatch.
         */
        public static boolean isBMDJScale(int type) {
            return type == BMDJ;
        }

        public static boolean isConfigWifiScale(int type) {
            return type == WIFI;
        }
    }
}
