// Stand-in for the com.blakequ bluetooth_manager_lib: cycle scanning over BluetoothLeScanner.
package com.blakequ.bluetooth_manager_lib.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import com.blakequ.bluetooth_manager_lib.BleManager;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanCallbackCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanResultCompat;

import java.util.ArrayList;
import java.util.List;

public class BluetoothScanManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanOverListener scanOverListener;
    private ScanCallbackCompat scanCallbackCompat;
    private BluetoothLeScanner scanner;
    private boolean cycling;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (scanCallbackCompat != null) {
                scanCallbackCompat.onScanResult(callbackType, new ScanResultCompat(result));
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            if (scanCallbackCompat != null) {
                List<ScanResultCompat> list = new ArrayList<>();
                for (ScanResult result : results) {
                    list.add(new ScanResultCompat(result));
                }
                scanCallbackCompat.onBatchScanResults(list);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (scanCallbackCompat != null) {
                scanCallbackCompat.onScanFailed(errorCode);
            }
        }
    };

    //一个周期: 扫描 foregroundScanPeriod, 停止, 间隔 foregroundBetweenScanPeriod 后再扫描
    private final Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (scanner != null) {
                scanner.startScan(null, new ScanSettings.Builder().build(), scanCallback);
            }
            // Only the foreground periods are used here, even in the background, where the library
            // switches to its background periods.
            handler.postDelayed(stopRunnable, BleManager.getBleParamsOptions().getForegroundScanPeriod());
        }
    };

    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopScanner();
            if (scanOverListener != null) {
                scanOverListener.onScanOver();
            }
            handler.postDelayed(scanRunnable, BleManager.getBleParamsOptions().getForegroundBetweenScanPeriod());
        }
    };

    public void setScanOverListener(ScanOverListener scanOverListener) {
        this.scanOverListener = scanOverListener;
    }

    public void setScanCallbackCompat(ScanCallbackCompat scanCallbackCompat) {
        this.scanCallbackCompat = scanCallbackCompat;
    }

    public void startCycleScan() {
        stopCycleScan();
        cycling = true;
        scanRunnable.run();
    }

    public void stopCycleScan() {
        cycling = false;
        handler.removeCallbacks(scanRunnable);
        handler.removeCallbacks(stopRunnable);
        stopScanner();
    }

    public boolean isScanning() {
        return cycling;
    }

    private void stopScanner() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }
}
