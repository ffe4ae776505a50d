/*
 * Walks a discovered GATT profile and reports selected service and characteristic UUID pairs to a
 * GattCallback, matching each UUID by the leading eight hex digits of its string form.
 * dispatchProfile checks three services and can report four kinds of characteristic;
 * dispatchBmdjProfile checks one service and one characteristic. Nothing is stored: each match
 * goes straight to the callback. A null callback leaves both methods only logging, and a profile
 * with no services reports nothing.
 */
package com.norveto.ppscale.business.ble.profile;

import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.norveto.ppscale.util.Logger;

import java.util.List;

public class GattProfileDispatcher {

    /**
     * Matching is by string prefix, so every matching characteristic in a service fires its own
     * callback in profile order. A duplicate UUID fires once per occurrence.
     */
    public static void dispatchProfile(BleGattProfile profile, GattCallback callback) {
        Logger.d(String.format("profile----------------------:\n%s", profile));
        for (BleGattService service : profile.getServices()) {
            // The service branches are joined by else-if, so each service is tested against only
            // one characteristic set.
            if (service.getUUID().toString().startsWith("0000fff0")) {
                for (BleGattCharacter character : service.getCharacters()) {
                    if (character.getUuid().toString().startsWith("0000fff4")) {
                        if (callback != null) {
                            callback.onScaleCharacterFound(service.getUUID(), character.getUuid());
                        }
                    }
                    if (character.getUuid().toString().startsWith("0000fff1")) {
                        if (callback != null) {
                            callback.onScaleAuxCharacterFound(service.getUUID(), character.getUuid());
                        }
                    }
                }
            } else if (service.getUUID().toString().startsWith("0000180f")) {
                for (BleGattCharacter character : service.getCharacters()) {
                    if (character.getUuid().toString().startsWith("00002a19")) {
                        if (callback != null) {
                            callback.onBatteryCharacterFound(service.getUUID(), character.getUuid());
                        }
                    }
                }
            } else if (service.getUUID().toString().startsWith("0000180a")) {
                for (BleGattCharacter character : service.getCharacters()) {
                    if (character.getUuid().toString().startsWith("00002a28")) {
                        if (callback != null) {
                            callback.onRevisionCharacterFound(service.getUUID(), character.getUuid());
                        }
                    }
                }
            }
        }
    }

    /**
     * The characteristic starting with 0000fff5 is reported through onScaleCharacterFound, the
     * same callback dispatchProfile uses for 0000fff4. The receiver therefore cannot tell which
     * method found it.
     */
    public static void dispatchBmdjProfile(BleGattProfile profile, GattCallback callback) {
        Logger.d(String.format("monitirBMDJResponse：profile----------------------:\n%s", profile));
        for (BleGattService service : profile.getServices()) {
            if (service.getUUID().toString().startsWith("0000fff0")) {
                for (BleGattCharacter character : service.getCharacters()) {
                    if (character.getUuid().toString().startsWith("0000fff5")) {
                        if (callback != null) {
                            Logger.d(String.format("service.getUUID()----------------------:%s\ncharacter.getUuid()----------------------:%s", service.getUUID(), character.getUuid()));
                            callback.onScaleCharacterFound(service.getUUID(), character.getUuid());
                        }
                    }
                }
            }
        }
    }

}
