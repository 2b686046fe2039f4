// Stand-in for the com.blakequ bluetooth_manager_lib: connection state of a managed device.
package com.blakequ.bluetooth_manager_lib.connect;

public enum ConnectState {
    NORMAL, CONNECTED
}
