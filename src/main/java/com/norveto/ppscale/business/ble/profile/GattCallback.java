package com.norveto.ppscale.business.ble.profile;

import java.util.UUID;

/** Told by GattProfileDispatcher which scale characteristics a connected device has. */
public interface GattCallback {
    void onScaleCharacterFound(UUID service, UUID character);

    void onScaleAuxCharacterFound(UUID service, UUID character);

    void onBatteryCharacterFound(UUID service, UUID character);

    void onRevisionCharacterFound(UUID service, UUID character);
}
