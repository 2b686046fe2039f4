// Stands in for the assistant's Bluetooth LE devices, on Robolectric's Bluetooth shadows: the signal
// source (name with XH_XHY) and the clamp meter (name with xinghui). Both show in LE scans, take GATT
// connections with service ffe0 / characteristic ffe1, answer the frames written to them and notify,
// once a second, readings built from their own state to every open connection.
package com.dalvenix.xhdl.dnlowpressuree.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class BleDevices {

    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int RSSI = -60;
    private static final float CLAMP_RANGE = 600;

    private static BleDevices signal;
    private static BleDevices clamp;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final boolean isSignal;

    // 信号源: 输出模式 0x12 信号 / 0x14 阻抗, 输出中的电压(V)与电流(A), 电池电压(V)
    private int mode = 0x12;
    private boolean output;
    private int voltage = 60;
    private float current = 2.5f;
    private float battery = 25.2f;
    // 钳表: 工频(50Hz)或异频, 电流(A)
    private boolean powerFrequency;
    private float clampCurrent = 12.34f;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (isSignal) {
                if (output) {
                    notifyFrame(signalFrame(mode, voltage, Math.round(current * 100), 2));
                }
                notifyFrame(signalFrame(0x16, Math.round(battery * 100)));
            } else {
                notifyFrame(clampFrame());
            }
            if (connected()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /** Turns the phone's Bluetooth on and puts one signal source and one clamp meter in range. */
    public static void start() {
        BluetoothAdapter.getDefaultAdapter().enable();
        signal = new BleDevices("00:15:83:00:00:01", "XH_XHY_01");
        clamp = new BleDevices("00:15:83:00:00:02", "xinghui_01");
    }

    public static BleDevices signal() {
        return signal;
    }

    public static BleDevices clamp() {
        return clamp;
    }

    /** A device in range of the (enabled) adapter; the name tells its kind. */
    public BleDevices(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        isSignal = name.contains("XH_XHY");
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, RSSI, 0));
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setBattery(float volts) {
        battery = volts;
    }

    /** Voltage and current measured while the output is on. */
    public void setOutput(int volts, float amps) {
        voltage = volts;
        current = amps;
    }

    public void setClampReading(boolean powerFrequency, float amps) {
        this.powerFrequency = powerFrequency;
        clampCurrent = amps;
    }

    private void accept(BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        final BluetoothGattCallback app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        shadow.setRssi(RSSI);
        // 应用的回调收到连接、服务、通知与信号强度; 写入交给设备
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            //写入的帧由设备在主线程处理（心跳来自定时器线程）
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final byte[] frame = c.getValue().clone();
                handler.post(() -> answer(frame));
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                app.onCharacteristicChanged(g, c);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                app.onReadRemoteRssi(g, rssi, status);
            }
        });
        handler.post(() -> {
            shadow.notifyConnection(device.getAddress());
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, 1000);
        });
    }

    // AA 命令 ... 55: 00 心跳, 01/03 开始信号/阻抗输出 -> 05, 02/04 停止输出 -> 06
    private void answer(byte[] frame) {
        if (!isSignal || frame.length != 12 || frame[0] != (byte) 0xAA || frame[11] != 0x55) {
            return;
        }
        switch (frame[1]) {
            case 0x01:
            case 0x03:
                mode = frame[1] == 0x01 ? 0x12 : 0x14;
                output = true;
                notifyFrame(signalFrame(0x05));
                break;
            case 0x02:
            case 0x04:
                output = false;
                notifyFrame(signalFrame(0x06));
                break;
            default:
                break;
        }
    }

    // 12 字节: AA 类型 数据(16位小端)... 55
    private static byte[] signalFrame(int type, int... words) {
        byte[] frame = new byte[12];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) type;
        for (int i = 0; i < words.length; i++) {
            frame[2 + 2 * i] = (byte) words[i];
            frame[3 + 2 * i] = (byte) (words[i] >> 8);
        }
        frame[11] = 0x55;
        return frame;
    }

    // 11 字节: 5A A5 频率(00 异频/01 工频) 单位(00 mA/01 A) 数值(大端) 小数位 超量程(02) 00 00 00
    private byte[] clampFrame() {
        boolean overRange = clampCurrent > CLAMP_RANGE;
        boolean milli = clampCurrent < 1;
        int value = overRange ? 0 : Math.round(milli ? clampCurrent * 10000 : clampCurrent * 100);
        return new byte[]{0x5A, (byte) 0xA5, (byte) (powerFrequency ? 1 : 0), (byte) (milli ? 0 : 1),
                (byte) (value >> 8), (byte) value, (byte) (milli ? 1 : 2), (byte) (overRange ? 2 : 0), 0, 0, 0};
    }

    private boolean connected() {
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            if (shadowOf(gatt).isConnected()) {
                return true;
            }
        }
        return false;
    }

    private void notifyFrame(byte[] frame) {
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            BluetoothGattService service = gatt.getService(SERVICE);
            if (shadowOf(gatt).isConnected() && service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(CHARACTERISTIC);
                characteristic.setValue(frame);
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
            }
        }
    }
}
