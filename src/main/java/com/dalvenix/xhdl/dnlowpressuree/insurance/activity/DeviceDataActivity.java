/*
 * Shows the devices of one station line, received in the starting Intent, as a vertical list, and
 * fetches each device's latest phase currents from the server. onCreate calls initData, which
 * sends one request per device through NetWorkUtils with mHandler as the reply target. The
 * handler's MSG_REQUEST_RESULT branch merges each reply into the matching entry of subDevices and
 * redraws the adapter. The adapter reports row clicks to onTextViewClick, which opens a detail
 * screen, a map dialog, or a hang-tag dialog whose buttons post hang, stop or cancel requests
 * answered on the same handler. Hang-state events from EventBus update the status of the device
 * last chosen in showDialog.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvenix.xhdl.dnlowpressuree.LoginActivityOld;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.View.DialogPickView;
import com.dalvenix.xhdl.dnlowpressuree.View.MyDialog;
import com.dalvenix.xhdl.dnlowpressuree.View.TitleBarView;
import com.dalvenix.xhdl.dnlowpressuree.event.UploadEvent;
import com.dalvenix.xhdl.dnlowpressuree.insurance.adapter.DeviceDataAdapter;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceBean;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceLoadBean;
import com.dalvenix.xhdl.dnlowpressuree.map.MapUtil;
import com.dalvenix.xhdl.dnlowpressuree.network.NetWorkUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.Common;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备数据页面
 */

public class DeviceDataActivity extends AppCompatActivity implements DeviceDataAdapter.OnTextViewClickListener {

    private final static String TAG = "DeviceDataActivity";

    /**
     * These what codes tell DeviceDataHandler which request a reply belongs to; each request
     * passes its code to NetWorkUtils so the reply comes back tagged with it.
     */
    private static final int MSG_REQUEST_RESULT = 0x00;                 //APP http 通信
    private static final int MSG_REQUEST_HAUL_RESULT = 0x01;            //开始检修http通信
    private static final int MSG_REQUEST_HAUL_RESULT_STOP = 0x02;       //停运http通信
    private static final int MSG_REQUEST_CANCEL_HAUL_RESULT = 0x03;     //取消检修http通信
    /**
     * When handled, this code shows a toast, stops the spinner and calls setTvHasData(false).
     */
    private static final int MSG_REQUEST_TIMEOUT = 1000;                //获取设备信息超时

    /**
     * Created in onCreate before initData sends any request; onDestroy removes its queued messages
     * and then clears it.
     */
    private DeviceDataHandler mHandler;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private DeviceDataAdapter deviceDataAdapter;

    /**
     * Filled from the Intent in initData and passed to the adapter; entries are edited in place
     * and shown by notifyDataSetChanged. It is null when the Intent has no "click_line_item"
     * extra.
     */
    private ArrayList<DeviceBean.SubLinesBean.SubDevicesBean> subDevices;   //设备数据集合
    private String stationName;         //变台名称
    private String lineName;            //所属回路名称
    private TextView tvNoData;

    private MapUtil mapUtil;            //跳转地图，实现导航功能


    /**
     * 当前点击的设备code
     * 通过这个code 来获取所点击的设备，并对界面进行 Ui 更新
     */
    private String haulDeviceCode;

