// Stand-in for the com.blakequ bluetooth_manager_lib: a characteristic to subscribe after connecting.
package com.blakequ.bluetooth_manager_lib.connect;

import java.util.UUID;

public class BluetoothSubScribeData {
    private final UUID characteristicNotify;

    private BluetoothSubScribeData(UUID characteristicNotify) {
        this.characteristicNotify = characteristicNotify;
    }

    public UUID getCharacteristicNotify() {
        return characteristicNotify;
    }

    public static class Builder {
        private UUID characteristicNotify;

        public Builder setCharacteristicNotify(UUID uuid) {
            characteristicNotify = uuid;
            return this;
        }

        public BluetoothSubScribeData build() {
            return new BluetoothSubScribeData(characteristicNotify);
        }
    }
}
