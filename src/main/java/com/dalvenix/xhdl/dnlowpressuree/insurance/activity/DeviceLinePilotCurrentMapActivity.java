/*
 * Shows every device of a line as a green marker on an AMap map and, on the button, reads the
 * off-frequency current of all of them over one TCP connection. The button either reuses a live
 * TCPSocketConnect or builds one from the devices' transIp and starts it on a new thread. The
 * connection answers through PilotMapHandler: its success message sends the read request, and its
 * data message is decoded per device code into each bean's phase texts and balance flag. A marker
 * tap finds its bean through the device code kept as the marker title, then shows a
 * PilotWindowAdapter info window whose second item opens navigation.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.View.MyDialogAssistant;
import com.dalvenix.xhdl.dnlowpressuree.View.TitleBarView;
import com.dalvenix.xhdl.dnlowpressuree.insurance.adapter.PilotWindowAdapter;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceBean;
import com.dalvenix.xhdl.dnlowpressuree.map.MapUtil;
import com.dalvenix.xhdl.dnlowpressuree.network.TCPSocketConnect;
import com.dalvenix.xhdl.dnlowpressuree.util.Common;
import com.dalvenix.xhdl.dnlowpressuree.util.StringByteUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Description：线路杆塔地图，全线异频电流召测
 */
