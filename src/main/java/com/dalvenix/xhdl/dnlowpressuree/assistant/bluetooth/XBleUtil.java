/*
 * Tracks two kinds of BLE device found by name during a cycle scan. Names containing "XH_XHY" go
 * to listDeviceXinhao (type 0), and names containing "xinghui" go to listDeviceQianb (type 1).
 * Callers run initConfig, initBle and setHandler, then startScan, then connectBluetoothHand with a
 * type and a list index. That call queues the address with MultiConnectManager and also opens a
 * direct GATT handle (gattSignal or gattQian); bluetoothGattCallback then discovers services,
 * enables ffe1 notifications and calls startConnect. Listeners mirror each address's ConnectState
 * into connectMapXin or connectMapQian, results reach the UI as Handler messages, and write()
 * sends bytes through gattSignal.
 */
package com.dalvenix.xhdl.dnlowpressuree.assistant.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.blakequ.bluetooth_manager_lib.BleManager;
import com.blakequ.bluetooth_manager_lib.BleParamsOptions;
import com.blakequ.bluetooth_manager_lib.connect.BluetoothSubScribeData;
import com.blakequ.bluetooth_manager_lib.connect.ConnectState;
import com.blakequ.bluetooth_manager_lib.connect.ConnectStateListener;
import com.blakequ.bluetooth_manager_lib.connect.multiple.MultiConnectManager;
import com.blakequ.bluetooth_manager_lib.scan.BluetoothScanManager;
import com.blakequ.bluetooth_manager_lib.scan.ScanOverListener;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanCallbackCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanResultCompat;
import com.dalvenix.xhdl.dnlowpressuree.View.MyToast;
import com.dalvenix.xhdl.dnlowpressuree.assistant.activity.MainConnectActivity;
import com.dalvenix.xhdl.dnlowpressuree.util.AssistantUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.MsgUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class XBleUtil {
    private String TAG = "XBleUtil";
    private Context context;
    /**
     * The what code of the delayed "list changed" message posted 1500 ms after a new device is
     * found. It stays 0 until setHandler supplies another value.
     */
    private int key = 0;
    private Handler handler;
    private BluetoothAdapter bluetoothAdapter;
    private MultiConnectManager multiConnectManager;//蓝牙连接管理类
    private BluetoothScanManager scanManager;//蓝牙扫描管理类

    /**
     * Filled only by the scan callback, with one entry per address (matched case-insensitively).
     * The position in these lists is the which argument of connectBluetoothHand.
     */
    private List<BluetoothDevice> listDeviceXinhao;
    private List<BluetoothDevice> listDeviceQianb;

    /**
     * Keyed by address, each holding the last ConnectState a listener reported. A listener keeps
     * an entry only while its address is in the matching device list.
     */
    private HashMap<String, ConnectState> connectMapXin = null;
    private HashMap<String, ConnectState> connectMapQian = null;

    /**
     * Direct GATT handles opened by connectBluetoothHand, one per type. Each new connect of that
     * type replaces the handle, and a NORMAL state for a named device closes it and sets it to
     * null.
     */
    private BluetoothGatt gattSignal;
    private BluetoothGatt gattQian;

    /**
     * Returns true at the first CONNECTED entry, so one connected Xinhao device is enough; an
     * empty map gives false.
     */
    public boolean getIsHaveConnectedXinhao() {
        for (Map.Entry<String, ConnectState> entry : connectMapXin.entrySet()) {
            if (entry.getValue() == ConnectState.CONNECTED) {
                Log.d(TAG, "getIsHaveConnectedXinhao return true");
                return true;
            }
        }
        Log.d(TAG, "getIsHaveConnectedXinhao return false");
        return false;
    }
    /**
     * Same test as getIsHaveConnectedXinhao over connectMapQian.
     */
    public boolean getIsHaveConnectedQian() {
        for (Map.Entry<String, ConnectState> entry : connectMapQian.entrySet()) {
            if (entry.getValue() == ConnectState.CONNECTED) {
                Log.d(TAG, "getIsHaveConnectedQian return true");
                return true;
            }
        }
        Log.d(TAG, "getIsHaveConnectedQian return false");
        return false;
    }

    public XBleUtil(Context c) {
        context = c;
        initVariables();
    }

    /**
     * The handler must be set before scan results or state changes arrive, because those callbacks
     * post to it directly.
     */
    public void setHandler(Handler handler, int key) {
        this.handler = handler;
        this.key = key;
    }

    private void initVariables() {
        listDeviceXinhao = new ArrayList<>();
        listDeviceQianb = new ArrayList<>();
        connectMapXin = new HashMap<>();
        connectMapQian = new HashMap<>();
    }

    //0 is 信号仪 1 is 钱包
    public int isWhichType(String address) {
        for (int i = 0; i < listDeviceXinhao.size(); i++) {
            if (address.equalsIgnoreCase(listDeviceXinhao.get(i).getAddress())) {
                Log.d(TAG, "isWhichType return 0");
                return 0;
            }
        }
        for (int i = 0; i < listDeviceQianb.size(); i++) {
            if (address.equalsIgnoreCase(listDeviceQianb.get(i).getAddress())) {
                Log.d(TAG, "isWhichType return 1");
                return 1;
            }
        }
        Log.d(TAG, "isWhichType return -1");
        return -1;
    }

    //0 is 信号仪 1 is 钱包
    public int isWhichRssi(String address) {
        Set<Map.Entry<String, ConnectState>> entries = connectMapXin.entrySet();
        for (Map.Entry<String, ConnectState> entry : entries) {
            if (address.equalsIgnoreCase(entry.getKey())) {
                return 0;
            }
        }
        entries = connectMapQian.entrySet();
        for (Map.Entry<String, ConnectState> entry : entries) {
            if (address.equalsIgnoreCase(entry.getKey()) && entry.getValue() == ConnectState.CONNECTED) {
                Log.d(TAG, "getIsHaveConnectedQian return true");
                return 1;
            }
        }
        return -1;
    }

    /**
     * Clearing shifts nothing else: the state maps keep their entries, but an index taken from the
     * old list now gives connectBluetoothHand no address, and it returns null.
     */
    synchronized public void clearXinhao() {
        Log.d(TAG, "clearXinhao");
        listDeviceXinhao.clear();
    }

    synchronized public void clearQian() {
        Log.d(TAG, "clearQian");
        listDeviceQianb.clear();
    }

    /**
     * Returns the live list itself, so the caller sees later scan additions and clears.
     */
    synchronized public List<BluetoothDevice> getListDeviceXinhao() {
        return listDeviceXinhao;
    }

    public List<BluetoothDevice> getListDeviceQianb() {
        return listDeviceQianb;
    }

    //初始化蓝牙
    public void initConfig() {
        multiConnectManager = BleManager.getMultiConnectManager(context);//初始化蓝牙多连接管理对象
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                Toast.makeText(context, "蓝牙不可用", Toast.LENGTH_LONG).show();
                return;
            }
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
        } catch (Exception e) {
        }
        clearReconnect();
    }

    /**
     * Stays false until initConfig has found an adapter, and is false again while the adapter is
     * off.
     */
    public boolean isEnableBluetooth() {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Installs the global BleManager options. It runs from initConfig and again before every
     * disconnect. For example, the background gap is 5*60*1000 = 300000 ms, the foreground scan
     * lasts 10000 ms with 2000 ms between scans, the connect timeout is 10000 ms, and at most 7
     * devices are allowed.
     */
    public void clearReconnect() {
        BleParamsOptions.Builder builder = new BleParamsOptions.Builder();
        builder.setBackgroundBetweenScanPeriod(5 * 60 * 1000)//设置后台两次扫描周期间隔时间
                .setBackgroundScanPeriod(15 * 1000)//设置后台扫描周期
                .setForegroundBetweenScanPeriod(2000)//设置前台两次扫描周期间隔时间
                .setForegroundScanPeriod(10 * 1000)//设置前台扫描周期
                .setDebugMode(false)//设置是否是debug模式
                .setMaxConnectDeviceNum(7)//连接设备个数限制(包含重连的)
                .setReconnectBaseSpaceTime(5 * 60 * 1000)//重连基础间隔时间
                .setReconnectMaxTimes(0)//最大重连次数
                .setReconnectStrategy(4)//重连策略
                .setReconnectedLineToExponentTimes(1)//如果等间隔时间重连此次数后认为设备确实断开了，改用指数级时间重连
                .setConnectTimeOutTimes(10 * 1000);//设置连接超时的时间
        BleManager.setBleParamsOptions(builder.build());
    }

    /**
     * Must run before startScan, isScanning or stopScan, which use scanManager. Scan-over and
     * batch results are ignored, and each single result is sorted by its advertised name.
     */
    public void initBle() {
        scanManager = BleManager.getScanManager(context);//初始化获取蓝牙单扫描管理对象
        scanManager.setScanOverListener(new ScanOverListener() {
            @Override
            public void onScanOver() {
            }
        });
        scanManager.setScanCallbackCompat(new ScanCallbackCompat() {
            @Override
            public void onBatchScanResults(List<ScanResultCompat> results) {
                super.onBatchScanResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Log.d(TAG, "initBle onScanFailed");
            }

            @Override
            public void onScanResult(int callbackType, ScanResultCompat result) {
                super.onScanResult(callbackType, result);
                // A null or empty name is skipped by both checks. contains is case-sensitive, and
                // a name holding both substrings is added to both lists.
                String name = result.getDevice().getName();
                if (!TextUtils.isEmpty(name) && name.contains("XH_XHY")) {
                    // Locks on the list while checking and adding. Only a first sighting of an
                    // address posts message 180 at once (obj is the name, arg1 0 marks Xinhao). It
                    // then drops pending what-60 messages and posts key with arg1 1 after 1500 ms.
                    synchronized (listDeviceXinhao) {
                        boolean flag = false;
                        for (int i = 0; i < listDeviceXinhao.size(); i++) {
                            if (listDeviceXinhao.get(i).getAddress().equalsIgnoreCase(result.getDevice().getAddress())) {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            Log.d(TAG, "onScanResult listDeviceXinhao.add:" + result.getDevice().getAddress());
                            listDeviceXinhao.add(result.getDevice());
                            Message msg = handler.obtainMessage(180);
                            msg.obj = result.getDevice().getName();
                            msg.arg1 = 0;
                            handler.sendMessage(msg);

                            if (handler != null) {
                                handler.removeMessages(60);
                                Message message = handler.obtainMessage(key);
                                message.arg1 = 1;

                                handler.sendMessageDelayed(message, 1500);
                            }
                        }
                    }
                }
                handler.obtainMessage(key).arg1 = 1;
                // Same flow for Qian devices, except message 180 carries arg1 1.
                synchronized (listDeviceQianb) {
                    if (!TextUtils.isEmpty(name) && name.contains("xinghui")) {
                        boolean flag = false;
                        for (int i = 0; i < listDeviceQianb.size(); i++) {
                            if (listDeviceQianb.get(i).getAddress().equalsIgnoreCase(result.getDevice().getAddress())) {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            listDeviceQianb.add(result.getDevice());
                            Message msg = handler.obtainMessage(180);
                            msg.obj = result.getDevice().getName();
                            msg.arg1 = 1;
                            handler.sendMessage(msg);

                            if (handler != null) {
                                handler.removeMessages(60);
                                Message message = handler.obtainMessage(key);
                                message.arg1 = 1;
                                handler.sendMessageDelayed(message, 1500);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Empties both state maps. The device lists and GATT handles are left as they are.
     */
    public void clearConnectStateMap() {
        connectMapXin.clear();
        connectMapQian.clear();
    }

    public void clearConnectStateXinMap() {
        connectMapXin.clear();
    }

    public void clearConnectStateQianMap() {
        connectMapQian.clear();
    }

    /**
     * Both getters return the live maps rather than copies.
     */
    public HashMap<String, ConnectState> getConnectMapXin() {
        return connectMapXin;
    }

    public HashMap<String, ConnectState> getConnectMapQian() {
        return connectMapQian;
    }

    //开始扫描设备
    public void startScan() {
        // Scan and pause lengths come from the options set in clearReconnect.
        scanManager.startCycleScan();
    }

    public boolean isScanning() {
        return scanManager.isScanning();
    }

    public void stopScan() {
        scanManager.stopCycleScan();
    }

    /**
     * Wraps the single mac in an array for addDeviceToQueue, then registers the listener for the
     * type. A type other than 0 or 1 queues the device with no listener.
     */
    public void connectInit(final String mac, int typeWhich) {
        Log.d(TAG, "connectInit mac:" + mac);
        List<String> strings = new ArrayList<>();
        strings.add(mac);
        String[] macStrings = strings.toArray(new String[strings.size()]);
        multiConnectManager.addDeviceToQueue(macStrings);
        if (typeWhich == 0) {
            multiConnectManager.addConnectStateListener(connectStateListenerSignal);//添加连接监听 信号仪
        } else if (typeWhich == 1) {
            multiConnectManager.addConnectStateListener(connectStateListenerQian);//添加连接监听 钱包
        }
    }

    //添加连接回调监听 信号仪
    ConnectStateListener connectStateListenerSignal = new ConnectStateListener() {
        @Override
        public void onConnectStateChanged(String address, ConnectState connectState) {

            int typeWhich = 0;
            Log.d(TAG, "connectStateListenerSignal typeWhich:" + typeWhich);
            boolean flag = false;
            for (int i = 0; i < listDeviceXinhao.size(); i++) {
                Log.d(TAG, "onConnectStateChanged listDeviceXinhao i:" + i + " address:" + listDeviceXinhao.get(i).getAddress() + " state:" +
                        connectState);
                if (listDeviceXinhao.get(i).getAddress().equals(address)) {
                    flag = true;
                    connectMapXin.put(address, connectState);
                    Log.d(TAG, "put connectMapXin:" + address + " " + connectState);
                    break;
                }
            }
            if (!flag && connectMapXin.containsKey(address))
                connectMapXin.remove(address);
            for (Map.Entry<String, ConnectState> entry : connectMapXin.entrySet()) {
                Log.d(TAG, "for connectMapXin:" + entry.getKey() + " " + entry.getValue());
            }
            handler.sendEmptyMessage(1);
            String nameXinhao = null;
            boolean isXinhao = false;

            if (address != null) {
                for (int i = 0; i < listDeviceXinhao.size(); i++) {
                    if (address.equalsIgnoreCase(listDeviceXinhao.get(i).getAddress())) {
                        nameXinhao = listDeviceXinhao.get(i).getName();
                        isXinhao = true;
                    }
                }
            }

            Log.d(TAG, "connectStateListenerSignal address:" + address + " nameXinhao:" + nameXinhao);

            switch (connectState) {
                // Cancels the pending message 150 posted 6000 ms after connectBluetoothHand, then
                // reports message 22 with arg1 1 and the device name. The RSSI read result arrives
                // as message 170 through bluetoothGattCallback.
                case CONNECTED: {
                    Log.i(TAG, "connectStateX signal 设备:" + address + "连接状态:" + "成功");
                    if (isXinhao && null != nameXinhao) {
                        handler.removeMessages(150);
                        MyToast.showToast(context, nameXinhao + " 连接成功");
                    }
                    // Message 22 carries arg1 1 and the device name. The name is null when the
                    // address is not in the Xinhao list.
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 1;
                    msg.what = 22;
                    msg.obj = nameXinhao;
                    msg.arg1 = 1;

                    if (gattSignal != null)
                        gattSignal.readRemoteRssi();
                    handler.sendMessage(msg);
                    break;
                }
                // NORMAL is handled as a disconnect. gattSignal is closed and cleared only when
                // the device has a name, so the next connectBluetoothHand opens a fresh handle.
                // Message 22 with arg1 2 carries the address, not the name.
                case NORMAL: {
                    // The toast and the closing of gattSignal need the address to be in the Xinhao
                    // list with a non-null name. Message 22 only needs the address to be classed
                    // as type 0.
                    if (isXinhao && null != nameXinhao && isWhichType(address) == 0) {
                        MyToast.showToast(context, nameXinhao + " 断开连接");
                        if (gattSignal != null && typeWhich == 0) {
                            Log.d(TAG, "typeWhich:" + typeWhich + " isWhichType(address):" + isWhichType(address));
                            gattSignal.close();
                            gattSignal = null;
                        }
                    }
                    if (isWhichType(address) == 0) {
                        Message message = handler.obtainMessage(22);
                        message.obj = address;
                        message.arg1 = 2;
                        handler.sendMessage(message);
                        Log.i(TAG, "connectStateX signal 设备:" + address + "连接状态:" + " 断开" + " gattSignal:" + gattSignal + " gattQian:" + gattQian);
                    }
                    break;
                }
            }
        }
    };
    //添加连接回调监听 钱包
    ConnectStateListener connectStateListenerQian = new ConnectStateListener() {
        @Override
        public void onConnectStateChanged(String address, ConnectState connectState) {
            int typeWhich = 1;
            Log.d(TAG, "connectStateListenerQian typeWhich:" + typeWhich);
            boolean flag = false;
            for (int i = 0; i < listDeviceQianb.size(); i++) {
                Log.d(TAG, "onConnectStateChanged listDeviceQianb i:" + i + " address:" + address + " state:" +
                        connectState);
                if (listDeviceQianb.get(i).getAddress().equals(address)) {
                    flag = true;
                    connectMapQian.put(address, connectState);
                    Log.d(TAG, "onConnectStateChanged connectMapQian.put address:" + address + " state:" + connectState);
                    break;
                }
            }
            Log.d(TAG, "flag:" + flag + " is containsKey:" + connectMapQian.containsKey(address));
            if (!flag && connectMapQian.containsKey(address)) {
                connectMapQian.remove(address);
                Log.d(TAG, "flag:" + flag + "  connectMapQian.remove(address):" + address);
            }
            handler.sendEmptyMessage(1);
            String nameQian = null;
            boolean isQian = false;

            if (address != null) {
                for (int i = 0; i < listDeviceQianb.size(); i++) {
                    if (address.equalsIgnoreCase(listDeviceQianb.get(i).getAddress())) {
                        nameQian = listDeviceQianb.get(i).getName();
                        isQian = true;
                    }
                }
            }
            Log.d(TAG, "connectStateListenerSignal address:" + address + " nameQian:" + nameQian);
            switch (connectState) {
                case CONNECTED: {
                    Log.i(TAG, "connectStateX qian 设备:" + address + "连接状态:" + "成功");
                    if (isQian && null != nameQian) {
                        // Cancels the 6000 ms timeout that connectBluetoothHand posted for type 1.
                        handler.removeMessages(151);
                        MyToast.showToast(context, nameQian + " 连接成功");
                    }

                    Message msg = handler.obtainMessage();
                    msg.arg1 = 1;
                    msg.obj = nameQian;
                    msg.arg1 = 1;
                    msg.what = 31;
                    // Reads RSSI on gattQian whichever address connected; the value comes back as
                    // message 170.
                    if (gattQian != null)
                        gattQian.readRemoteRssi();

                    handler.sendMessage(msg);

                    break;
                }
                case NORMAL: {
                    if (isQian && null != nameQian && isWhichType(address) == 1) {
                        MyToast.showToast(context, nameQian + " 断开连接");
                        if (gattQian != null && typeWhich == 1) {
                            Log.d(TAG, "typeWhich:" + typeWhich + " isWhichType(address):" + isWhichType(address));
                            gattQian.close();
                            gattQian = null;
                        }
                    }
                    if (isWhichType(address) == 1) {
                        Message message = handler.obtainMessage(31);
                        message.arg1 = 2;
                        message.obj = address;
                        handler.sendMessage(message);
                        Log.i(TAG, "connectStateX qian 设备:" + address + "连接状态:" + " 断开" + " gattSignal:" + gattSignal + " gattQian:" + gattQian);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Shared by both direct handles. The device type is recovered from the address on each
     * callback, so a device missing from both lists gets no notification setup and no
     * startConnect.
     */
    BluetoothGattCallback bluetoothGattCallback = new
            BluetoothGattCallback() {

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    // 设备连接／断开，服务已被搜索... 连接状态改变、服务搜寻....、等监听
                    Log.d(TAG, "onConnectionStateChange status:" + status + " newState:" + newState + ' ' + gatt.getDevice().getName() + ' ' + gatt.getDevice().getAddress());
                    // Only a successful change to connected triggers service discovery. It first
                    // waits 500 ms on the callback thread; an interrupt skips discovery for this
                    // connection.
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        try {
                            Thread.sleep(500);
                            gatt.discoverServices();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    // 发现新服务，
                    int typeWhich = isWhichType(gatt.getDevice().getAddress());
                    // Enables notifications first. startConnect then runs only if the status is
                    // success and the MainConnectActivity flag for that type is 1; it is followed
                    // by message 120 for type 0 or 122 for type 1.
                    setCharacteristicNotify(gatt, status, isWhichType(gatt.getDevice().getAddress()));

                    if (typeWhich == 0) {
                        Log.d(TAG, "onServicesDiscovered status:" + status + " typeWhich:" + typeWhich + " MySignal:" + MainConnectActivity.getIsConnectMySignal());
                        if (status == BluetoothGatt.GATT_SUCCESS && MainConnectActivity.getIsConnectMySignal() == 1) {
                            startConnect();
                            handler.sendEmptyMessage(120);
                        }
                    } else if (typeWhich == 1) {
                        Log.d(TAG, "onServicesDiscovered status:" + status + " typeWhich:" + typeWhich + " MyQian:" + MainConnectActivity.getIsConnectMyQian());
                        if (status == BluetoothGatt.GATT_SUCCESS && MainConnectActivity.getIsConnectMyQian() == 1) {
                            startConnect();
                            handler.sendEmptyMessage(122);
                        }
                    }
                }

                // Posts message 170 with the address as obj and the RSSI in arg2. status is not
                // checked, so a failed read is posted too.
                @Override
                public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                    Log.d(TAG, "onReadRemoteRssi 1 rssi:" + rssi + " status:" + status);
                    Message message = handler.obtainMessage(170);
                    message.obj = gatt.getDevice().getAddress();
                    message.arg2 = rssi;
                    handler.sendMessage(message);
                }
            };

    /**
     * Replaces the manager's GATT callback on each call, so notifications on its managed
     * connections go to MsgUtil.dealData. It then sets service ffe0 as the default and subscribes
     * to notify on characteristic ffe1.
     */
    public void blueCallback() {
        multiConnectManager.setBluetoothGattCallback(new BluetoothGattCallback() {
            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                Log.d(TAG, "onReadRemoteRssi status:" + status + " rssi:" + rssi);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                MsgUtil.dealData(gatt, characteristic);

            }
        });
        multiConnectManager.setServiceUUID("0000ffe0-0000-1000-8000-00805f9b34fb");//设置需要订阅的服务uuid,有多个时设置默认的uuid
        BluetoothSubScribeData subscribeData = new BluetoothSubScribeData.Builder()
                .setCharacteristicNotify(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"))//设置notify特征uuid
                .build();
        multiConnectManager.addBluetoothSubscribeData(subscribeData);//订阅数据
    }

    //连接设备
    public BluetoothGatt connectBluetoothHand(int type, int which) {
        Log.d(TAG, "connectBluetoothHand type:" + type + " which:" + which);
        String addr = "";
        if (type == 0 && listDeviceXinhao.size() > which) {
            addr = listDeviceXinhao.get(which).getAddress();//得到which位置item的mac地址
            Message msg = handler.obtainMessage(150);
            Bundle bundle = new Bundle();
            bundle.putString("name", listDeviceXinhao.get(which).getName());//获取设备是什么
            bundle.putString("addr", addr);//获取设备mac地址
            msg.setData(bundle);
            handler.sendMessageDelayed(msg, 6000);
            connectInit(addr, type);
        } else if (type == 1 && listDeviceQianb.size() > which) {
            addr = listDeviceQianb.get(which).getAddress();//得到which位置item的mac地址
            Message msg = handler.obtainMessage(151);
            Bundle bundle = new Bundle();
            bundle.putString("name", listDeviceQianb.get(which).getName());//获取钱包是什么
            bundle.putString("addr", addr);//获取钱包mac地址
            msg.setData(bundle);
            handler.sendMessageDelayed(msg, 6000);
            connectInit(addr, type);
        }

        Log.d(TAG, "connectBluetoothHand 1 type:" + type);
        // A row index past the list (cleared for a rescan) leaves no address to connect to.
        if (TextUtils.isEmpty(addr)) {
            return null;
        }
        if (0 == type) {
            // Replaces gattSignal, closing the one it held; this handle is the one used by
            // notification setup, RSSI reads and write().
            if (gattSignal != null) {
                gattSignal.close();
            }
            // bluetoothAdapter must already be set by initConfig.
            gattSignal = bluetoothAdapter.getRemoteDevice(addr).connectGatt(context, false, bluetoothGattCallback);
            Log.d(TAG, "connectBluetoothHand type:" + type + " which:" + which + " name:" + gattSignal.getDevice().getName() + " address:" + addr);
            return gattSignal;
        } else if (1 == type) {
            Log.d(TAG, "connectBluetoothHand 2 type:" + type);
            if (gattQian != null) {
                gattQian.close();
            }
            gattQian = bluetoothAdapter.getRemoteDevice(addr).connectGatt(context, false, bluetoothGattCallback);
            return gattQian;
        }
        return null;
    }

    /**
     * Shared by write() and getGattService: write() counts calls with it, and getGattService uses
     * it to thin out error logs.
     */
    private int writeCount = 0;


    /**
     * Calls blueCallback on each use. It subscribes on every direct handle that exists, not just
     * the one whose services were found, then starts the manager's connections. The empty message
     * 22 here has arg1 0 and null obj, unlike the listener's 22, which has arg1 1 or 2.
     */
    private void startConnect() {
        blueCallback();
        if (gattSignal != null) {
            multiConnectManager.startSubscribe(gattSignal);
        }
        if (gattQian != null) {
            multiConnectManager.startSubscribe(gattQian);
        }
        Log.d(TAG, "startConnect gattSignal:" + gattSignal + " gattQian:" + gattQian);
        multiConnectManager.startConnect();
        if (handler != null)
            handler.sendEmptyMessage(22);
    }

    /**
     * Reapplies the options, then asks the manager to disconnect and drop the address from its
     * queue. Exceptions are logged, not thrown. The direct GATT handles and the state maps are not
     * touched here.
     */
    public void disconnect(String mac) {
        Log.d(TAG, "disconnect address:" + mac);
        try {
            clearReconnect();
            multiConnectManager.disconnect(mac);
            multiConnectManager.removeDeviceFromQueue(mac);
        } catch (Exception ex) {
            Log.e(TAG, "disconnect address:" + mac + " Exception:" + ex.toString());
        }
    }

    /**
     * Calls disconnect() without close(), so the handle is kept and gattSignal or gattQian is not
     * cleared.
     */
    private void myDisconnect(BluetoothGatt gattMy) {
        Log.d(TAG, "myDisconnect gattMy:" + gattMy.getDevice().getName() + ' ' + gattMy.getDevice().getAddress());
        gattMy.disconnect();
    }

    //断开连接 不调用clearReconnect
    public void disconnectWithOut(String mac) {
        Log.d(TAG, "disconnectWithOut address:" + mac);
        try {
            multiConnectManager.disconnect(mac);
            multiConnectManager.removeDeviceFromQueue(mac);
        } catch (Exception ex) {
            Log.e(TAG, "disconnectWithOut address:" + mac + " Exception:" + ex.toString());
        }
    }

    /**
     * Only drops the address from the manager's queue; no disconnect is requested.
     */
    public void removeAddr(String mac) {
        Log.d(TAG, "removeAddr address:" + mac);
        try {
            multiConnectManager.removeDeviceFromQueue(mac);
        } catch (Exception ex) {
            Log.e(TAG, "removeAddr address:" + mac + " Exception:" + ex.toString());
        }
    }

    /**
     * Does nothing unless discovery succeeded. It matches lowercase UUID strings, which
     * UUID.toString produces. Every ffe1 characteristic in every ffe0 service is enabled. The gatt
     * argument is used only to find services; the notification itself is set through the handle
     * chosen by typeWhich.
     */
    private void setCharacteristicNotify(BluetoothGatt gatt, int status, int typeWhich) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            for (BluetoothGattService service : gatt.getServices()) {
                if ("0000ffe0-0000-1000-8000-00805f9b34fb".equals(service.getUuid().toString())) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {

                        if ("0000ffe1-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {         //过滤指定特征
                            setCharacteristicNotification(characteristic, true, typeWhich);

                            Log.d(TAG, "---service.getUuid():" + service.getUuid().toString() + " getCharacteristics():" + characteristic.getUuid().toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification.  False otherwise.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled, int type) {
        // A type other than 0 or 1 changes nothing. A null handle for the type only logs a
        // warning.
        if (type == 0) {
            if (gattSignal == null) {
                Log.w(TAG, "mBluetoothGatt not initialized");
                return;
            }
            // Locks on the handle object; write() and getGattService lock on gattSignal too. The
            // enable value is written to every descriptor of the characteristic, and the
            // writeDescriptor results are ignored.
            synchronized (gattSignal) {
                // Enable local notifications
                boolean isEnableNotify = gattSignal.setCharacteristicNotification(characteristic, enabled);
                Log.d(TAG, "setCharacteristicNotification() isEnableNotify:" + isEnableNotify);

                // Enabled remote notifications
                if (isEnableNotify != false) {
                    List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();

                    if (descriptorList != null && descriptorList.size() > 0) {
                        for (BluetoothGattDescriptor descriptor : descriptorList) {
                            Log.d(TAG, "-descriptor.getUuid():" + descriptor.getUuid().toString());
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gattSignal.writeDescriptor(descriptor);
                        }

                    } else if (descriptorList != null) {
                        Log.w(TAG, "descriptorList.size() == 0 ? : " + descriptorList.size());
                    } else {
                        Log.w(TAG, "descriptorList == null");
                    }
                }
            }
        } else if (type == 1) {
            if (gattQian == null) {
                Log.w(TAG, "mBluetoothGatt not initialized");
                return;
            }
            // Same steps as the type 0 branch, applied to gattQian.
            synchronized (gattQian) {
                // Enable local notifications
                boolean isEnableNotify = gattQian.setCharacteristicNotification(characteristic, enabled);
                Log.d(TAG, "setCharacteristicNotification() isEnableNotify:" + isEnableNotify);

                // Enabled remote notifications
                if (isEnableNotify != false) {
                    List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();

                    if (descriptorList != null && descriptorList.size() > 0) {
                        for (BluetoothGattDescriptor descriptor : descriptorList) {
                            Log.d(TAG, "-descriptor.getUuid():" + descriptor.getUuid().toString());
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gattQian.writeDescriptor(descriptor);
                        }
                    } else if (descriptorList != null) {
                        Log.w(TAG, "descriptorList.size() == 0 ? : " + descriptorList.size());
                    } else {
                        Log.w(TAG, "descriptorList == null");
                    }
                }
            }
        }
    }


    // get a BluetoothGattService from specific UUID
    private BluetoothGattService getGattService(int typeWhich, UUID uuid) {
        // Passes retry as true.
        return getGattService(typeWhich, uuid, true);
    }

    /**
     * The lookup always uses gattSignal and uuid; typeWhich and retry do not change the result.
     * The result is null while gattSignal is null or its services have not been discovered.
     */
    private BluetoothGattService getGattService(int typeWhich, UUID uuid, boolean retry) {
        if (null == gattSignal) {
            Log.e(TAG, "getGattService null == mBluetoothGatt return");
            return null;
        }

        BluetoothGattService gattService = null;

        synchronized (gattSignal) {
            gattService = gattSignal.getService(uuid);
        }

        if (null == gattService) {
            // Rate-limits this error by the shared writeCount counter: it logs only when writeCount is a
            // multiple of 9, including 0 right after write() resets it.
            if (writeCount % 9 == 0)
                Log.e(TAG, "getGattService null == BluetoothGattService uuid:" + uuid.toString());


        }

        return gattService;
    }

    /**
     * Always writes through gattSignal to characteristic ffe1 of service ffe0; type 1 devices are
     * never written here. writeCount counts calls: it rises 1 to 21, and on the 21st call the payload
     * is logged and the counter reset to 0, so one write in 21 is logged. True means
     * writeCharacteristic was issued, whatever it returned. A missing characteristic ends in the
     * catch and gives false.
     */
    public boolean write(byte[] bytes, boolean withoutResponse) {
        writeCount++;
        if (writeCount > 20) {
            Log.d(TAG, "write():" + AssistantUtils.bufferToStr(bytes));
            writeCount = 0;
        }
        try {
            // withoutResponse reaches getGattService as retry; the write type used is whatever the
            // characteristic already holds.
            BluetoothGattService serviceCmd = getGattService(0, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), withoutResponse);
            /**
             * Write one bytes to the BLE connected deviced.
             */
            if (null != serviceCmd) {
                // Holds the gattSignal lock so the value set and the write are not interleaved
                // with descriptor setup on the same handle.
                synchronized (gattSignal) {
                    BluetoothGattCharacteristic characteristicCtl =
                            serviceCmd.getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
                    characteristicCtl.setValue(bytes);
                    gattSignal.writeCharacteristic(characteristicCtl);
                    return true;
                }
            } else {
                Log.e(TAG, "write() error service == null");
            }
        } catch (Exception ex) {
            Log.e(TAG, "write() error:" + ex.toString());
        }

        return false;
    }

}
