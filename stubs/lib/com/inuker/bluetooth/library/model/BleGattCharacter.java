// Stand-in for com.inuker.bluetooth.library.model.BleGattCharacter (BluetoothKit).
package com.inuker.bluetooth.library.model;

import java.util.UUID;

/**
 * Holds only the UUID; the library's class also carries property, permissions and descriptors.
 */
public class BleGattCharacter {
    private final UUID uuid;

    public BleGattCharacter(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        return uuid.toString();
    }
}
