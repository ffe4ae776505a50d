package com.norveto.ppscale.business.ble;

import java.util.List;

/** Search and connect options for one scale search. */
public class BleOptions {

    public enum ScaleFeatures {
        FEATURES_NORMAL, FEATURES_BMDJ
    }

    private final ScaleFeatures featuresFlag;
    private final String ssid;
    private final int searchTag;
    private final List<String> deviceListCustorm;
    private int deviceType;

    public BleOptions(ScaleFeatures featuresFlag, String ssid, int searchTag, List<String> deviceListCustorm) {
        this.featuresFlag = featuresFlag;
        this.ssid = ssid;
        this.searchTag = searchTag;
        this.deviceListCustorm = deviceListCustorm;
    }

    public ScaleFeatures getFeaturesFlag() {
        return featuresFlag;
    }

    // Wi-Fi network to give a Wi-Fi scale; empty = no Wi-Fi setup.
    public String getSsid() {
        return ssid;
    }

    // 1 = connect a Wi-Fi scale at once; other values go through DeviceCacheStore.
    public int getSearchTag() {
        return searchTag;
    }

    // Scale names to accept in place of the built-in list (null = built-in).
    public List<String> getDeviceListCustorm() {
        return deviceListCustorm;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
