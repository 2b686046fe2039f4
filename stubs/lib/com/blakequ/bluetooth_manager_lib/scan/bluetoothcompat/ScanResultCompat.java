// Stand-in for the com.blakequ bluetooth_manager_lib: one scan result.
package com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

public class ScanResultCompat {
    private final BluetoothDevice device;

    /**
     * Drops RSSI, which the library's class keeps.
     */
    public ScanResultCompat(ScanResult result) {
        device = result.getDevice();
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
