/*
 * Lets a user read one chosen setting from a field device over a TCP link, and write its ABC
 * three-phase quick-break value. A radio choice puts one request frame in deviceCommand. The read
 * and set buttons start a TCPSocketConnect on a background thread when there is no live link, and
 * that connection reports back through DeviceValueHandler on the main thread. Replies arrive as
 * hex strings; parseData turns them into bytes, routes them by the control byte at index 8 and
 * fills the matching text field. After each press both buttons are locked for five seconds, and a
 * write waits up to twenty seconds for its confirmation.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.dalvenix.xhdl.dnlowpressuree.LoginActivityOld;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.View.MyDialogAssistant;
import com.dalvenix.xhdl.dnlowpressuree.View.TitleBarView;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceBean;
import com.dalvenix.xhdl.dnlowpressuree.inter.DialogListener;
import com.dalvenix.xhdl.dnlowpressuree.network.TCPSocketConnect;
import com.dalvenix.xhdl.dnlowpressuree.util.Common;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.StringByteUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class DeviceValueActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "DeviceValueActivity";

    /**
     * These codes share the switch in DeviceValueHandler.handleMessage with the Common.STATE_*
     * codes that the socket posts, so their values must differ from those.
     */
    private static final int MSG_ENABLE_BUTTON = 0;
    private static final int MSG_SET_VALUE_TIMEOUT = 1;
    /**
     * Twenty seconds is how long a confirmed write may wait for a set reply before the timeout
     * toast; five seconds is how long both buttons stay locked after a press.
     */
    private static final int DELAY_20S = 20 * 1000;
    private static final int DELAY_5S = 5 * 1000;

    /**
     * Created in onCreate and handed to TCPSocketConnect, so connection and data events come back
     * on the main thread.
     */
    private DeviceValueHandler mHandler;

    private TCPSocketConnect tcpSocketConnect;
    /**
     * Chooses the action that a STATE_SUCCESS message resumes: true repeats the read, false
     * repeats the set.
     */
    private boolean isRead;
    /**
     * Cleared at the start of each read, so only the first device-code reply of that read shows
     * the success toast.
     */
    private boolean hasReadDeviceCode;

    /**
     * Progress dialog that connectDialog replaces each time it is called; dismissDialog closes
     * only the latest one.
     */
    private Dialog dialogWait;
    /**
     * Confirmation dialog for writing the quick-break value, kept so onDestroy can close it.
     */
    private Dialog dialogOne;

    private EditText edtDeviceCodeA;
    private EditText edtDeviceCodeB;
    private EditText edtDeviceCodeC;
    private EditText edtDeviceBreak;
    private EditText edtDeviceGPRS;
    private EditText edtDeviceNumber;
    private EditText edtDeviceIp;
    private Button btnReadValue;
    private Button btnSetValue;

    private RadioButton rbDeviceCode;
    private RadioButton rbDeviceBreak;
    private RadioButton rbDeviceGPRS;
    private RadioButton rbDeviceNumber;
    private RadioButton rbDeviceIp;

    /**
     * Single-byte codes compared with the control byte at index 8 of each reply; the TAG_ frames
     * below carry the same codes at their index 1 for sending.
     */
    private static final byte[] DEVICE_BREAK_SET = new byte[]{(byte) 0x60};                //定值设置
    private static final byte[] DEVICE_CODE_READ = new byte[]{(byte) 0x19};             //相装置编号读取
    private static final byte[] DEVICE_BREAK_READ = new byte[]{(byte) 0x50};            //定值读取
    private static final byte[] DEVICE_GPRS_READ = new byte[]{(byte) 0x16};             //GPRS发送频率读取
    private static final byte[] DEVICE_NUMBER_READ = new byte[]{(byte) 0x10};           //装置本机号码读取
    private static final byte[] DEVICE_IP_READ = new byte[]{(byte) 0x13};               //主站IP读取

    //定值设置
    private static final byte[] TAG_DEVICE_BREAK_SET = new byte[]{(byte) 0x68, (byte) 0x60 , (byte)0x00};
    //相装置编号读取
    private static final byte[] TAG_DEVICE_CODE_READ = new byte[]{(byte) 0x68, (byte) 0x19 , (byte)0x00};
    //定值读取
    private static final byte[] TAG_DEVICE_BREAK_READ = new byte[]{(byte) 0x68, (byte) 0x50 , (byte)0x00};
    //GPRS发送频率读
    private static final byte[] TAG_DEVICE_GPRS_READ = new byte[]{(byte) 0x68, (byte) 0x16 , (byte)0x00};
    //装置本机号码读取
    private static final byte[] TAG_DEVICE_NUMBER_READ = new byte[]{(byte) 0x68, (byte) 0x10 , (byte)0x00};
    //主站IP读取
    private static final byte[] TAG_DEVICE_IP_READ = new byte[]{(byte) 0x68, (byte) 0x13 , (byte)0x00};

    //发送命令给装置的集合
    private ArrayList<byte[]> deviceCommand=new ArrayList<>();
    /**
     * Read from the intent extra "enter_activity_device_bean". It supplies the transIp endpoint
     * and the device code; when it is null, connectDevice refuses to connect.
     */
    private DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean;
    /**
     * Parsed from transIp in connectDevice. When transIp has no colon these keep their earlier
     * values, which start as an empty host and port 0.
     */
    private String socketIp = "";
    private int socketPort = 0;
    /**
     * Rebuilt with the single current device code before each new connection.
     */
    private ArrayList<String> deviceCodeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation from saved state, the login screen is started in a new, cleared task;
        // setup below still runs for this instance.
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, LoginActivityOld.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        setContentView(R.layout.activity_device_value);
        // May be null if the extra is absent, which connectDevice checks for.
        subDevicesBean = getIntent().getParcelableExtra("enter_activity_device_bean");
        initTitleBarView();
        initView();
        // Created after initView, but before any click can reach code that posts to it.
        mHandler = new DeviceValueHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mHandler != null){
            // The null token removes every pending message, including delayed button re-enables
            // and write timeouts, so none of them runs after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        dismissDialog();
        if (dialogOne != null) {
            dialogOne.dismiss();
        }
        // The socket is disconnected only if it exists and is still connected.
        if (tcpSocketConnect != null) {
            if (tcpSocketConnect.isConnected()) {
                tcpSocketConnect.disConnect();
            }
        }
    }

    private void initTitleBarView() {
        TitleBarView titleBarView = findViewById(R.id.title_bar);
        titleBarView.setTitleContent("定值整定");
        titleBarView.setOnImageClickListener(new TitleBarView.OnImageClickListener() {
            @Override
            public void onImageClickListener() {
                finish();
            }
        });
        // Pads the title bar by the status-bar height and makes it 50dp plus that height, so its
        // content sits below the status bar.
        titleBarView.setPadding(0, Utils.getStateHeight(this), 0, 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 50) + Utils.getStateHeight(this));
        titleBarView.setLayoutParams(lp);
    }

    private void initView() {
        edtDeviceCodeA = findViewById(R.id.edt_device_code_a);
        edtDeviceCodeB = findViewById(R.id.edt_device_code_b);
        edtDeviceCodeC = findViewById(R.id.edt_device_code_c);
        edtDeviceBreak = findViewById(R.id.edt_device_break);
        edtDeviceGPRS = findViewById(R.id.edt_device_gprs);
        edtDeviceNumber = findViewById(R.id.edt_device_number);
        edtDeviceIp = findViewById(R.id.edt_device_ip);
        btnReadValue = findViewById(R.id.btn_read_value);
        btnSetValue = findViewById(R.id.btn_set_value);
        rbDeviceCode = findViewById(R.id.rb_device_code);
        rbDeviceBreak = findViewById(R.id.rb_device_break);
        rbDeviceGPRS = findViewById(R.id.rb_device_gprs);
        rbDeviceNumber = findViewById(R.id.rb_device_number);
        rbDeviceIp = findViewById(R.id.rb_device_ip);

        // The default selection and the initial deviceCommand entry must agree, so the first read
        // asks for the device codes.
        rbDeviceCode.setChecked(true);
        deviceCommand.add(TAG_DEVICE_CODE_READ);

        rbDeviceCode.setOnClickListener(this);
        rbDeviceBreak.setOnClickListener(this);
        rbDeviceGPRS.setOnClickListener(this);
        rbDeviceNumber.setOnClickListener(this);
        rbDeviceIp.setOnClickListener(this);

        btnReadValue.setOnClickListener(this);
        btnSetValue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each radio case checks only its own button, then clears deviceCommand and adds one
        // frame, so the list always holds exactly one request.
        switch (v.getId()) {
            case R.id.rb_device_code:
                rbDeviceCode.setChecked(true);
                rbDeviceBreak.setChecked(false);
                rbDeviceGPRS.setChecked(false);
                rbDeviceNumber.setChecked(false);
                rbDeviceIp.setChecked(false);
                deviceCommand.clear();
                deviceCommand.add(TAG_DEVICE_CODE_READ);
                break;
            case R.id.rb_device_break:        //断定值
                rbDeviceCode.setChecked(false);
                rbDeviceBreak.setChecked(true);
                rbDeviceGPRS.setChecked(false);
                rbDeviceNumber.setChecked(false);
                rbDeviceIp.setChecked(false);
                deviceCommand.clear();
                deviceCommand.add(TAG_DEVICE_BREAK_READ);
                break;
            case R.id.rb_device_gprs:
                rbDeviceCode.setChecked(false);
                rbDeviceBreak.setChecked(false);
                rbDeviceGPRS.setChecked(true);
                rbDeviceNumber.setChecked(false);
                rbDeviceIp.setChecked(false);
                deviceCommand.clear();
                deviceCommand.add(TAG_DEVICE_GPRS_READ);
                break;
            case R.id.rb_device_number:
                rbDeviceCode.setChecked(false);
                rbDeviceBreak.setChecked(false);
                rbDeviceGPRS.setChecked(false);
                rbDeviceNumber.setChecked(true);
                rbDeviceIp.setChecked(false);
                deviceCommand.clear();
                deviceCommand.add(TAG_DEVICE_NUMBER_READ);
                break;
            case R.id.rb_device_ip:
                rbDeviceCode.setChecked(false);
                rbDeviceBreak.setChecked(false);
                rbDeviceGPRS.setChecked(false);
                rbDeviceNumber.setChecked(false);
                rbDeviceIp.setChecked(true);
                deviceCommand.clear();
                deviceCommand.add(TAG_DEVICE_IP_READ);
                break;
            case R.id.btn_read_value:
                // With no live link, a connection is started on another thread. The
                // readDeviceValue call below then usually finds no connection and only logs; the
                // real read runs when STATE_SUCCESS arrives and isRead is true.
                if(tcpSocketConnect == null || !tcpSocketConnect.isConnected()){
                    connectDevice();
                }
                btnReadValue.setEnabled(false);
                btnSetValue.setEnabled(false);
                // Both buttons stay disabled until MSG_ENABLE_BUTTON fires after DELAY_5S.
                mHandler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTON, DELAY_5S);
                // isRead must be set before the handler can deliver STATE_SUCCESS, which uses it
                // to resume the read.
                isRead = true;
                readDeviceValue();
                break;
            case R.id.btn_set_value:
                // With no live link, this only starts connecting and returns. It does not lock the
                // buttons or change isRead, so the handler's STATE_SUCCESS branch resumes
                // whichever action isRead currently names.
                if(tcpSocketConnect == null || !tcpSocketConnect.isConnected()){
                    connectDevice();
                    return;
                }
                btnReadValue.setEnabled(false);
                btnSetValue.setEnabled(false);
                mHandler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTON, DELAY_5S);
                isRead = false;
                setDeviceValue();
                break;
            default:
                break;
        }
    }

    private void connectDevice(){

        // Without device data there is no endpoint or device code, so nothing is started.
        if(subDevicesBean == null){
            Utils.makeToast(getApplicationContext(), "无设备信息");
            return;
        }
        String socketIpPort = subDevicesBean.getTransIp();
        if(socketIpPort.contains(":")){
            String[] split = socketIpPort.split(":");
            if(split.length < 2){
                return;
            }
            socketIp = split[0];
            socketPort = Integer.valueOf(split[1]);
        }

        // Guards again so a live connection is never replaced. The wait dialog stays up until a
        // handler message dismisses it.
        if(tcpSocketConnect == null || !tcpSocketConnect.isConnected()){
            connectDialog("正在连接设备，请等待...");
            deviceCodeList.clear();
            deviceCodeList.add(subDevicesBean.getDeviceCode());
            LogUtils.d(TAG, "Common.USER_NAME = " + Common.USER_NAME);
            tcpSocketConnect = new TCPSocketConnect(mHandler, socketIp, socketPort, Common.USER_NAME, Common.USER_PHONE_NUMBER, deviceCodeList);
            // The connection runs on its own thread. Results come back only through mHandler,
            // never as a return value.
            new Thread(tcpSocketConnect).start();
        }
    }

    private void connectDialog(String message) {
        MyDialogAssistant.Builder builder = new MyDialogAssistant.Builder(this);
        builder.setMessage(message);
        // Each call builds a new dialog and overwrites dialogWait, so a dialog shown earlier but
        // not dismissed stays on screen.
        dialogWait = builder.createWait();
        dialogWait.show();
        dialogWait.setCanceledOnTouchOutside(false);
    }

    private void dismissDialog(){
        if (null != dialogWait) {
            dialogWait.dismiss();
        }
    }

    private void readDeviceValue() {
        // Closes the connecting dialog before the fetching dialog is shown.
        dismissDialog();
        if (null != tcpSocketConnect && tcpSocketConnect.isConnected()) {
            connectDialog("正在获取定值信息，请等待");
            hasReadDeviceCode = false;
            // Sends every queued frame. The radio handlers keep one in the list, so one request
            // goes out per read.
            for (byte[] bytes : deviceCommand) {
                tcpSocketConnect.getDataFromServer(bytes);
            }
        } else {
            LogUtils.e(TAG, "设备未连接");
        }
    }

    private void setDeviceValue() {
        // The field is checked before the link: empty input, text that is not an integer, and
        // values outside 40 to 300 all stop here. For example, 39 and 301 are rejected, while 40
        // and 300 pass.
        String breakValue = edtDeviceBreak.getText().toString().trim();
        if(TextUtils.isEmpty(breakValue)){
            Utils.makeToast(getApplicationContext(), "请输入ABC三相速断定值");
            return;
        }
        int breakValueInt;
        try{
            breakValueInt = Integer.valueOf(breakValue);
        }catch (NumberFormatException e){
            e.printStackTrace();
            return;
        }
        if(breakValueInt < 40 || breakValueInt > 300){
            Utils.makeToast(getApplicationContext(), "ABC三相速断定值输入不在范围内(40-300)");
            return;
        }

        // The write happens only from the confirmation dialog, and only while the link is
        // connected.
        if(tcpSocketConnect != null && tcpSocketConnect.isConnected()){
            dismissDialog();
            MyDialogAssistant.Builder builder = new MyDialogAssistant.Builder(DeviceValueActivity.this);
            builder.setTitle("提示");
            builder.setMessage("你确认要设置ABC三相速断定值为："+breakValueInt);
            builder.setPositiveButton("确定", new DialogListener() {
                @Override
                public void onClick(DialogInterface dialog, String msg) {
                    // breakValueInt is effectively final, which lets this listener capture it. The
                    // value goes out with the device code, the wait dialog opens, and a 20-second
                    // timeout is scheduled, which a DEVICE_BREAK_SET reply in parseData cancels.
                    tcpSocketConnect.setBreakValueToServer(subDevicesBean.getDeviceCode(), breakValueInt);
                    dialog.dismiss();
                    connectDialog("正在下发定值，请等待");
                    mHandler.sendEmptyMessageDelayed(MSG_SET_VALUE_TIMEOUT, DELAY_20S);
                }
            }).setNegativeButton("取消", new DialogListener() {
                @Override
                public void onClick(DialogInterface dialog, String msg) {
                    dialog.dismiss();
                }
            });
            // create2(false) is a MyDialogAssistant builder option; the dialog is kept in
            // dialogOne so onDestroy can dismiss it.
            dialogOne = builder.create2(false);
            dialogOne.show();
        }else {
            Utils.makeToast(getApplicationContext(), "设备未连接");
            return;
        }

    }

    /**
     * A static class holding only a weak reference to the activity, so queued or delayed messages
     * do not keep a finished activity alive.
     */
    private static class DeviceValueHandler extends Handler{

        private WeakReference<DeviceValueActivity> mActivity;

        DeviceValueHandler(DeviceValueActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceValueActivity activity = mActivity.get();
            // When the activity has been collected, messages are dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // msg.obj is expected to be the reply as a hex string; parseData decodes it.
                case Common.STATE_RECEIVE_DATA_OTHER:    // 收到装置返回数据
                    activity.dismissDialog();
                    activity.parseData((String) msg.obj);
                    break;
                // A new connection resumes the action the user pressed, chosen by isRead.
                case Common.STATE_SUCCESS:   // 连接成功，继续读取或设置
                    activity.dismissDialog();
                    if (activity.isRead) {
                        activity.readDeviceValue();
                    } else {
                        activity.setDeviceValue();
                    }
                    break;
                case Common.STATE_FAILED:   // 连接异常
                    Utils.makeToast(activity.getApplicationContext(), "与设备连接失败");
                    activity.dismissDialog();
                    break;
                case Common.STATE_SET_VALUE_FAILED:   // 设置定值失败
                    // Clearing the connection makes the next button press build a new one.
                    activity.tcpSocketConnect = null;
                    Utils.makeToast(activity.getApplicationContext(), "设置定值失败");
                    break;
                // Posted by both buttons with a 5-second delay. A second press before it fires
                // posts another, and whichever fires first re-enables the buttons.
                case MSG_ENABLE_BUTTON:
                    activity.btnReadValue.setEnabled(true);
                    activity.btnSetValue.setEnabled(true);
                    break;
                case MSG_SET_VALUE_TIMEOUT:
                    // Reached only if no DEVICE_BREAK_SET reply removed this message within 20
                    // seconds.
                    activity.dismissDialog();
                    Utils.makeToast(activity.getApplicationContext(), "设置定值超时");
                    break;
                default:
                    break;
            }
        }
    }

    private void parseData(String msg) {
        LogUtils.d(TAG, "parseData() msg = " + msg);
        // An empty or null reply is ignored, so no dialog or toast changes.
        if(TextUtils.isEmpty(msg)){
            return;
        }
        // The reply is upper-cased before hex decoding. A reply shorter than 9 bytes has no
        // control byte at index 8 and is dropped.
        byte[] receiveBytes = StringByteUtils.hexStringToByte(msg.toUpperCase());
        if (!hasLength(receiveBytes, 9)) {
            return;
        }

        // 第8字节为控制字，用于判断命令类型
        byte[] typeFlag = new byte[1];
        System.arraycopy(receiveBytes, 8, typeFlag, 0, typeFlag.length);

        // Each branch checks a length before copying, so a short reply returns early instead of
        // making System.arraycopy throw.
        if(Arrays.equals(typeFlag, DEVICE_CODE_READ)){
            // Three 4-byte codes at indexes 10, 14 and 18 end at index 21, so 22 bytes are needed.
            if (!hasLength(receiveBytes, 22)) {
                return;
            }
            byte[] deviceCodeA = new byte[2 * 2];
            byte[] deviceCodeB = new byte[2 * 2];
            byte[] deviceCodeC = new byte[2 * 2];
            // 10 - 13，共2位，4字节设备ID号
            System.arraycopy(receiveBytes, 10, deviceCodeA, 0, deviceCodeA.length);
            // 14 - 17，共2位，4字节设备ID号
            System.arraycopy(receiveBytes, 14, deviceCodeB, 0, deviceCodeB.length);
            // 18 - 21，共2位，4字节设备ID号
            System.arraycopy(receiveBytes, 18, deviceCodeC, 0, deviceCodeC.length);

            // Each code is shown as its hex text, not as a number.
            String deviceCodeAStr = StringByteUtils.bytesToHexString(deviceCodeA);
            String deviceCodeBStr = StringByteUtils.bytesToHexString(deviceCodeB);
            String deviceCodeCStr = StringByteUtils.bytesToHexString(deviceCodeC);
            edtDeviceCodeA.setText(deviceCodeAStr);
            edtDeviceCodeB.setText(deviceCodeBStr);
            edtDeviceCodeC.setText(deviceCodeCStr);
            // Only the first code reply after a read toasts; later ones still refresh the fields.
            if(!hasReadDeviceCode){
                Utils.makeToast(getApplicationContext(), "获取ABC相装置编号成功");
                hasReadDeviceCode = true;
            }
        }else if(Arrays.equals(typeFlag, DEVICE_BREAK_READ)){
            // Three 2-byte values at indexes 10, 12 and 14 end at index 15, so 16 bytes are
            // needed.
            if (!hasLength(receiveBytes, 16)) {
                return;
            }
            byte[] deviceBreakA = new byte[2 * 1];
            byte[] deviceBreakB = new byte[2 * 1];
            byte[] deviceBreakC = new byte[2 * 1];
            // 10 - 11，共1位，2字节速断定值
            System.arraycopy(receiveBytes, 10, deviceBreakA, 0, deviceBreakA.length);
            // 12 - 13，共1位，2字节速断定值
            System.arraycopy(receiveBytes, 12, deviceBreakB, 0, deviceBreakB.length);
            // 14 - 15，共1位，2字节速断定值
            System.arraycopy(receiveBytes, 14, deviceBreakC, 0, deviceBreakC.length);

            // The hex text is parsed as a decimal number. If the helper renders bytes 01 20 as
            // "0120", the value is 120.0. Text that is not a plain number would throw
            // NumberFormatException here.
            float deviceBreakAValue = Float.valueOf(StringByteUtils.bytesToHexString(deviceBreakA));
            float deviceBreakBValue = Float.valueOf(StringByteUtils.bytesToHexString(deviceBreakB));
            float deviceBreakCValue = Float.valueOf(StringByteUtils.bytesToHexString(deviceBreakC));
            // Only the A-phase value is shown, formatted as a float, for example "120.0". B and C
            // are parsed but not displayed.
            edtDeviceBreak.setText(String.valueOf(deviceBreakAValue));
            Utils.makeToast(getApplicationContext(), "获取ABC相速断定值成功");
        }else if(Arrays.equals(typeFlag, DEVICE_GPRS_READ)){
            // Two bytes at indexes 10 and 11 need a 12-byte reply.
            if (!hasLength(receiveBytes, 12)) {
                return;
            }
            byte[] deviceGPRS = new byte[2];
            // 10 - 11，共1位，2字节发送频率定值
            System.arraycopy(receiveBytes, 10, deviceGPRS, 0, deviceGPRS.length);
            byte highByte = deviceGPRS[0];
            String highHex = StringByteUtils.bytesToHexString(new byte[]{highByte}).trim();
            byte lowByte = deviceGPRS[1];
            String lowHex = StringByteUtils.bytesToHexString(new byte[]{lowByte}).trim();
            int highValue = Integer.valueOf(highHex, 16);
            int lowValue = Integer.valueOf(lowHex, 16);
            // Big-endian combination: bytes 0x01 and 0x2C give (1 << 8) + 44 = 300.
            int gprsValue = (highValue << 8) + lowValue;
            edtDeviceGPRS.setText(String.valueOf(gprsValue));
            Utils.makeToast(getApplicationContext(), "获取GPRS发送间隔成功");
        }else if(Arrays.equals(typeFlag, DEVICE_NUMBER_READ)){
            // Six bytes at indexes 10 to 15 need 16 bytes.
            if (!hasLength(receiveBytes, 16)) {
                return;
            }
            byte[] deviceNumber = new byte[2 * 3];
            // 10 - 15，6字节装置本机号码
            System.arraycopy(receiveBytes, 10, deviceNumber, 0, deviceNumber.length);
            // The number is displayed as the raw hex text of those six bytes.
            edtDeviceNumber.setText(StringByteUtils.bytesToHexString(deviceNumber));
            Utils.makeToast(getApplicationContext(), "获取装置本机号码成功");
        }else if(Arrays.equals(typeFlag, DEVICE_IP_READ)){
            // Index 9 holds the length of the IP text, so at least 10 bytes are needed to read it.
            if (!hasLength(receiveBytes, 10)) {
                return;
            }
            byte[] deviceIpSize = new byte[1];
            // 第9字节为IP数据长度，IP数据从第10字节开始
            System.arraycopy(receiveBytes, 9, deviceIpSize, 0, deviceIpSize.length);
            String ipSizeHex = StringByteUtils.bytesToHexString(deviceIpSize).trim();
            // The length byte is parsed as hex, so 0x0C means 12 bytes of IP text at indexes 10 to
            // 21. The second check then needs 22 bytes.
            int ipLength = Integer.valueOf(ipSizeHex, 16);
            if (!hasLength(receiveBytes, 10 + ipLength)) {
                return;
            }
            byte[] deviceIp = new byte[ipLength];
            System.arraycopy(receiveBytes, 10, deviceIp, 0, deviceIp.length);
            StringBuilder result = new StringBuilder();
            // Each byte is cast to a char, so the IP is read as single-byte text.
            for (byte aDeviceIp : deviceIp) {
                result.append((char) aDeviceIp);
            }
            edtDeviceIp.setText(result.toString());
            Utils.makeToast(getApplicationContext(), "获取主站IP成功");
        }else if(Arrays.equals(typeFlag, DEVICE_BREAK_SET)){
            // A set confirmation cancels the pending 20-second timeout. The wait dialog was
            // already dismissed by the handler before parseData ran.
            mHandler.removeMessages(MSG_SET_VALUE_TIMEOUT);
            Utils.makeToast(getApplicationContext(), "ABC三相速断定值设定成功");

        }
    }

    /**
     * Returns false for null, so callers need no separate null check.
     */
    private static boolean hasLength(byte[] data, int length) {
        return data != null && data.length >= length;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and is still passed to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
