package com.norveto.ppscale.internal.model;

/** What BleUtil reads out of a scan record. */
public class AdvertisedData {
    private final String name;

    public AdvertisedData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
