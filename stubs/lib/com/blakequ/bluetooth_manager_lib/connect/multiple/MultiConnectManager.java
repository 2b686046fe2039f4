// Stand-in for the com.blakequ bluetooth_manager_lib: connects queued addresses and subscribes their notifications.
package com.blakequ.bluetooth_manager_lib.connect.multiple;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blakequ.bluetooth_manager_lib.connect.BluetoothSubScribeData;
import com.blakequ.bluetooth_manager_lib.connect.ConnectState;
import com.blakequ.bluetooth_manager_lib.connect.ConnectStateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MultiConnectManager {
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> deviceQueue = new ArrayList<>();
    private final Map<String, BluetoothGatt> gattMap = new HashMap<>();
    private final List<ConnectStateListener> listeners = new ArrayList<>();
    private final Set<UUID> notifyUUIDs = new LinkedHashSet<>();
    private BluetoothGattCallback gattCallback;
    private UUID serviceUUID;

    private final BluetoothGattCallback internalCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                notifyState(address, ConnectState.CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && gattMap.get(address) == gatt) {
                gattMap.remove(address);
                gatt.close();
                notifyState(address, ConnectState.NORMAL);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                startSubscribe(gatt);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (gattCallback != null) {
                gattCallback.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (gattCallback != null) {
                gattCallback.onReadRemoteRssi(gatt, rssi, status);
            }
        }
    };

    public MultiConnectManager(Context context) {
        this.context = context;
    }

    public void addDeviceToQueue(String... macs) {
        for (String mac : macs) {
            if (!deviceQueue.contains(mac)) {
                deviceQueue.add(mac);
            }
        }
    }

    public void removeDeviceFromQueue(String mac) {
        deviceQueue.remove(mac);
        if (gattMap.containsKey(mac)) {
            disconnect(mac);
        }
    }

    public void addConnectStateListener(ConnectStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setBluetoothGattCallback(BluetoothGattCallback callback) {
        gattCallback = callback;
    }

    public void setServiceUUID(String uuid) {
        serviceUUID = UUID.fromString(uuid);
    }

    public void addBluetoothSubscribeData(BluetoothSubScribeData data) {
        notifyUUIDs.add(data.getCharacteristicNotify());
    }

    //连接队列中尚未连接的设备
    public void startConnect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (String mac : new ArrayList<>(deviceQueue)) {
            if (!gattMap.containsKey(mac)) {
                gattMap.put(mac, adapter.getRemoteDevice(mac).connectGatt(context, false, internalCallback));
            }
        }
    }

    public void disconnect(String mac) {
        BluetoothGatt gatt = gattMap.remove(mac);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            notifyState(mac, ConnectState.NORMAL);
        }
    }

    //打开服务 serviceUUID 下订阅特征的通知
    public boolean startSubscribe(BluetoothGatt gatt) {
        BluetoothGattService service = serviceUUID == null ? null : gatt.getService(serviceUUID);
        if (service == null) {
            return false;
        }
        boolean result = true;
        for (UUID uuid : notifyUUIDs) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                result = false;
                continue;
            }
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                result &= gatt.writeDescriptor(descriptor);
            }
        }
        return result;
    }

    //在主线程通知所有监听
    private void notifyState(final String address, final ConnectState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectStateListener listener : new ArrayList<>(listeners)) {
                    listener.onConnectStateChanged(address, state);
                }
            }
        });
    }
}
