// Stand-in for the com.blakequ bluetooth_manager_lib: told at the end of each scan cycle.
package com.blakequ.bluetooth_manager_lib.scan;

public interface ScanOverListener {
    void onScanOver();
}