public class DeviceLinePilotCurrentMapActivity extends AppCompatActivity implements
        AMap.OnMarkerClickListener, View.OnClickListener {
    /**
     * Devices from the intent; null if the extra is missing, in which case no markers are drawn
     * and the button only toasts.
     */
    private List<DeviceBean.SubLinesBean.SubDevicesBean> subDevices;
    private MapView mapView;
    private AMap aMap;
    /**
     * Null until the first click and again after a failed connect, so the next click builds a
     * fresh connection.
     */
    private TCPSocketConnect tcpSocketConnect;
    private PilotMapHandler mHandler;
    /**
     * Created on the first navigation tap and reused after that.
     */
    private MapUtil mapUtil;
    /**
     * The one wait dialog on screen; waitDialog replaces it rather than stacking a second one.
     */
    private Dialog dialogWait;
    /**
     * Largest allowed difference between any two phase readings, in the raw unit of 0.1 mA, so 5
     * means 0.5 mA.
     */
    private int balanceDefaultValue = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_line_pilot_current_map);
        subDevices = getIntent().getParcelableArrayListExtra(Common.ACTIVITY_DEVICE_LINE_BEAN);
        mHandler = new PilotMapHandler(this);
        TitleBarView titleBarView = findViewById(R.id.title_bar);
        titleBarView.setTitleContent("异频电流");
        titleBarView.setOnImageClickListener(new TitleBarView.OnImageClickListener() {
            @Override
            public void onImageClickListener() {
                finish();
            }
        });
        findViewById(R.id.btn_call_value).setOnClickListener(this);
        mapView = findViewById(R.id.pilot_map);
        // The MapView needs each lifecycle call forwarded, as onResume, onPause and onDestroy do
        // below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMarkerClickListener(this);
        if (subDevices == null) {
            return;
        }
        for (DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean : subDevices) {
            LatLng latLng = new LatLng(subDevicesBean.getLatitude(), subDevicesBean.getLongitude());
            // The marker title holds the device code; onMarkerClick matches on it to find the bean
            // again.
            aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_green)))
                    .setTitle(subDevicesBean.getDeviceCode());
            // Moving the camera for every device leaves it centred on the last one in the list,
            // with the zoom unchanged.
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Dropping queued messages stops a late connect or data message from parsing or toasting
        // after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        dismissDialog();
        // Closed only while still connected; a failed connection was already set to null by the
        // handler.
        if (tcpSocketConnect != null && tcpSocketConnect.isConnected()) {
            tcpSocketConnect.disConnect();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Every bean whose code equals the title gets an adapter and showInfoWindow, so with
        // duplicate codes the last match is the one shown.
        for (final DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean : subDevices) {
            if (subDevicesBean.getDeviceCode().equals(marker.getTitle())) {
                PilotWindowAdapter adapter = new PilotWindowAdapter(this, subDevicesBean.getPole(), subDevicesBean);
                adapter.setOnPopItemClickListener(new PilotWindowAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (position == 1) { //位置导航
                            // Only position 1 acts here; other items of the window do nothing in
                            // this listener.
                            if (mapUtil == null) {
                                mapUtil = new MapUtil(DeviceLinePilotCurrentMapActivity.this);
                            }
                            mapUtil.showMapDialog(subDevicesBean.getLatitude(), subDevicesBean.getLongitude());
                        }
                    }
                });
                aMap.setInfoWindowAdapter(adapter);
                marker.showInfoWindow();
            }
        }
        // Returning true marks the click handled whether or not a bean matched.
        return true;
    }

    @Override
    public void onClick(View view) {
        if (subDevices == null || subDevices.size() == 0) {
            Utils.makeToast(getApplicationContext(), "此线路下无设备");
            return;
        }
        // A live connection skips reading addresses and goes straight to the read request.
        if (tcpSocketConnect != null && tcpSocketConnect.isConnected()) {
            getDataFromServer();
            return;
        }
        String socketIp = "";
        int socketPort = 0;
        ArrayList<String> deviceCodeList = new ArrayList<>();
        // Each transIp is split on the colon. Only entries of exactly host:port join the code
        // list, and the last such entry decides host and port for all. Example: hostA:9000 then
        // hostB:9001 connects to hostB on port 9001.
        for (DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean : subDevices) {
            String[] split = subDevicesBean.getTransIp().split(":");
            if (split.length == 2) {
                socketIp = split[0];
                socketPort = Integer.valueOf(split[1]);
                deviceCodeList.add(subDevicesBean.getDeviceCode());
            }
        }
        // If no entry splits into two parts, the connection is still started, with an empty host,
        // port 0 and an empty code list.
        waitDialog("正在连接设备，请等待...");
        tcpSocketConnect = new TCPSocketConnect(mHandler, socketIp, socketPort,
                Common.USER_NAME, Common.USER_PHONE_NUMBER, deviceCodeList);
        // The connect runs on its own thread; results come back only as messages to mHandler,
        // which was created on the main thread.
        new Thread(tcpSocketConnect).start();
    }

    /**
     * Called from a click on a live connection or from the STATE_SUCCESS message; the answer
     * arrives as STATE_RECEIVE_DATA_PILOT.
     */
    private void getDataFromServer() {
        waitDialog("正在获取设备异频电流，请等待...");
        tcpSocketConnect.getDataFromServer(TCPSocketConnect.PILOT_FREQ_TAG);
    }

    /**
     * 异频电流：每相2字节，十六进制文本按十进制读，单位0.1mA；7777 表示跌落通信异常
     */
    private void parseReceivePilotData(Message msg) {
        // The reply bundle holds one byte array per device code; an array that is missing or not
        // exactly 6 bytes (3 phases of 2) leaves that bean as it was.
        for (DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean : subDevices) {
            byte[] receiveData = msg.getData().getByteArray(subDevicesBean.getDeviceCode());
            if (receiveData == null || receiveData.length != 6) {
                continue;
            }
            String[] phase = new String[3];
            float[] value = new float[3];
            for (int i = 0; i < 3; i++) {
                // Example: the two bytes 0x01 0x25 give the text 0125, read as 125 and shown as
                // 12.5mA.
                String str = StringByteUtils.bytesToHexString(StringByteUtils.subBytes(receiveData, i * 2, 2)).trim();
                value[i] = Float.valueOf(str);
                // 7777 gets the fault text, but its value 7777 still goes into the balance test.
                phase[i] = TextUtils.equals(str, "7777") ? "跌落通信异常" : value[i] / 10 + "mA";
            }
            // Phases are stored as display texts, while the balance test uses the raw values.
            // Example: 120, 123 and 125 differ by 3, 2 and 5, all within 5, so they are balanced;
            // 120 and 126 differ by 6, so they are not.
            subDevicesBean.setIa(phase[0]);
            subDevicesBean.setIb(phase[1]);
            subDevicesBean.setIc(phase[2]);
            // 判断平衡性：两两相差不超过判定值
            subDevicesBean.setIsBalance(Math.abs(value[0] - value[1]) <= balanceDefaultValue
                    && Math.abs(value[1] - value[2]) <= balanceDefaultValue
                    && Math.abs(value[2] - value[0]) <= balanceDefaultValue);
        }
    }

    /**
     * Dismisses any earlier dialog first, so the connect dialog is replaced by the read dialog;
     * touches outside the dialog do not close it.
     */
    private void waitDialog(String msg) {
        dismissDialog();
        dialogWait = new MyDialogAssistant.Builder(this).setMessage(msg).createWait();
        dialogWait.setCanceledOnTouchOutside(false);
        dialogWait.show();
    }

    /**
     * The field keeps the dismissed dialog, so later calls simply dismiss it again.
     */
    private void dismissDialog() {
        if (dialogWait != null) {
            dialogWait.dismiss();
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity alive.
     */
    private static class PilotMapHandler extends Handler {
        private WeakReference<DeviceLinePilotCurrentMapActivity> mActivity;

        PilotMapHandler(DeviceLinePilotCurrentMapActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceLinePilotCurrentMapActivity activity = mActivity.get();
            // Once the activity has been collected, the message is dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case Common.STATE_SUCCESS:   // 连接成功
                    activity.getDataFromServer();
                    break;
                case Common.STATE_FAILED:   // 连接失败
                    activity.dismissDialog();
                    // Clearing the connection makes the next click reconnect instead of reusing
                    // the failed one.
                    activity.tcpSocketConnect = null;
                    Utils.makeToast(activity.getApplicationContext(), "与设备连接失败");
                    break;
                // Parsed results go into the same beans that marker taps later pass to
                // PilotWindowAdapter.
                case Common.STATE_RECEIVE_DATA_PILOT:
                    activity.dismissDialog();
                    activity.parseReceivePilotData(msg);
                    break;
                default:
                    break;
            }
        }
    }
}
