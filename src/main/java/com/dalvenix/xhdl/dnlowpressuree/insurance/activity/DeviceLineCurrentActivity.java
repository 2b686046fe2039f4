/*
 * Shows, for the devices under one line, each device's three phase currents at the pilot
 * frequency, read over a TCP socket, and marks each result balanced or not. A tap on the call
 * button collects the device codes and socket address from the devices passed in the intent. It
 * then reuses a live connection or opens one on a worker thread. A weak-reference Handler turns
 * the socket's messages into UI steps on the main thread: a connect result either requests the
 * data or reports failure, and each data message adds one row to the list. The title bar's right
 * icon opens a dialog that sets the balance threshold used when parsing.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.LoginActivityOld;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.View.MyDialog;
import com.dalvenix.xhdl.dnlowpressuree.View.MyDialogAssistant;
import com.dalvenix.xhdl.dnlowpressuree.View.TitleBarView;
import com.dalvenix.xhdl.dnlowpressuree.insurance.adapter.ResultsAdapter;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceBean;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.ResultData;
import com.dalvenix.xhdl.dnlowpressuree.map.MapUtil;
import com.dalvenix.xhdl.dnlowpressuree.network.TCPSocketConnect;
import com.dalvenix.xhdl.dnlowpressuree.util.Common;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.StringByteUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Description：异频电流界面
 */
