// Stand-in for the com.blakequ bluetooth_manager_lib: connection state callback.
package com.blakequ.bluetooth_manager_lib.connect;

public interface ConnectStateListener {
    void onConnectStateChanged(String address, ConnectState state);
}
