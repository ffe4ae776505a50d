package com.norveto.ppscale.business.ble;

import com.norveto.ppscale.business.ble.listener.PPBleStateInterface;

import java.util.List;

public class PPScale {

    /** The settings BleScanManager.configure reads. */
    public static class Builder {
        // Bound scale addresses; null or empty = accept scales by name.
        public List<String> addressList;
        public BleOptions bleOptions;
        public PPBleStateInterface bleStateInterface;
        // Data filter and user profile: opaque here, handed to the store and the connector.
        public Object protocalFilterImpl;
        public Object userModel;
    }
}