public class DeviceLineCurrentActivity extends AppCompatActivity implements ResultsAdapter.OnItemClickListener,
        View.OnClickListener {
    /**
     * Rows shown by the adapter; each received data message appends one row and none are ever
     * removed, so results from repeated calls pile up.
     */
    ArrayList<ResultData> resList = new ArrayList<>();
    private ResultsAdapter resultsAdapter;
    private TCPSocketConnect tcpSocketConnect;
    private DeviceLineHandler mHandler;
    private Button btnCallValue;
    private TitleBarView mTitleBarView;
    private TextView tvNoData;
    private List<DeviceBean.SubLinesBean.SubDevicesBean> subDevices;
    private MapUtil mapUtil;
    /**
     * Codes of the devices whose transIp holds a host:port pair; rebuilt on every call and handed
     * to a new TCPSocketConnect.
     */
    private ArrayList<String> deviceCodeList = new ArrayList<>();
    /**
     * Overwritten by each device in the loop of callDataFromServer, so the last device with a
     * host:port pair decides the address used.
     */
    private String socketIp = "";
    private int socketPort = 0;
    /**
     * Largest allowed difference between any two phases, in the raw tenth-of-mA units parsed from
     * the device, so 5 means 0.5 mA.
     */
    private int balanceDefaultValue = 5;
    private Dialog dialogWait;
    private static final String TAG = "DeviceLineCurrentActivity";
    private static final String STR_PILOT_CALL = "异频电流";
    private static final int DELAY_10S = 10000;
    private static final int MSG_ENABLE_BUTTON = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation after the process state was saved, the login screen is started in a
        // cleared task; setup below still runs for this instance.
        if(savedInstanceState != null) {
            Intent intent = new Intent(this, LoginActivityOld.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        setContentView(R.layout.activity_device_line_current);
        mHandler = new DeviceLineHandler(this);
        // May be null if the extra is absent; callDataFromServer and parseReceivePilotData depend
        // on it.
        subDevices = getIntent().getParcelableArrayListExtra
                ("enter_activity_device_line_bean");
        initTitleBarView();

        tvNoData = findViewById(R.id.tv_no_data);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        resultsAdapter = new ResultsAdapter(getApplicationContext(), resList, Common.POSITION_PILOT_CALL);
        resultsAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(resultsAdapter);
        btnCallValue = findViewById(R.id.btn_call_value);
        btnCallValue.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending 10 s re-enable and any queued socket messages so none reach this
        // finished activity.
        mHandler.removeCallbacksAndMessages(null);
        dismissDialog();
        if (tcpSocketConnect != null && tcpSocketConnect.isConnected()) {
            tcpSocketConnect.disConnect();
        }
    }

    private void initTitleBarView() {
        mTitleBarView = findViewById(R.id.title_bar);
        mTitleBarView.setTitleContent(STR_PILOT_CALL);
        mTitleBarView.setOnImageClickListener(new TitleBarView.OnImageClickListener() {
            @Override
            public void onImageClickListener() {
                finish();
            }
        });
        mTitleBarView.setOnRightImageClickListener(new TitleBarView.OnRightImageClickListener() {
            @Override
            public void onRightImageClickListener() {
                showBalanceValueDialog();
            }
        });
        // Pushes the title content below the status bar and grows the bar by the same height, so
        // its visible part stays 50 dp.
        mTitleBarView.setPadding(0, Utils.getStateHeight(this), 0, 0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, Utils.dip2px(this,50) + Utils.getStateHeight(this));
        mTitleBarView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_call_value:
                tvNoData.setVisibility(View.GONE);
                callDataFromServer();
                // The button stays disabled until MSG_ENABLE_BUTTON arrives: 10 s after a
                // request, or at once when no request could be sent.
                btnCallValue.setEnabled(false);
                break;
            default:
                break;
        }
    }

    private void callDataFromServer() {
        if (subDevices == null || subDevices.size() == 0) {
            Utils.makeToast(getApplicationContext(), "此线路下无设备");
            mHandler.sendEmptyMessage(MSG_ENABLE_BUTTON);
            return;
        }
        deviceCodeList.clear();
        for (DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean : subDevices) {
            if (subDevicesBean.getTransIp().contains(":")) {
                String[] arrSocketSet = subDevicesBean.getTransIp().split(":");
                if (arrSocketSet.length < 2) {
                    mHandler.sendEmptyMessage(MSG_ENABLE_BUTTON);
                    return;
                }
                socketIp = arrSocketSet[0];
                socketPort = Integer.valueOf(arrSocketSet[1]);
                deviceCodeList.add(subDevicesBean.getDeviceCode());
                LogUtils.d(TAG, "socketIp = " + socketIp+  "; socketPort = " + socketPort);
            }
        }
        // An open connection is reused at once; otherwise the STATE_SUCCESS case of the handler
        // calls getDataFromServer once the new connection reports success.
        if (tcpSocketConnect != null && tcpSocketConnect.isConnected()) {
            getDataFromServer();
        } else {
            connectDialog("正在连接设备，请等待...");
            tcpSocketConnect = new TCPSocketConnect(mHandler, socketIp, socketPort,
                    Common.USER_NAME, Common.USER_PHONE_NUMBER, deviceCodeList);
            new Thread(tcpSocketConnect).start();
        }
    }

    private void getDataFromServer() {
        mTitleBarView.setDeviceNameEnable(false);
        // Queued before the request so the call button comes back after 10 s even if the device
        // never answers.
        mHandler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTON, DELAY_10S);
        connectDialog("正在获取设备异频电流，请等待...");
        tcpSocketConnect.getDataFromServer(TCPSocketConnect.PILOT_FREQ_TAG);
    }

    /**
     * 显示等待对话框
     */
    private void connectDialog(String msg){
        // Builds a new wait dialog on every call and keeps only the newest in dialogWait, which is
        // the one dismissDialog closes.
        MyDialogAssistant.Builder builder = new MyDialogAssistant.Builder(this);
        builder.setMessage(msg);
        dialogWait = builder.createWait();
        // Showing a dialog for an activity that is finishing fails on Android, so it is only shown
        // while the activity is alive.
        if (Utils.isLiving(this)) {
            dialogWait.show();
            dialogWait.setCanceledOnTouchOutside(false);
        }
    }

    private void dismissDialog() {
        if (dialogWait != null) {
            dialogWait.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and the event still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(String latitude, String longitude) {
        // Rows lacking either coordinate do nothing; the map helper is built on first use and kept
        // for later taps.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            if (mapUtil == null) {
                mapUtil = new MapUtil(this);
            }
            mapUtil.showMapDialog(Double.parseDouble(latitude), Double.parseDouble(longitude));
        }
    }

    /**
     * 解析设备返回的异频电流数据
     */
    public void parseReceivePilotData(Message msg) {
        ResultData resultData = new ResultData();
        byte[] receiveData = null;
        // The data bundle is keyed by device code; the first device with data here supplies the
        // row's position and pole.
        for (DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean : subDevices) {
            receiveData = msg.getData().getByteArray(subDevicesBean.getDeviceCode());
            LogUtils.d(TAG, "parseReceivePilotData receiveData = " + StringByteUtils.bytesToHexString(receiveData));
            if (receiveData != null) {
                resultData.setLongitude(String.valueOf(subDevicesBean.getLongitude()));
                resultData.setLatitude(String.valueOf(subDevicesBean.getLatitude()));
                resultData.setDevPole(subDevicesBean.getPole());
                break;
            }
        }
        // Exactly six bytes are expected: two per phase, in A, B, C order.
        if (receiveData == null || receiveData.length != 6) {
            LogUtils.e(TAG, "receiveData length error");
            return;
        }
        // Each two-byte pair becomes its hex text, which is then read as a decimal number of
        // tenths of a mA. For hex text "0123", Float.valueOf gives 123 and the row shows 12.3mA.
        String strA = StringByteUtils.bytesToHexString(StringByteUtils.subBytes(receiveData, 0,
                2)).trim();
        String strB = StringByteUtils.bytesToHexString(StringByteUtils.subBytes(receiveData, 2,
                2)).trim();
        String strC = StringByteUtils.bytesToHexString(StringByteUtils.subBytes(receiveData, 4,
                2)).trim();
        // "7777" 表示跌落通信异常
        if (!TextUtils.equals(strA, "7777")) {
            resultData.setDataA(Float.valueOf(strA)/10 + "mA");
        } else {
            resultData.setDataA("跌落通信异常");
        }
        if (!TextUtils.equals(strB, "7777")) {
            resultData.setDataB(Float.valueOf(strB)/10 + "mA");
        } else {
            resultData.setDataB("跌落通信异常");
        }
        if (!TextUtils.equals(strC, "7777")) {
            resultData.setDataC(Float.valueOf(strC)/10 + "mA");
        } else {
            resultData.setDataC("跌落通信异常");
        }
        // Differences are taken on the raw tenth-unit numbers, including a "7777" marker when one
        // is present. With A=123, B=130 and C=125, subAB is 7, which is above the default 5, so
        // the row is marked unbalanced.
        float subAB = Math.abs(Float.valueOf(strA) - Float.valueOf(strB));
        float subBC = Math.abs(Float.valueOf(strB) - Float.valueOf(strC));
        float subCA = Math.abs(Float.valueOf(strC) - Float.valueOf(strA));

        // 判断平衡性/平衡度
        if (subAB > balanceDefaultValue|| subBC > balanceDefaultValue || subCA > balanceDefaultValue) {
            resultData.setBalance(false);
        } else {
            resultData.setBalance(true);
        }
        LogUtils.d(TAG, "Pilot resultData = " + resultData);
        // Runs on the main thread through the handler, so the list and adapter are only touched
        // from there.
        resList.add(resultData);
        if (resultsAdapter != null) {
            resultsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置平衡判定值
     */
    private void showBalanceValueDialog() {
        final MyDialog dialog = new MyDialog(this, R.style.DialogTheme);
        // A tap outside closes the dialog without changing the threshold.
        dialog.setCanceledOnTouchOutside(true);
        View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_dialog2_pilot_call, null);
        TextView tip = dialogView.findViewById(R.id.tip);
        TextView tvMsg = dialogView.findViewById(R.id.tv_dialog_msg);
        final EditText edtPilotValue = dialogView.findViewById(R.id.edt_pilot_balance_value);
        edtPilotValue.setHint(getString(R.string.chose_pilot_balance_value));
        TextView btnCancel = dialogView.findViewById(R.id.textView_cancel);
        TextView btnConfirm = dialogView.findViewById(R.id.textView_confirm);
        tip.setText("提示");
        tvMsg.setText("请输入三相电流是否平衡判断标准值");
        btnCancel.setText("取消");
        btnConfirm.setText("确定");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String balanceValue = edtPilotValue.getText().toString();
                // Empty input closes the dialog and keeps the current threshold.
                if (!TextUtils.isEmpty(balanceValue)) {
                    // Eight characters at most keeps any all-digit input, up to 99999999, inside
                    // int range. Longer input shows a toast and leaves the dialog open.
                    if (balanceValue.length() > 8) {
                        Utils.makeToast(getApplicationContext(), "输入数值太大");
                        return;
                    }
                    balanceDefaultValue = Integer.valueOf(balanceValue);
                    LogUtils.d(TAG, "balanceDefaultValue = " + balanceDefaultValue);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.create();
        dialog.show();
    }

    /**
     * Static, with a weak reference, so queued or delayed messages do not keep a finished activity
     * alive; once the activity is collected, messages are ignored.
     */
    private static class DeviceLineHandler extends Handler {
        private WeakReference<DeviceLineCurrentActivity> mActivity;

        DeviceLineHandler(DeviceLineCurrentActivity lineCurrentActivity) {
            mActivity = new WeakReference<DeviceLineCurrentActivity>(lineCurrentActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceLineCurrentActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case Common.STATE_FAILED:
                    // 连接失败
                    Utils.makeToast(activity.getApplicationContext(), "与设备连接失败");
                    // Clearing the connection makes the next tap build a new one, and the button
                    // is re-enabled at once instead of after 10 s.
                    activity.tcpSocketConnect = null;
                    activity.dismissDialog();
                    sendEmptyMessage(MSG_ENABLE_BUTTON);
                    break;
                case MSG_ENABLE_BUTTON:
                    activity.btnCallValue.setEnabled(true);
                    break;
                case Common.STATE_SUCCESS:
                    // 连接成功
                    activity.dismissDialog();
                    activity.getDataFromServer();
                    break;
                // The 10 s re-enable message queued in getDataFromServer is still pending, so the
                // button stays disabled until it fires.
                case Common.STATE_RECEIVE_DATA_PILOT:
                    // 收到设备数据
                    activity.dismissDialog();
                    activity.parseReceivePilotData(msg);
                    break;
                default:
                    break;
            }
        }
    }
}
