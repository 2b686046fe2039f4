// Stand-in for the com.blakequ bluetooth_manager_lib: entry point handing out the scan and connect managers.
package com.blakequ.bluetooth_manager_lib;

import android.content.Context;

import com.blakequ.bluetooth_manager_lib.connect.multiple.MultiConnectManager;
import com.blakequ.bluetooth_manager_lib.scan.BluetoothScanManager;

public class BleManager {
    private static BleParamsOptions options = new BleParamsOptions.Builder().build();

    /**
     * Here each call makes a new manager; the library returns one shared instance.
     */
    public static MultiConnectManager getMultiConnectManager(Context context) {
        return new MultiConnectManager(context);
    }

    public static BluetoothScanManager getScanManager(Context context) {
        return new BluetoothScanManager();
    }

    public static void setBleParamsOptions(BleParamsOptions bleParamsOptions) {
        options = bleParamsOptions;
    }

    public static BleParamsOptions getBleParamsOptions() {
        return options;
    }
}
