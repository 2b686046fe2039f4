/*
 * Plots every device of every line of every station as an AMap marker, colored by its hang status
 * and working state. The user can act on a tapped marker through an info-window menu. Data flows
 * from setDeviceData through getDeviceList, which flattens the devices and stamps names on them,
 * into initMap, which draws markers and fills devMarkerMap keyed by device code. A marker tap
 * records currentMarker, and onItemClick reads it to open detail screens, route navigation, or the
 * dialogs that take a device out of service or restore it. Dialog buttons send network requests
 * carrying mHandler and a message code, and the results are handled in DeviceMapHandler. MapView
 * lifecycle calls are forwarded from the fragment's own callbacks.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.View.DialogPickView;
import com.dalvenix.xhdl.dnlowpressuree.View.MyDialog;
import com.dalvenix.xhdl.dnlowpressuree.insurance.activity.DeviceCurrentActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.activity.DeviceValueActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.activity.LoadDetailsActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.adapter.PopInfoWindowAdapter;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceBean;
import com.dalvenix.xhdl.dnlowpressuree.map.MapUtil;
import com.dalvenix.xhdl.dnlowpressuree.network.NetWorkUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.Common;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 设备管理
 */
public class DeviceMapFragment extends Fragment implements AMap.OnMapClickListener, AMap.OnMarkerClickListener
        , PopInfoWindowAdapter.OnItemClickListener {

    private static final String TAG = "DeviceMapFragment";
    private MapView mapView;
    private ArrayList<DeviceBean> deviceBeanList;
    private Context mContext;

    private AMap aMap;
    /**
     * Maps a device code, which is also the marker title, to its device. A code that appears twice
     * resolves to the device stored last. Entries are not removed when the map is redrawn.
     */
    private HashMap<String, DeviceBean.SubLinesBean.SubDevicesBean> devMarkerMap = new HashMap<>();

    /**
     * Two-tap close state for the info window, used by onMapClick and reset by onMarkerClick.
     */
    private boolean infoWindowShown = false;
    private Marker currentMarker;

    private DeviceMapHandler mHandler;
    private MapUtil mapUtil;
    /**
     * Hours chosen for 检修. The starting value of 10 matches the picker's default index 9.
     */
    private int selectedTime = 10;
    /**
     * The three codes below are the msg.what values passed to NetWorkUtils and switched on in
     * DeviceMapHandler.
     */
    private static final int MSG_REQUEST_HAUL_RESULT = 0;
    private static final int MSG_REQUEST_HAUL_RESULT_STOP = 1;
    private static final int MSG_REQUEST_CANCEL_HAUL_RESULT = 2; //恢复运行请求返回结果

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmet_device_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created here, before any dialog can send a request. The default Handler constructor
        // binds it to this thread's Looper, so results are handled on the main thread.
        mHandler = new DeviceMapHandler(this);

        mapView = view.findViewById(R.id.device_map);
        // MapView must receive onCreate before getMap is used in initMap.
        mapView.onCreate(savedInstanceState);

        // If no data has been set yet, getDeviceList returns null and initMap just clears the map.
        initMap(mapView, getDeviceList(deviceBeanList));
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause()");

        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d(TAG, "onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy()");

        if (mapView != null)
            mapView.onDestroy();

        if (mHandler != null) {
            // Drops pending result messages so none are handled after the fragment is destroyed.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public void setDeviceData(ArrayList<DeviceBean> DeviceBeans) {
        this.deviceBeanList = DeviceBeans;

        // initMap dereferences mapView, so this depends on onViewCreated having run.
        initMap(mapView, getDeviceList(deviceBeanList));
    }

    /**
     * 把数据装载到一个list中
     *
     * @param deviceBeanList
     * @return
     */
    private ArrayList<DeviceBean.SubLinesBean.SubDevicesBean> getDeviceList(ArrayList<DeviceBean> deviceBeanList) {
        // Returns null rather than an empty list for empty input; initMap treats both as "no
        // markers".
        if (deviceBeanList == null || deviceBeanList.size() == 0)
            return null;

        ArrayList<DeviceBean.SubLinesBean.SubDevicesBean> devices = new ArrayList<>();
        for (DeviceBean bean : deviceBeanList) {
            String stationName = bean.getStationName();

            List<DeviceBean.SubLinesBean> subLines = bean.getSubLines();
            if (subLines != null && subLines.size() != 0) {
                for (DeviceBean.SubLinesBean lineBean : subLines) {
                    String lineName = lineBean.getLineName();

                    List<DeviceBean.SubLinesBean.SubDevicesBean> subDevices = lineBean.getSubDevices();
                    if (subDevices != null && subDevices.size() != 0) {
                        for (DeviceBean.SubLinesBean.SubDevicesBean item : subDevices) {
                            // Writes the station and line names into the device beans themselves.
                            // For example, station "A", line "L1" and pole "7" later give the
                            // info-window label "A-L1-7".
                            item.setStationName(stationName);
                            item.setLineName(lineName);
                            devices.add(item);
                        }
                    }
                }
            }
        }
        return devices;
    }

    /**
     * 初始化地图，并设置监听
     *
     * @param mapView
     * @param deviceList
     */
    private void initMap(MapView mapView, ArrayList<DeviceBean.SubLinesBean.SubDevicesBean> deviceList) {
        // The AMap is obtained once and then reused on every reload.
        if (aMap == null)
            aMap = mapView.getMap();

        // Removes earlier markers so a reload does not stack new ones on top.
        aMap.clear();

        if (deviceList == null || deviceList.size() == 0)
            return;

        for (DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean : deviceList) {
            MarkerOptions options = new MarkerOptions();
            options.anchor(0.5f, 0.5f);

            LatLng latLng = new LatLng(subDevicesBean.getLatitude(), subDevicesBean.getLongitude());

            //如果工作状态不为1或111，即没有数据，就显示红色，否则显示绿色
            long currentTime = new Date().getTime();
            long uploadTimestamp = subDevicesBean.getUploadTimestamp();
            String workingState = subDevicesBean.getWorkingState();
            // hangStatus is a string parsed as an int; a non-numeric value throws
            // NumberFormatException. With status 0, working state "1" or "111" gives a green icon
            // and anything else gives red. Any non-zero status gives gray.
            int hangStatus = Integer.valueOf(subDevicesBean.getHangStatus());
            if (hangStatus == 0) { //正在运行
                if (!workingState.equals("1") && !workingState.equals("111")) { //异常
                    options.position(latLng);
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_red));
                } else {
                    options.position(latLng);
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_green));
                }
            } else {
                //挂牌状态显示灰色
                options.position(latLng);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gray));
            }

            // The marker title carries the device code, which is how onMarkerClick and onItemClick
            // find the device again.
            aMap.addMarker(options).setTitle(subDevicesBean.getDeviceCode());
            devMarkerMap.put(subDevicesBean.getDeviceCode(), subDevicesBean);

            //地图Marker 标记 监听
            aMap.setOnMarkerClickListener(this);
            aMap.setOnMapClickListener(this);
            // The camera moves for each device whose latitude and longitude are both non-zero, so
            // it ends on the last such device in the list.
            if (subDevicesBean.getLatitude() != 0 && subDevicesBean.getLongitude() != 0)
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng)); //视图移动到最后一个有效标记点的位置
        }
    }

    /**
     * When you click on map, the infoWindow show and hide can have a perfect linkage
     *
     * @param latLng
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // Map taps do nothing until a marker has been clicked.
        if (currentMarker == null)
            return;

        // A tap on the marker shows the window with the flag false; the first map tap only sets
        // the flag, and the second map tap hides the window. The flag stays true after hiding, so
        // later map taps hide the window directly.
        if (currentMarker.isInfoWindowShown() && !infoWindowShown) {
            //1. 第一次点击地图时只记录状态
            infoWindowShown = true;
            return;
        }

        if (currentMarker.isInfoWindowShown() && infoWindowShown) {
            //2. 再次点击地图时关闭InfoWindow
            currentMarker.hideInfoWindow();
        }
    }

    /**
     * Shows the info window of the clicked marker and resets infoWindowShown to false
     *
     * @param marker
     * @return
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        LogUtils.d(TAG, "onMarkerClick() = " + devMarkerMap.get(marker.getTitle()));
        currentMarker = marker;

        //点击每个mark，初始化开关状态。
        infoWindowShown = false;

        // The label is built from the names stamped in getDeviceList. A new adapter is installed
        // on each click so the window shows this device's label.
        DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean = devMarkerMap.get(marker.getTitle());
        String deviceName = subDevicesBean.getStationName() + "-" + subDevicesBean.getLineName() + "-" + subDevicesBean.getPole();
        PopInfoWindowAdapter popInfoWindowAdapter = new PopInfoWindowAdapter(getActivity(), deviceName);
        popInfoWindowAdapter.setOnPopItemClickListener(this);
        aMap.setInfoWindowAdapter(popInfoWindowAdapter);
        marker.showInfoWindow();

        // Returning false also lets AMap apply its default marker-click handling.
        return false;
    }

    /**
     * 地图弹框点击事件
     *
     * @param position
     */
    @Override
    public void onItemClick(int position) {
        LogUtils.d(TAG, "onItemClick() = " + position);
        Intent intent;
        // currentMarker is set by onMarkerClick before the info window, and therefore this menu,
        // can appear. Position 0 and positions above 7 fall through with no action. Cases 2, 4 and
        // 5 open the same activity and differ only in the enter_activity_from value.
        DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean = devMarkerMap.get(currentMarker.getTitle());
        switch (position) {
            case 1://遥测数据
                intent = new Intent(getActivity(), LoadDetailsActivity.class);
                intent.putExtra("enter_activity_device_bean", subDevicesBean);
                intent.putExtra("DeviceCode", subDevicesBean.getDeviceCode());
                startActivity(intent);
                break;
            case 2://实时电流
                intent = new Intent(getActivity(), DeviceCurrentActivity.class);
                intent.putExtra("enter_activity_from", Common.POSITION_FULL_CALL);
                intent.putExtra("enter_activity_device_bean", subDevicesBean);
                startActivity(intent);
                break;
            case 3://测量值
                intent = new Intent(getActivity(), DeviceValueActivity.class);
                intent.putExtra("enter_activity_device_bean", subDevicesBean);
                startActivity(intent);
                break;
            case 4://平均值
                intent = new Intent(getActivity(), DeviceCurrentActivity.class);
                intent.putExtra("enter_activity_from", Common.POSITION_SHORT_CALL);
                intent.putExtra("enter_activity_device_bean", subDevicesBean);
                startActivity(intent);
                break;
            case 5: //最新状态
                intent = new Intent(getActivity(), DeviceCurrentActivity.class);
                intent.putExtra("enter_activity_from", Common.POSITION_PILOT_CALL);
                intent.putExtra("enter_activity_device_bean", subDevicesBean);
                startActivity(intent);
                break;
            case 6: //停运\检修
                showDialog(subDevicesBean);
                break;
            case 7: //路线规划
                routeNavigation(subDevicesBean.getLatitude(), subDevicesBean.getLongitude());
                break;
        }
    }

    private void routeNavigation(double lat, double lng) {
        // MapUtil is created on first use and then reused.
        if (mapUtil == null)
            mapUtil = new MapUtil(getActivity());

        mapUtil.showMapDialog(lat, lng);
    }

    //停运/检修停运功能
    private void showDialog(DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean) {

        // Status 0 opens the dialog that takes the device out of service, and 1 or 2 opens the
        // restore dialog. Any other value does nothing.
        switch (Integer.valueOf(subDevicesBean.getHangStatus())) {
            case 0: // 正常运行
                showHaulDialog(subDevicesBean);
                break;
            case 1: // 检修
            case 2: // 停运
                //恢复运行
                showCancelHaulDialog(subDevicesBean);
                break;
        }
    }

    /**
     * 恢复运行、取消挂牌
     *
     * @param subDevicesBean 所选设备
     */
    private void showCancelHaulDialog(DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean) {

        MyDialog dialog = new MyDialog(getActivity(), R.style.DialogTheme);
        dialog.setCanceledOnTouchOutside(true); //点击外部，对话框消失
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog2_haul, null);
        TextView tipTextView = contentView.findViewById(R.id.tip);
        TextView messageTextView = contentView.findViewById(R.id.tv_dialog_msg);
        TextView textViewCancel = contentView.findViewById(R.id.textView_cancel);
        TextView textViewConfirm = contentView.findViewById(R.id.textView_confirm);

        DialogPickView pickerView = contentView.findViewById(R.id.dialog_pick_view);
        // The restore dialog uses the same layout but hides the duration picker.
        pickerView.setVisibility(View.GONE);

        tipTextView.setText("提示");

        // The message is set only for statuses 1 and 2, which are the only ones showDialog routes
        // here.
        int hangStatus = Integer.valueOf(subDevicesBean.getHangStatus());
        //大于0 恢复运行/取消挂牌 状态。为0，进入挂牌页面
        if (hangStatus == 1) {// 检修
            messageTextView.setText("当前设备处于检修状态，是否对当前设备恢复运行？");
        } else if (hangStatus == 2) {// 停运
            messageTextView.setText("当前设备处于停运状态，是否对当前设备恢复运行？");
        }

        textViewCancel.setText("取消");
        textViewConfirm.setText("确定");

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Confirm sends a restore request with MSG_REQUEST_CANCEL_HAUL_RESULT, so the result
        // reaches parseCancelHaulDeviceResult in the handler.
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击确定，恢复运行
                NetWorkUtils.getCancelOverHaulDevice(mHandler, subDevicesBean.getDeviceCode(), MSG_REQUEST_CANCEL_HAUL_RESULT);

                dialog.dismiss();
            }
        });//设置按钮监听

        // The content view is attached before show so the dialog displays this layout.
        dialog.setContentView(contentView);
        dialog.create();
        dialog.show();
    }

    /**
     * 停运/检修挂牌对话框
     */
    private void showHaulDialog(DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean) {

        MyDialog dialog = new MyDialog(getActivity(), R.style.DialogTheme);
        dialog.setCanceledOnTouchOutside(true); //点击外部，对话框消失
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog2_haul, null);
        TextView tipTextView = contentView.findViewById(R.id.tip);
        TextView messageTextView = contentView.findViewById(R.id.tv_dialog_msg);
        DialogPickView pickerView = contentView.findViewById(R.id.dialog_pick_view);
        pickerView.setVisibility(View.VISIBLE);

        TextView textViewCancel = contentView.findViewById(R.id.textView_cancel);
        TextView textViewConfirm = contentView.findViewById(R.id.textView_confirm);

        tipTextView.setText("提示");

        //大于0 恢复运行/取消挂牌 状态。为0，进入挂牌页面
        messageTextView.setText("当前设备处于正常运行，是否对当前设备进行挂牌？");
        textViewCancel.setText("停运");
        textViewConfirm.setText("检修");

        List<String> data = new ArrayList<>();
        // i runs from 1 to 47, giving 47 labels where index p reads p + 1 hours.
        for (int i = 1; i < 48; i++) {
            data.add(String.format(getString(R.string.chose_over_haul_time), i));
        }
        pickerView.setData(data);
        // Index 9 is the 10-hour label. selectedTime is reset to 10 because the field may still
        // hold a previous dialog's choice.
        pickerView.setSelected(9);
        selectedTime = 10;
        pickerView.setOnSelectListener(new DialogPickView.onSelectListener() {

            @Override
            public void onSelect(int position) {
                // The label at index position is position + 1 hours.
                selectedTime = position + 1;
            }
        });


        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击停运，时长为0
                // Duration 0. This passes 2 here and 1 for 检修, the same codes hangStatus uses for
                // 停运 and 检修.
                NetWorkUtils.getOverHaulDevice(mHandler, subDevicesBean.getDeviceCode(), 0, 2, MSG_REQUEST_HAUL_RESULT_STOP);
                dialog.dismiss();
            }
        });

        // Sends selectedTime with type 1 and MSG_REQUEST_HAUL_RESULT. An out-of-range value shows
        // a toast and leaves the dialog open.
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击检修，时长须为1-48小时
                if (selectedTime >= 1 && selectedTime <= 48) {
                    NetWorkUtils.getOverHaulDevice(mHandler, subDevicesBean.getDeviceCode(), selectedTime, 1, MSG_REQUEST_HAUL_RESULT);
                    dialog.dismiss();
                } else {
                    Utils.makeToast(mContext, "检修时长为1-48小时之间");
                }
            }
        });//设置按钮监听

        dialog.setContentView(contentView);
        dialog.create();
        dialog.show();
    }

    /**
     * Routes each result code to its Utils parser using the fragment's context. Every message sent
     * with these codes must carry a String in msg.obj because of the casts below, and other codes
     * are ignored.
     */
    private static class DeviceMapHandler extends Handler {
        private DeviceMapFragment fragment;

        private DeviceMapHandler(DeviceMapFragment fragment) {
            WeakReference reference = new WeakReference<>(fragment);
            this.fragment = (DeviceMapFragment) reference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REQUEST_HAUL_RESULT:
                    Utils.parseHaulDeviceResult(fragment.mContext, (String)msg.obj);
                    break;
                case MSG_REQUEST_HAUL_RESULT_STOP:
                    Utils.parseHaulDeviceStopResult(fragment.mContext, (String)msg.obj);
                    break;
                case MSG_REQUEST_CANCEL_HAUL_RESULT:
                    Utils.parseCancelHaulDeviceResult(fragment.mContext, (String)msg.obj);
                    break;
            }
        }
    }

}
