package com.norveto.ppscale.business.device;

import com.norveto.ppscale.business.ble.BleOptions;

import java.util.ArrayList;
import java.util.List;

/** Known scale names and their kinds. */
public class DeviceManager {

    /** Advertised names per scale kind; empty, as no scale model names are known here. */
    public static class DeviceList {
        public static final List<String> DeviceListBMDJ = new ArrayList<String>();
        public static final List<String> DeviceListWifi = new ArrayList<String>();
        public static final List<String> DeviceListNeedConnect = new ArrayList<String>();
        public static final List<String> DeviceListGeneral = new ArrayList<String>();
    }

    public static int getDeviceType(String name) {
        if (DeviceList.DeviceListBMDJ.contains(name)) {
            return PPDeviceType.Scale.BMDJ;
        }
        if (DeviceList.DeviceListWifi.contains(name)) {
            return PPDeviceType.Scale.WIFI;
        }
        return PPDeviceType.Scale.GENERAL;
    }

    // Names a search accepts: the custom list if given, else the built-in names for the features.
    public static List<String> getDeviceList(BleOptions.ScaleFeatures features, List<String> custom) {
        if (custom != null && !custom.isEmpty()) {
            return custom;
        }
        List<String> names = new ArrayList<String>(DeviceList.DeviceListBMDJ);
        if (features != BleOptions.ScaleFeatures.FEATURES_BMDJ) {
            names.addAll(DeviceList.DeviceListWifi);
            names.addAll(DeviceList.DeviceListNeedConnect);
            names.addAll(DeviceList.DeviceListGeneral);
        }
        return names;
    }
}
