/*
 * Reads currents from one device over a TCP link, with enterFrom choosing which of three actions
 * the screen performs. The first press opens a TCPSocketConnect on a worker thread, which reports
 * back through DeviceCurrentHandler on the main thread. The handler sends the chosen command once
 * connected and passes each reply to a Utils parser. The parsed values then arrive in
 * onDeviceCallBean through EventBus. The connection is kept for later presses, and onDestroy
 * clears pending messages and disconnects.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.View.MyDialogAssistant;
import com.dalvenix.xhdl.dnlowpressuree.View.TitleBarView;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceBean;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceCallBean;
import com.dalvenix.xhdl.dnlowpressuree.network.TCPSocketConnect;
import com.dalvenix.xhdl.dnlowpressuree.util.Common;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Description：单台设备的负荷召测、短路电流、异频电流界面
 */
public class DeviceCurrentActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * TITLES and COMMANDS share the enterFrom index: 0 pairs with CALL_MESSAGE_TAG, 1 with
     * SHORT_CIRCUIT_TAG and 2 with PILOT_FREQ_TAG, so the two arrays must stay aligned.
     */
    private static final String[] TITLES = {"负荷召测", "短路电流", "异频电流"};
    private static final byte[][] COMMANDS = {TCPSocketConnect.CALL_MESSAGE_TAG,
            TCPSocketConnect.SHORT_CIRCUIT_TAG, TCPSocketConnect.PILOT_FREQ_TAG};
    private int enterFrom;
    private DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean;
    private TCPSocketConnect tcpSocketConnect;
    private DeviceCurrentHandler mHandler;
    private TextView tvIa, tvIb, tvIc, tvState;
    private Dialog dialogWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_current);
        Intent intent = getIntent();
        // enterFrom must be 0, 1 or 2, because it indexes both arrays.
        enterFrom = intent.getIntExtra(Common.ACTIVITY_ENTER_FROM, Common.POSITION_FULL_CALL);
        // The starting intent has to carry this bean, since the lines below call its getters
        // directly.
        subDevicesBean = intent.getParcelableExtra(Common.ACTIVITY_DEVICE_BEAN);
        mHandler = new DeviceCurrentHandler(this);
        TitleBarView titleBarView = findViewById(R.id.title_bar);
        titleBarView.setTitleContent(TITLES[enterFrom]);
        titleBarView.setOnImageClickListener(new TitleBarView.OnImageClickListener() {
            @Override
            public void onImageClickListener() {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_current_device)).setText(subDevicesBean.getStationName()
                + "-" + subDevicesBean.getLineName() + "-" + subDevicesBean.getPole());
        tvIa = findViewById(R.id.tv_ia);
        tvIb = findViewById(R.id.tv_ib);
        tvIc = findViewById(R.id.tv_ic);
        tvState = findViewById(R.id.tv_state);
        Button btnCallValue = findViewById(R.id.btn_call_value);
        btnCallValue.setText(TITLES[enterFrom]);
        btnCallValue.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clearing pending messages keeps queued socket results from reaching a destroyed activity
        // before its weak reference is collected.
        mHandler.removeCallbacksAndMessages(null);
        dismissDialog();
        if (tcpSocketConnect != null && tcpSocketConnect.isConnected()) {
            tcpSocketConnect.disConnect();
        }
    }

    @Override
    public void onClick(View view) {
        // A live connection is reused: the press sends the command directly instead of
        // reconnecting.
        if (tcpSocketConnect != null && tcpSocketConnect.isConnected()) {
            getDataFromServer();
            return;
        }
        // getTransIp must look like host:port; "hostA:9000" splits into "hostA" and "9000", and a
        // value with no colon is rejected before any connection is tried.
        String[] split = subDevicesBean.getTransIp().split(":");
        if (split.length < 2) {
            Utils.makeToast(getApplicationContext(), "设备地址有误");
            return;
        }
        ArrayList<String> deviceCodeList = new ArrayList<>();
        deviceCodeList.add(subDevicesBean.getDeviceCode());
        waitDialog("正在连接设备，请等待...");
        // The handler was created on the main thread, so the socket thread's reports reach the
        // main thread through it.
        tcpSocketConnect = new TCPSocketConnect(mHandler, split[0], Integer.valueOf(split[1]),
                Common.USER_NAME, Common.USER_PHONE_NUMBER, deviceCodeList);
        new Thread(tcpSocketConnect).start();
    }

    private void getDataFromServer() {
        // The wait dialog stays up until a received-data message or STATE_FAILED dismisses it.
        waitDialog("正在" + TITLES[enterFrom] + "，请等待...");
        tcpSocketConnect.getDataFromServer(COMMANDS[enterFrom]);
    }

    /**
     * Utils.parseReceive* 解析后发来的电流数据
     */
    @Subscribe
    public void onDeviceCallBean(DeviceCallBean deviceCallBean) {
        tvIa.setText(deviceCallBean.getIa());
        tvIb.setText(deviceCallBean.getIb());
        tvIc.setText(deviceCallBean.getIc());
        // tvState is written only when the data came from the POSITION_FULL_CALL mode; other modes
        // update just the three currents.
        if (deviceCallBean.getDataFrom() == Common.POSITION_FULL_CALL) {
            tvState.setText("A相:" + (deviceCallBean.getAState() ? "合" : "分")
                    + "  B相:" + (deviceCallBean.getBState() ? "合" : "分")
                    + "  C相:" + (deviceCallBean.getCState() ? "合" : "分"));
        }
    }

    private void waitDialog(String msg) {
        // An earlier dialog is dismissed first, so repeated presses never stack wait dialogs.
        dismissDialog();
        dialogWait = new MyDialogAssistant.Builder(this).setMessage(msg).createWait();
        dialogWait.setCanceledOnTouchOutside(false);
        dialogWait.show();
    }

    private void dismissDialog() {
        if (dialogWait != null) {
            dialogWait.dismiss();
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive.
     */
    private static class DeviceCurrentHandler extends Handler {
        private WeakReference<DeviceCurrentActivity> mActivity;

        DeviceCurrentHandler(DeviceCurrentActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceCurrentActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            String deviceCode = activity.subDevicesBean.getDeviceCode();
            switch (msg.what) {
                // The command is sent straight away, and waitDialog swaps the connecting message
                // for the request message.
                case Common.STATE_SUCCESS:   // 连接成功
                    activity.getDataFromServer();
                    break;
                case Common.STATE_FAILED:   // 连接失败
                    activity.dismissDialog();
                    // Dropping the failed connection makes the next press build a fresh one
                    // instead of trying to reuse it.
                    activity.tcpSocketConnect = null;
                    Utils.makeToast(activity.getApplicationContext(), "与设备连接失败");
                    break;
                case Common.STATE_RECEIVE_DATA_CALL:
                    activity.dismissDialog();
                    Utils.parseReceiveCallData(msg, deviceCode);
                    break;
                case Common.STATE_RECEIVE_DATA_SHORT:
                    activity.dismissDialog();
                    Utils.parseReceiveShortData(msg, deviceCode);
                    break;
                case Common.STATE_RECEIVE_DATA_PILOT:
                    activity.dismissDialog();
                    Utils.parseReceivePilotData(msg, deviceCode);
                    break;
                default:
                    break;
            }
        }
    }
}