    /**
     * 默认选择检修的时间，默认10小时
     */
    private int selectedTime = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //如果activity已经存在系统当中，这个页面重新启动其他的activity,系统又重新创建了一个主界面
        if(savedInstanceState != null) {
            Intent intent = new Intent(this, LoginActivityOld.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        setContentView(R.layout.activity_device_data);
        EventBus.getDefault().register(this);
        mHandler = new DeviceDataHandler(this);
        initTitleBarView();
        swipeRefreshLayout = findViewById(R.id.swipe_container_new);
        // 设置下拉进度的颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // The swipe gesture is off, so the spinner is only driven from code: on while device
        // requests are pending, off on a reply or a timeout.
        swipeRefreshLayout.setEnabled(false);
        mRecyclerView = findViewById(R.id.device_data_recyclerView);
        tvNoData = findViewById(R.id.tv_no_data);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);       //设置LinearLayoutManager为纵向列表
        mRecyclerView.setLayoutManager(mLayoutManager);
        // initData must run before the adapter is built, because it fills subDevices, stationName
        // and lineName for the constructor. It also uses swipeRefreshLayout, mRecyclerView and
        // tvNoData, so those are looked up first.
        initData();
        deviceDataAdapter = new DeviceDataAdapter(this, subDevices, stationName, lineName);
        mRecyclerView.setAdapter(deviceDataAdapter);
        deviceDataAdapter.setOnTextViewClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so no events reach this screen after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Reads the device list and names from the Intent and toggles the empty view. When the network
     * is up it sends one load request per device, each answered with MSG_REQUEST_RESULT. With
     * three devices, three requests go out, and the first reply to arrive turns the spinner off.
     */
    private void initData() {
        Intent intent = getIntent();
        if(intent == null) return;
        subDevices = intent.getParcelableArrayListExtra("click_line_item");
        stationName = intent.getStringExtra("click_station_name");
        lineName = intent.getStringExtra("click_line_name");
        if(subDevices != null && subDevices.size() != 0) {
            setTvHasData(true);
        }else {
            setTvHasData(false);
            // A null or empty list returns before any request, leaving the "no data" view shown.
            return;
        }
        if (Utils.isNetworkConnected(getApplicationContext())) {
            swipeRefreshLayout.setRefreshing(true);
            for (DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean : subDevices) {
                LogUtils.d(TAG, "subDevices request = " + subDevicesBean);
                // 每个设备分开请求数据
                NetWorkUtils.getDropLoadMsgData(mHandler, subDevicesBean.getDeviceCode(), "", MSG_REQUEST_RESULT);
            }
        } else {
            // When offline no request is sent, and the list shows only the values that came in the
            // Intent.
            Utils.makeToast(getApplicationContext(), "网络连接断开，请检查网络");
        }
    }


    /**
     * 初始化标题栏
     */
    private void initTitleBarView() {
        TitleBarView titleBarView = findViewById(R.id.title_bar);
        titleBarView.setTitleContent("设备");
        titleBarView.setOnImageClickListener(new TitleBarView.OnImageClickListener() {
            @Override
            public void onImageClickListener() {
                finish();
            }
        });
        // Top padding equal to the status bar height keeps the title below the bar; the total
        // height is that padding plus 50dp converted to pixels.
        titleBarView.setPadding(0, Utils.getStateHeight(this), 0, 0);
        titleBarView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getStateHeight(this) + Utils.dip2px(this, 50)));
    }

    private void setTvHasData(boolean hasData) {
        // True always shows the list, but false still shows it while subDevices has entries. Only
        // a null or empty list leads to the "no data" view.
        if(hasData || (subDevices != null && subDevices.size() != 0)) {
            tvNoData.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }else {
            tvNoData.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * 接收检修状态变化的消息
     * 并对终端设备的检修状态进行处理
     * @param uploadEvent       接收到的检修状态消息体
     */
    @Subscribe
    public void onHaulStateChanged(UploadEvent uploadEvent) {
        LogUtils.d(TAG, "onHaulStateChanged uploadEvent = " + uploadEvent);
        // Events whose isUpload is false are ignored.
        if (!uploadEvent.isUpload()) return;
        int haulState = uploadEvent.getHaulState();
        // Only the device last chosen in showDialog, matched by haulDeviceCode, gets the new
        // status; the loop stops at the first match.
        for (DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean : subDevices) {
            if (TextUtils.equals(haulDeviceCode, subDevicesBean.getDeviceCode())) {
                subDevicesBean.setHangStatus(String.valueOf(haulState));
                break;
            }
        }

    }

    /**
     * 更新界面信息
     * @param respMsg       正常流程：从服务器获取到带有终端数据的Json 数据
     */
    private void parseDeviceData(String respMsg) {
        LogUtils.d(TAG, "respMsg = " + respMsg);
        try {
            JSONObject jsonObject = new JSONObject(respMsg);
            // Only the first element of "data" is used. A missing "data" key makes getJSONArray
            // throw, which ends in the catch below.
            JSONArray dataArray = jsonObject.getJSONArray("data");
            if (dataArray == null || dataArray.length() == 0) return;
            JSONObject dataObject = dataArray.getJSONObject(0);
            // Gson maps that element to DeviceLoadBean; its device code selects which list entries
            // to update.
            DeviceLoadBean deviceLoadBean = new Gson().fromJson(dataObject.toString(), new TypeToken<DeviceLoadBean>() {}.getType());
            for (DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean : subDevices) {
                // Every entry with a matching code is updated, not only the first.
                if (TextUtils.equals(subDevicesBean.getDeviceCode(), deviceLoadBean.getDeviceCode())) {
                    subDevicesBean.setUpdateDate(deviceLoadBean.getUpdateDate());
                    // Each phase current is written back as the Java text form of the double from
                    // Utils.parseDouble, so a value of 3.0 is stored as "3.0".
                    subDevicesBean.setIa(String.valueOf(Utils.parseDouble(deviceLoadBean.getIa())));
                    subDevicesBean.setIb(String.valueOf(Utils.parseDouble(deviceLoadBean.getIb())));
                    subDevicesBean.setIc(String.valueOf(Utils.parseDouble(deviceLoadBean.getIc())));
                }
            }
            refreshView();
        } catch (JSONException e) {
            LogUtils.e(TAG, "parseDeviceData() JSONException : " + e.toString());
            // The list is still redrawn after a parse failure, so edits made by earlier replies
            // are shown.
            refreshView();
        }
    }

    /**
     * 刷新RecyclerView
     */
    private void refreshView() {
        if(deviceDataAdapter != null) {
            deviceDataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 控件点击回调
     * @param position          0-4：跳转对应的详情页面  5：检修挂牌   6：开始导航
     * @param deviceCode        设备编号，用于从集合中获取该设备的相关信息
     */
    @Override
    public void onTextViewClick(int position, String deviceCode) {
        LogUtils.d(TAG, "onTextViewClick() position = " + position + "; deviceCode = " + deviceCode);
        // Unknown codes are ignored. Positions 0 to 4 build an Intent that reaches startActivity
        // below; 5 and 6 handle the click themselves and return.
        DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean = findDeviceMsgByCode(deviceCode);
        if(subDevicesBean == null) return;
        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(getApplicationContext(), LoadDetailsActivity.class);
                intent.putExtra("enter_activity_device_bean", subDevicesBean);
                intent.putExtra("DeviceCode" , deviceCode);
                break;
            case 1:
                intent = new Intent(this, DeviceCurrentActivity.class);
                // Positions 1, 3 and 4 open the same screen and differ only in the
                // "enter_activity_from" value.
                intent.putExtra("enter_activity_from", Common.POSITION_FULL_CALL);
                intent.putExtra("enter_activity_device_bean", subDevicesBean);
                break;
            case 2:
                intent = new Intent(this, DeviceValueActivity.class);
                intent.putExtra("enter_activity_device_bean", subDevicesBean);
                break;
            case 3:
                intent = new Intent(this, DeviceCurrentActivity.class);
                intent.putExtra("enter_activity_from", Common.POSITION_SHORT_CALL);
                intent.putExtra("enter_activity_device_bean", subDevicesBean);
                break;
            case 4:
                intent = new Intent(this, DeviceCurrentActivity.class);
                intent.putExtra("enter_activity_from", Common.POSITION_PILOT_CALL);
                intent.putExtra("enter_activity_device_bean", subDevicesBean);
                break;
            case 5:
                showDialog(subDevicesBean);
                return;
            case 6:
                routeNavigation(subDevicesBean.getLatitude(), subDevicesBean.getLongitude());
                return;
            // Any other position does nothing.
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * 通过设备编号，直接从subDevices 集合中获取设备基本信息
     * @param deviceCode        传入设备编号
     * @return                  对应的设备实体对象，找不到时返回null
     */
    private DeviceBean.SubLinesBean.SubDevicesBean findDeviceMsgByCode(String deviceCode) {
        // Linear search by code: the first match is returned, and null when none matches.
        for (DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean : subDevices) {
            if (TextUtils.equals(deviceCode, subDevicesBean.getDeviceCode())) {
                return subDevicesBean;
            }
        }
        return null;
    }

    private void routeNavigation(double latitude, double longitude) {
        // MapUtil is created on the first navigation and reused for later ones.
        if(mapUtil == null) {
            mapUtil = new MapUtil(this);
        }
        mapUtil.showMapDialog(latitude, longitude);
    }

    /**
     * 根据设备的挂牌状态弹出挂牌或取消挂牌对话框
     * @param subDevicesBean        设备实体对象
     */
    private void showDialog(DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean) {
        // The code is stored before the dialog opens, so a later UploadEvent can find which device
        // to update.
        haulDeviceCode = subDevicesBean.getDeviceCode();
        // hangStatus holds a numeric string. 0 offers hanging or stopping, 1 and 2 offer a return
        // to service, and any other value shows no dialog.
        switch (Integer.valueOf(subDevicesBean.getHangStatus())) {
            case 0:         //设备在线状态，当前未在检修状态   "hangStatus":0,
                showHaulDialog(subDevicesBean);
                break;
            case 1:         //设备处于检修状态               "hangStatus":1,
            case 2:         //表示设备处于主动停运状态         "hangStatus":2,
                //设备处于检修状态或已经停运，需要先解除挂牌，再进行检修
                showCancelHaulDialog(subDevicesBean);
                break;
            default:break;
        }

    }
    /**
     * 显示该设备处于检修或停运状态，是否需要取消挂牌
     */
    private void showCancelHaulDialog(DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean) {
        final MyDialog dialog = new MyDialog(this, R.style.DialogTheme);        //加载自定义样式
        dialog.setCanceledOnTouchOutside(true);
        //加载布局
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_dialog2_haul, null);
        TextView tvTip = view.findViewById(R.id.tip);
        TextView tvContent = view.findViewById(R.id.tv_dialog_msg);
        TextView tvCancel = view.findViewById(R.id.textView_cancel);
        TextView tvConfirm = view.findViewById(R.id.textView_confirm);
        DialogPickView dialogPickView = view.findViewById(R.id.dialog_pick_view);
        // The time picker is hidden because cancelling needs no duration.
        dialogPickView.setVisibility(View.GONE);
        tvTip.setText("提示");
        if (Integer.valueOf(subDevicesBean.getHangStatus()) == 1) {
            tvContent.setText("当前设备处于检修状态，是否对当前设备恢复运行？");
        } else if (Integer.valueOf(subDevicesBean.getHangStatus()) == 2) {
            tvContent.setText("当前设备处于停运状态，是否对当前设备恢复运行？");
        }
        tvCancel.setText("取消");
        tvConfirm.setText("确定");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply comes back tagged MSG_REQUEST_CANCEL_HAUL_RESULT.
                NetWorkUtils.getCancelOverHaulDevice(mHandler, subDevicesBean.getDeviceCode(), MSG_REQUEST_CANCEL_HAUL_RESULT);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.create();
        dialog.show();
    }

    /**
     * 显示该设备处于运行状态，是否需要进行检修挂牌
     */
    private void showHaulDialog(DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean) {
        final MyDialog dialog = new MyDialog(this, R.style.DialogTheme);        //加载自定义样式
        dialog.setCanceledOnTouchOutside(true);
        //加载布局
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_dialog2_haul, null);
        TextView tvTip = view.findViewById(R.id.tip);
        TextView tvContent = view.findViewById(R.id.tv_dialog_msg);
        DialogPickView dialogPickView = view.findViewById(R.id.dialog_pick_view);
        dialogPickView.setVisibility(View.VISIBLE);
        TextView tvCancel = view.findViewById(R.id.textView_cancel);
        TextView tvConfirm = view.findViewById(R.id.textView_confirm);
        tvTip.setText("提示");
        tvContent.setText("当前设备处于正常运行，是否对当前设备进行挂牌？");
        tvCancel.setText("停运");
        tvConfirm.setText("检修");
        List<String> list = new ArrayList<>();
        // Builds 47 labels for 1 to 47 hours; the label at index i-1 stands for i hours.
        for(int i = 1; i < 48; ++ i) {
            list.add(String.format(getString(R.string.chose_over_haul_time), i));
        }
        dialogPickView.setData(list);
        // Index 9 is the 10-hour label, matching selectedTime reset to 10 below, so confirming
        // without scrolling sends 10 hours.
        dialogPickView.setSelected(9);
        selectedTime = 10;
        dialogPickView.setOnSelectListener(new DialogPickView.onSelectListener() {
            @Override
            public void onSelect(int position) {
                // Turns the picker index into hours: index 0 gives 1 hour and index 46 gives 47.
                selectedTime = position + 1;
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "停运" button sends a duration of 0 with type 2; the reply is tagged
                // MSG_REQUEST_HAUL_RESULT_STOP.
                NetWorkUtils.getOverHaulDevice(mHandler, subDevicesBean.getDeviceCode(), 0, 2, MSG_REQUEST_HAUL_RESULT_STOP);
                dialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values outside 1 to 48 show a toast and keep the dialog open without sending
                // anything.
                if(selectedTime < 1 || selectedTime > 48) {
                    Utils.makeToast(getApplicationContext(), "检修时长为1-48小时之间");
                    return;

                }
                // Sends type 1 with the chosen hours; the reply is tagged MSG_REQUEST_HAUL_RESULT.
                NetWorkUtils.getOverHaulDevice(mHandler, subDevicesBean.getDeviceCode(), selectedTime, 1 , MSG_REQUEST_HAUL_RESULT);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.create();
        dialog.show();
    }

    /**
     * Handler类
     * 静态内部类，处理网络请求返回的消息
     */
    private static class DeviceDataHandler extends Handler {
        /**
         * The activity this handler calls back into for context, the spinner and list updates.
         */
        private DeviceDataActivity activity;

        private DeviceDataHandler(DeviceDataActivity activity) {
            WeakReference<DeviceDataActivity> weak = new WeakReference<>(activity);
            this.activity = weak.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REQUEST_HAUL_RESULT:
                    // The three hang replies go to Utils parsers with the application context; the
                    // device list is not changed in these branches.
                    Utils.parseHaulDeviceResult(activity.getApplicationContext(), (String) msg.obj);
                    break;
                case MSG_REQUEST_HAUL_RESULT_STOP:
                    Utils.parseHaulDeviceStopResult(activity.getApplicationContext(), (String) msg.obj);
                    break;
                case MSG_REQUEST_CANCEL_HAUL_RESULT:
                    Utils.parseCancelHaulDeviceResult(activity.getApplicationContext(), (String) msg.obj);
                    break;
                case MSG_REQUEST_RESULT:
                    // Each device reply stops the spinner, then is merged into the list by
                    // parseDeviceData.
                    activity.swipeRefreshLayout.setRefreshing(false);
                    activity.parseDeviceData((String) msg.obj);
                    break;
                case MSG_REQUEST_TIMEOUT:
                    // A timeout stops the spinner and calls setTvHasData(false), which hides the
                    // list only when subDevices is null or empty.
                    Utils.makeToast(activity.getApplicationContext(), "获取设备信息超时");
                    activity.swipeRefreshLayout.setRefreshing(false);
                    activity.setTvHasData(false);
                    break;
                default:break;
            }
        }
    }
}
