/*
 * Drives a screen that finds two kinds of Bluetooth LE device, a signal source and a clamp meter,
 * connects to them, sends start and stop output commands, and shows their readings. XBleUtil
 * reports scan, connect and failure events as messages to MainHandler, which runs on the thread
 * that built it in onCreate. Device readings come through the BlueDataInterface registered with
 * MsgUtil. They are packed into "@@@"-joined strings or boxed values, posted to the same handler
 * and unpacked there into the views. The statics isOutput, isConnectMySignal and isConnectMyQian
 * hold output and service-adding state for the handler and the button code. mainHandler must exist
 * before startDialogRadar runs, because that method posts the radar timeout to it.
 */
package com.dalvenix.xhdl.dnlowpressuree.assistant.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blakequ.bluetooth_manager_lib.connect.ConnectState;
import com.dalvenix.xhdl.dnlowpressuree.LoginActivityOld;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.View.MyDialogAssistant;
import com.dalvenix.xhdl.dnlowpressuree.View.MyDialogOld;
import com.dalvenix.xhdl.dnlowpressuree.View.MyToast;
import com.dalvenix.xhdl.dnlowpressuree.assistant.adapter.BlueListAdapterNew;
import com.dalvenix.xhdl.dnlowpressuree.assistant.adapter.SearchAdapter;
import com.dalvenix.xhdl.dnlowpressuree.assistant.bluetooth.XBleUtil;
import com.dalvenix.xhdl.dnlowpressuree.db.ClampDataDao;
import com.dalvenix.xhdl.dnlowpressuree.event.EnterEvent;
import com.dalvenix.xhdl.dnlowpressuree.inter.BlueDataInterface;
import com.dalvenix.xhdl.dnlowpressuree.inter.DialogListener;
import com.dalvenix.xhdl.dnlowpressuree.model.MyTimerNew;
import com.dalvenix.xhdl.dnlowpressuree.util.AssistantUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.Constant;
import com.dalvenix.xhdl.dnlowpressuree.util.MsgUtil;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MainConnectActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Message codes shared by MainHandler and every component handed mainHandler (XBleUtil, the
     * device list dialogs, MsgUtil.dealMsgResp). The values are only switch keys: renumbering one
     * means changing every sender of that code as well.
     */
    private static final int HANDLE_FOUND_DEVICE = 0;
    private static final int HANDLE_UI_NOTICE = 1;
    private static final int HANDLE_UNKNOWN_STATE = 19;
    private static final int HANDLE_XINHAO_SERVERS_CHANGE = 20;
    private static final int HANDLE_XINHAO_CONN_CHANGE = 22;
    private static final int HANDLE_QIAN_SERVERS_CHANGE = 30;
    private static final int HANDLE_QIAN_CONN_CHANGE = 31;
    private static final int HANDLE_ENABLE_REFRESH = 40;
    private static final int HANDLE_CLEAR_TIME = 50;
    private static final int HANDLE_CLEAR_TIME_SIGNAL = 51;
    private static final int HANDLE_STOP_DISCOVERY = 60;
    private static final int HANDLE_STATE_TYPE_1 = 70;
    private static final int HANDLE_STATE_TYPE_2 = 71;
    private static final int HANDLE_STATE_TYPE_3 = 80;
    private static final int HANDLE_STATE_TYPE_4 = 81;
    private static final int HANDLE_XIN_CHECK_OPERATE = 100;
    private static final int HANDLE_USER_DISCONNECT = 110;
    private static final int HANDLE_IS_HAVE_AD = 120;
    private static final int HANDLE_HAVE_AD_FAIL = 121;
    private static final int HANDLE_IS_HAVE_AD_Q = 122;
    private static final int HANDLE_HAVE_AD_FAIL_Q = 123;
    private static final int HANDLE_CUR_VOL = 140;
    private static final int HANDLE_BATTERY = 141;
    private static final int HANDLE_CLAMP = 142;
    private static final int HANDLE_XIN_CONNECT_FAIL = 150;
    private static final int HANDLE_QIAN_CONNECT_FAIL = 151;
    private static final int HANDLE_TV_TYPE = 160;
    private static final int HANDLE_CONNECTED_STRENGTH = 170;
    private static final int HANDLE_SEARCHED_DEVICE = 180;
    private static final int HANDLE_SHOW_CONNECTING = 181;

    private LinearLayout linear_main;

    private SwipeRefreshLayout swipe_container_new;

    private Button btn_connect_xinhao;
    private Button btn_connect_qianbiao;

    private Button btn_start;
    private Button btn_end;
    private Button btn_judge;

    private TextView tv_xinhao_voltage;
    private TextView tv_xinhao_elec;
    private TextView tv_xinhao_impedance;
    private AutoCompleteTextView tv_xinhao_type;
    private TextView tv_xinhao_battery_v;
    private TextView tv_xinhao_strength;
    private TextView tv_qianbiao_strength;
    private AutoCompleteTextView tv_qianbiao_save;

    private MyTimerNew myTimer;

    private String TAG = "MainConnectActivity";

    /**
     * Static flag that limits the "device found" toast to one per radar session. startDialogRadar
     * clears it and HANDLE_FOUND_DEVICE sets it.
     */
    public static boolean isShowedHasDev;
    private Context context;


    /**
     * 1 means services are still being added and commands must wait, 0 means ready.
     * HANDLE_HAVE_AD_FAIL and HANDLE_IS_HAVE_AD set it, and onCreate resets it to 0.
     */
    public static int isConnectMySignal;
    public static int isConnectMyQian;

    /**
     * Connections held by this screen. A null value means no usable link: the start and stop
     * buttons and the clamp save check it before doing anything.
     */
    private BluetoothGatt gattSignal;
    private BluetoothGatt gattQian;

    private XBleUtil xBleUtil;

    private MainHandler mainHandler;

    private Dialog dialogRadar;

    private MyDialogAssistant.Builder builder;

    private Dialog dialogWait;

    private BlueListAdapterNew adapterNewXinhao;
    private BlueListAdapterNew adapterNewQianb;

    /**
     * Non-zero while a clamp prompt window is open. Only zero versus non-zero matters, and
     * HANDLE_CLEAR_TIME resets it 5 s after it was set.
     */
    private long startTime;

    /**
     * Same throttle as startTime, for the signal source low-battery prompt.
     * HANDLE_CLEAR_TIME_SIGNAL resets it.
     */
    private long startTimeSignal;
    /**
     * Back-key state for onKeyDown: hasClick records that one press has happened, and backTime
     * holds the time of the latest press that showed the toast.
     */
    private boolean hasClick;
    private long backTime;

    /**
     * Set to the creation time in onCreate and used there only for the log line.
     */
    private static long myTime;

    private TextView tv_qianbiao_frag;
    private TextView tv_qianbiao_data;
    private TextView tv_qianbiao_look;
    private TextView tv_qianbiao_add;

    /**
     * True when the intent extra "is_enter_assistant_from_fault" was set. It makes the judge
     * button and any key press finish back to the caller instead of going on.
     */
    private boolean isEnterFromFault;

    /**
     * Selects which command pair the start and stop dialogs write. Only the TextWatcher on
     * tv_xinhao_type changes it, so it follows whatever text the type field shows.
     */
    private int outputType = 0;//0信号模式 1阻抗模式

    /**
     * Static output state. HANDLE_STATE_TYPE_1 sets it to 1, and the other state, disconnect and
     * check messages set it to 0. While it is 1 the type dropdown refuses to open.
     */
    private static int isOutput;

    public static int getIsOutput() {
        return isOutput;
    }//0为停止输出,1为正在输出。


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_connect);

        // A restored instance starts a new copy of this screen with NEW_TASK and CLEAR_TASK, which
        // clears the existing task. The rest of onCreate still runs for this instance.
        if (savedInstanceState != null) {
            Intent i = new Intent(this, MainConnectActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }

        // Both service-adding flags start at "ready", since they are static and may still hold a
        // value from an earlier instance.
        isConnectMySignal = 0;
        isConnectMyQian = 0;
        context = this;

        xBleUtil = new XBleUtil(this);

        // The handler has to be created before startDialogRadar and setHandler below, because both
        // hand it messages.
        mainHandler = new MainHandler(this);

        myTime = System.currentTimeMillis();
        Log.d(TAG, "onCreate startTime:" + myTime);

        initView();

        // 检查写权限
        if (Build.VERSION.SDK_INT >= 23) {
            checkPermissionWrite();//运行在 Android 6.0 及以上手机
        }

        isEnterFromFault = getIntent().getBooleanExtra("is_enter_assistant_from_fault", false);

        // Opens the radar dialog with the default 10 s timeout before scanning starts. A found
        // device dismisses it earlier through HANDLE_FOUND_DEVICE.
        startDialogRadar();

        xBleUtil.initConfig();//初始化配置


        if (!xBleUtil.isEnableBluetooth()) {//判断蓝牙是否打开
            MyToast.showToast(this, "请打开蓝牙开关");
        }

        // XBleUtil reports scan results with HANDLE_FOUND_DEVICE. It is given the handler before
        // initBle and startScan so that no early result is missed.
        xBleUtil.setHandler(mainHandler, HANDLE_FOUND_DEVICE);

        xBleUtil.initBle();

        xBleUtil.startScan();//开始扫描

        startTime = 0;
        startTimeSignal = 0;

        // Routes parsed device data to blueDataInterface, whose methods post it to mainHandler.
        MsgUtil.setBlueDataInterface(blueDataInterface);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing all callbacks drops pending delayed messages such as the radar timeout and the
        // 5 s prompt resets before the handler is released. The heartbeat, the connections and
        // the data callback go with the screen, so no reading reaches the released handler.
        xBleUtil.stopScan();
        if (myTimer != null) {
            myTimer.stop();
        }
        if (gattSignal != null) {
            xBleUtil.disconnect(gattSignal.getDevice().getAddress());
            gattSignal.close();
        }
        if (gattQian != null) {
            xBleUtil.disconnect(gattQian.getDevice().getAddress());
            gattQian.close();
        }
        // Clears the registration only when it still points at this screen's callback, so a newer
        // instance that has registered its own is left untouched.
        if (MsgUtil.getBlueDataInterface() == blueDataInterface) {
            MsgUtil.setBlueDataInterface(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    /**
     * Finds every view, wires the click, focus and text listeners, and puts both dropdowns in
     * their starting state. It also resets isOutput to 0.
     */
    private void initView() {
        isOutput = 0;
        swipe_container_new = findViewById(R.id.swipe_container_new);
        swipe_container_new.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipe_container_new.setOnRefreshListener(this);

        btn_connect_xinhao = findViewById(R.id.btn_connect_xinhao);
        btn_connect_qianbiao = findViewById(R.id.btn_connect_qianbiao);
        btn_connect_xinhao.setOnClickListener(this);
        btn_connect_qianbiao.setOnClickListener(this);

        btn_start = findViewById(R.id.btn_xinhao_start);
        btn_end = findViewById(R.id.btn_xinhao_end);
        btn_judge = findViewById(R.id.btn_xinhao_judge);
        btn_start.setOnClickListener(this);
        btn_end.setOnClickListener(this);
        btn_judge.setOnClickListener(this);

        tv_xinhao_battery_v = findViewById(R.id.tv_xinhao_battery_v);
        tv_xinhao_strength = findViewById(R.id.tv_xinhao_strength);
        tv_qianbiao_strength = findViewById(R.id.tv_qianbiao_strength);

        tv_xinhao_type = findViewById(R.id.tv_xinhao_type);

        // Setting "信号" here also runs the TextWatcher, because it is added further down.
        // outputType is therefore set to 0 directly to match.
        tv_xinhao_type.setText("信号");
        outputType = 0;

        String[] arrayTypeList = {"信号", "阻抗"};

        SearchAdapter<Object> typeAdapter = new SearchAdapter<>
                (this, R.layout.edt_item_simple_list, arrayTypeList, -1);

        tv_xinhao_type.setAdapter(typeAdapter);

        // Both the dropdown choice and HANDLE_TV_TYPE change this field's text. The watcher turns
        // that text into outputType.
        tv_xinhao_type.addTextChangedListener(textWatcher);

        tv_xinhao_type.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                AutoCompleteTextView autoView = (AutoCompleteTextView) view;
                if (hasFocus) {
                    autoView.showDropDown();
                }
            }
        });

        tv_xinhao_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While output is running the mode cannot be changed. The dropdown stays closed
                // until the stop state clears isOutput.
                if (isOutput == 1) {
                    MyToast.showToast(context, "当前为正在输出模，请终止后切换输出模式");
                    return;
                }
                tv_xinhao_type.showDropDown();
            }
        });

        tv_xinhao_voltage = findViewById(R.id.tv_xinhao_voltage);
        tv_xinhao_elec = findViewById(R.id.tv_xinhao_elec);
        tv_xinhao_impedance = findViewById(R.id.tv_xinhao_impedance);

        tv_qianbiao_frag = findViewById(R.id.tv_qianbiao_frag);
        tv_qianbiao_data = findViewById(R.id.tv_qianbiao_data);
        String[] arrayData = {"A相", "B相", "C相"};

        SearchAdapter<Object> autoCompleteAdapter = new SearchAdapter<>
                (this, R.layout.edt_item_simple_list, arrayData, -1);

        tv_qianbiao_save = findViewById(R.id.tv_qianbiao_save);

        tv_qianbiao_save.setAdapter(autoCompleteAdapter);

        tv_qianbiao_save.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                AutoCompleteTextView autoView = (AutoCompleteTextView) view;
                if (hasFocus) {
                    autoView.showDropDown();
                }
            }
        });

        tv_qianbiao_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three checks must all pass before the phase list opens: a clamp link is held,
                // the reading is not marked "工频", and a default measurement group exists (id not
                // 0).
                if (gattQian == null || !xBleUtil.getIsHaveConnectedQian()) {
                    MyToast.showToast(context, "请确认是否连接钳表");
                    return;
                }
                if ("工频".equals(tv_qianbiao_frag.getText().toString())) {
                    MyToast.showToast(context, "工频数据暂不保存");
                    return;
                }
                if (ClampDataDao.getInstance(context).getGroupId() == 0) {
                    MyToast.showToast(context, "请先添加并设置默认测量点");
                    return;
                }
                tv_qianbiao_save.showDropDown();
            }
        });

        tv_qianbiao_save.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The dropdown has just written the chosen phase into the field. This puts the
                // button label back.
                tv_qianbiao_save.setText("保存");

                // The group id is read again because the group could have changed since the
                // dropdown opened. An id of 0 means there is no default group.
                long lastId = ClampDataDao.getInstance(context).getGroupId();//默认测量点的id

                if (lastId == 0) {
                    MyDialogAssistant.Builder builder = new MyDialogAssistant.Builder(context);
                    builder.setTitle("提示").setMessage("请确认默认测量点是否存在");
                    builder.setPositiveButton("确定", new DialogListener() {
                        @Override
                        public void onClick(DialogInterface dialog, String s) {
                            dialog.dismiss();
                        }
                    }).create().show();
                    return;
                }

                String data = tv_qianbiao_data.getText().toString();

                // An empty reading saves nothing and shows no toast.
                if (!TextUtils.isEmpty(data)) {
                    TextView tvItem = (TextView) view;

                    String phase = null;

                    // The phase chosen picks the column that is written: "A相" goes to "dataa",
                    // "B相" to "datab", "C相" to "datac". Each save overwrites that column for group
                    // lastId.
                    if ("A相".equals(tvItem.getText().toString())) {
                        phase = "A相";
                        ClampDataDao.getInstance(context).updateValue(lastId, "dataa", data);
                    } else if ("B相".equals(tvItem.getText().toString())) {
                        phase = "B相";
                        ClampDataDao.getInstance(context).updateValue(lastId, "datab", data);
                    } else if ("C相".equals(tvItem.getText().toString())) {
                        phase = "C相";
                        ClampDataDao.getInstance(context).updateValue(lastId, "datac", data);
                    }

                    MyToast.showToast(MainConnectActivity.this, phase + "数据已保存至默认测量点");
                }
            }
        });

        tv_qianbiao_look = findViewById(R.id.tv_qianbiao_look);
        tv_qianbiao_add = findViewById(R.id.tv_qianbiao_add);
        tv_qianbiao_look.setOnClickListener(this);
        tv_qianbiao_add.setOnClickListener(this);

        linear_main = findViewById(R.id.linear_main);
        // The header is pushed down by the status bar height, and its total height becomes 50 dp
        // plus that height, so its content keeps a 50 dp band.
        linear_main.setPadding(0, Utils.getStateHeight(this), 0, 0);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Utils.dip2px(this, 50) + Utils.getStateHeight(this));
        linear_main.setLayoutParams(layoutParams);
    }

    /**
     * Shows a new radar dialog and schedules HANDLE_STOP_DISCOVERY after delay ms. arg1 = 1 makes
     * that message show its obj text as a toast. Any earlier pending timeout is removed first, so
     * only the latest radar can close on timeout. The builder is kept in a field so that both
     * closing paths can stop its radar view.
     */
    private void startDialogRadar(int delay) {
        Log.d(TAG, "startDialogRadar");

        isShowedHasDev = false;

        builder = new MyDialogAssistant.Builder(this);
        dialogRadar = builder.createRadar();
        dialogRadar.show();

        mainHandler.removeMessages(HANDLE_STOP_DISCOVERY);
        Message message = mainHandler.obtainMessage();
        message.what = HANDLE_STOP_DISCOVERY;
        message.arg1 = 1;
        message.obj = "未搜索到设备";
        mainHandler.sendMessageDelayed(message, delay);
    }

    private void startDialogRadar() {
        // Default radar timeout of 10000 ms, used on first start and when a refresh holds fewer
        // than two connections.
        startDialogRadar(10000);
    }


    @Override
    public void onRefresh() {
        if (!xBleUtil.isEnableBluetooth()) {
            MyToast.showToast(this, "请打开蓝牙开关");
            swipe_container_new.setRefreshing(false);//刷新完毕
            return;
        }

        if (!initGPS()) {//需要打开定位
            swipe_container_new.setRefreshing(false);//刷新完毕
            return;
        }

        if (xBleUtil.isScanning()) {
            xBleUtil.stopScan();
        }

        // Only a kind with no live connection has its device list and connect-state map cleared. A
        // connected device stays listed while the scan restarts.
        if (gattSignal == null || !xBleUtil.getIsHaveConnectedXinhao()) {//重新搜索信号源
            xBleUtil.clearXinhao();
            xBleUtil.clearConnectStateXinMap();
        }

        if (gattQian == null || !xBleUtil.getIsHaveConnectedQian()) {//重新搜索钳表
            xBleUtil.clearQian();
            xBleUtil.clearConnectStateQianMap();
        }

        Log.d(TAG, "onRefresh xBleUtil.getIsHaveConnectedXinhao():" + xBleUtil.getIsHaveConnectedXinhao()
                + " xBleUtil.getIsHaveConnectedQian():" + xBleUtil.getIsHaveConnectedQian());

        // Refreshes any open device list right away, so the cleared lists show before new results
        // arrive.
        mainHandler.sendEmptyMessage(HANDLE_UI_NOTICE);
        xBleUtil.startScan();

        swipe_container_new.setRefreshing(false);//刷新完毕

        mainHandler.removeMessages(HANDLE_ENABLE_REFRESH);

        // With both connections held, the radar closes after 3 s. Otherwise it waits the full 10 s
        // for devices.
        if (gattSignal != null && gattQian != null) {
            startDialogRadar(3000);
        } else {
            startDialogRadar();
        }
    }


    @Override
    public void onClick(View view) {

        // Button and text view clicks. Each device or output action checks Bluetooth or connection
        // state before opening a dialog.
        switch (view.getId()) {
            case R.id.btn_connect_xinhao:

                if (!xBleUtil.isEnableBluetooth()) {
                    MyToast.showToast(this, "请打开蓝牙开关");
                    swipe_container_new.setRefreshing(false);//刷新完毕
                    return;
                }

                // An empty device list from the last scan means there is nothing to pick, so no
                // dialog opens.
                if (xBleUtil.getListDeviceXinhao().size() == 0) {
                    MyToast.showToast(context, "未搜索到可连接的信号源");
                    return;
                }

                MyDialogAssistant.Builder xinhaoListDialog = new MyDialogAssistant.Builder(this);
                xinhaoListDialog.setTitle("请选择设备进行蓝牙连接");

                // The second argument picks the device kind: 0 for signal sources, 1 for clamp
                // meters.
                xinhaoListDialog.createListView(xBleUtil, 0, mainHandler).show();

                // The list adapter is kept so that HANDLE_UI_NOTICE can refresh the open list when
                // scan results change.
                adapterNewXinhao = xinhaoListDialog.getAdapterList();

                break;

            case R.id.btn_connect_qianbiao:

                if (!xBleUtil.isEnableBluetooth()) {
                    MyToast.showToast(this, "请打开蓝牙开关");
                    swipe_container_new.setRefreshing(false);//刷新完毕
                    return;
                }

                if (xBleUtil.getListDeviceQianb().size() == 0) {
                    MyToast.showToast(context, "未搜索到可连接的钳表");
                    return;
                }

                MyDialogAssistant.Builder qianbListDialog = new MyDialogAssistant.Builder(this);
                qianbListDialog.setTitle("请选择设备进行蓝牙连接");

                qianbListDialog.createListView(xBleUtil, 1, mainHandler).show();

                adapterNewQianb = qianbListDialog.getAdapterList();

                break;


            case R.id.btn_xinhao_start:
                // When XBleUtil reports a signal source connection but no gatt is held here, the
                // timer is restarted with a new MyTimerNew. The gattSignal check below still
                // applies in that case.
                if (gattSignal == null && xBleUtil.getIsHaveConnectedXinhao()) {

                    if (myTimer != null) {
                        myTimer.stop();
                    }
                    myTimer = new MyTimerNew(xBleUtil);
                    myTimer.start();
                }

                if (gattSignal == null) {
                    MyToast.showToast(this, "请确认是否连接信号源？");
                    return;
                }

                MyDialogAssistant.Builder startDialog = new MyDialogAssistant.Builder(context);
                startDialog.setTitle("提示");
                startDialog.setMessage("是否要开启信号输出?");
                startDialog.setPositiveButton("确定", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String s) {
                        boolean isSuccess = false;
                        // The adding-services check runs before write, so no start command is
                        // sent when this toast shows. The dialog then stays open and no timeout
                        // is posted.
                        if (getIsConnectMySignal() == 1) {
                            MyToast.showToast(MainConnectActivity.this, "正在添加服务，请稍候后重试");
                            return;
                        }
                        // outputType picks the start command: 0 writes SignalModeSTARTbyte and 1
                        // writes ImpedanceModeSTARTbyte. Any other value leaves isSuccess false.
                        if (outputType == 0) {
                            isSuccess = xBleUtil.write(Constant.SignalModeSTARTbyte, false);
                        } else if (outputType == 1) {
                            isSuccess = xBleUtil.write(Constant.ImpedanceModeSTARTbyte, false);
                        }

                        if (isSuccess && gattSignal != null) {
                            // Shows the "timed out" toast after 6 s unless HANDLE_UNKNOWN_STATE is
                            // removed before then.
                            mainHandler.sendEmptyMessageDelayed(HANDLE_UNKNOWN_STATE, 6000);
                            shock();
                            dialog.dismiss();
                        } else {
                            // A failed write, or a connection dropped while the dialog was open,
                            // keeps the dialog up so the user can try again.
                            MyToast.showToast(MainConnectActivity.this, "请确认是否连接信号源");
                        }
                    }
                }).setNegativeButton("取消", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String s) {
                        dialog.dismiss();
                    }
                }).create2().show();
                break;

            case R.id.btn_xinhao_end:
                // Like the start button, this stops the timer when XBleUtil reports a connection
                // but this screen holds no gatt.
                if (gattSignal == null && xBleUtil.getIsHaveConnectedXinhao()) {
                    if (myTimer != null) {
                        myTimer.stop();
                    }
                }

                if (gattSignal == null) {
                    MyToast.showToast(this, "请确认是否连接信号源");
                    return;
                }
                MyDialogAssistant.Builder stopDialog = new MyDialogAssistant.Builder(context);
                stopDialog.setTitle("提示").setMessage("是否要停止信号输出");
                stopDialog.setPositiveButton("确定", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String s) {
                        boolean isSuccess = false;
                        if (outputType == 0) {
                            isSuccess = xBleUtil.write(Constant.SignalModeSTOPbyte, false);
                        } else if (outputType == 1) {
                            isSuccess = xBleUtil.write(Constant.ImpedanceModeSTOPbyte, false);
                        }
                        if (!isSuccess) {
                            MyToast.showToast(MainConnectActivity.this, "请确认蓝牙是否连接");
                            return;
                        }
                        // Posts the "timed out" toast for 5 s later, and clears the readings at
                        // once since output is being stopped.
                        mainHandler.sendEmptyMessageDelayed(HANDLE_UNKNOWN_STATE, 5000);
                        clearTextXin();
                        shock();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String s) {
                        dialog.dismiss();
                    }
                }).create2().show();
                break;

            case R.id.tv_qianbiao_add:
                addClampGroupDialog();
                break;

            case R.id.tv_qianbiao_look:
                // The group list screen opens only when ClampDataDao reports stored data.
                if (!ClampDataDao.getInstance(this).isHaveData()) {
                    MyToast.showToast(this, "暂无数据，请添加默认测量点并保存数据");
                    return;
                }

                startActivity(new Intent(this, ClampGroupChoiceActivity.class));

                break;

            case R.id.btn_xinhao_judge:
                // Entered from the fault flow: posts EnterEvent(true) for that flow and closes,
                // instead of asking about the login path.
                if (isEnterFromFault) {
                    EventBus.getDefault().post(new EnterEvent(true));
                    finish();
                } else {
                    getDNLowDialog();
                }

                break;
        }

    }
    /**
     * Asks whether to judge the fault through the login path. "是" opens LoginActivityOld with
     * "is_enter_login_from_assistant" set and closes this screen. "否" only closes the dialog.
     */
    private void getDNLowDialog() {
        MyDialogAssistant.Builder builder = new MyDialogAssistant.Builder(this);
        builder.setTitle("提示")
                .setMessage("是否借助TCloud系统中跌落保险检测的异频电流进行故障判断")
                .setPositiveButton("是", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String s) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), LoginActivityOld.class);
                        intent.putExtra("is_enter_login_from_assistant", true);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("否", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String s) {
                        dialog.dismiss();
                    }
                })
                .create2().show();
    }


    /**
     * Short 100 ms vibration that confirms a command was sent or output stopped.
     */
    private void shock() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100); //震动时间 ms
        Log.d(TAG, "shock shock");
    }

    /**
     * Receives parsed device data from MsgUtil. Each method packs its values into a message for
     * mainHandler, so view updates happen on the handler's thread.
     */
    private BlueDataInterface blueDataInterface = new BlueDataInterface() {
        @Override
        public void msgResp(int resultCode, String msg) {
            // Only result code 0 is passed on. dealMsgResp gets the handler so it can post state
            // messages such as HANDLE_STATE_TYPE_1 back to this screen.
            if (resultCode == 0) {

                MsgUtil.dealMsgResp(msg, mainHandler, MainConnectActivity.this);
            }
        }

        @Override
        public void setVoltageAndElectricCur(int dn, float voltage, float elecCur, String type) {
            Message message = mainHandler.obtainMessage();
            message.what = HANDLE_CUR_VOL;

            if ("12".equals(type)) {
                message.obj = dn + SPLIT + voltage + SPLIT + "-1";
            } else if ("14".equals(type)) {
                message.obj = dn + SPLIT + voltage + SPLIT + elecCur;
            }

            mainHandler.sendMessage(message);

        }

        @Override
        public void setBattery(float voltage) {
            Message message = mainHandler.obtainMessage();
            message.what = HANDLE_BATTERY;

            message.obj = voltage;

            mainHandler.sendMessage(message);

            // Any voltage below 24 counts as low battery. A reading of 23.5 triggers the prompt,
            // subject to the 5 s throttle.
            dealDataStateSignal(voltage < 24);
        }

        @Override
        public void setClampData(boolean isLowEle, boolean isSuperLarge, int freqType, float data, String unit) {
            Message message = mainHandler.obtainMessage();
            message.what = HANDLE_CLAMP;
            // Example: freqType 22, data 1.5 and unit "A" give "22@@@1.5@@@A". The handler shows
            // this as "异频" and "1.5A".
            message.obj = freqType + SPLIT + data + SPLIT + unit;
            mainHandler.sendMessage(message);

            dealDataState(isLowEle, isSuperLarge);
        }

        @Override
        public void setTvType(int type) {
            Message message = mainHandler.obtainMessage(HANDLE_TV_TYPE);
            message.arg1 = type;
            mainHandler.sendMessage(message);
            MyToast.showToast(MainConnectActivity.this, "同步为输出模式");
        }
    };

    /**
     * Joins and splits the fields of packed readings. The anonymous callback above reads it only
     * when it runs, so declaring it after that initializer does no harm. String.split reads it as
     * a regex, and "@@@" has no special characters, so it matches literally.
     */
    private String SPLIT = "@@@";


    /**
     * Shows the wait dialog for HANDLE_SHOW_CONNECTING. The connect change, connect fail and
     * found-device handlers dismiss it.
     */
    private void connectDialog() {
        MyDialogAssistant.Builder builder = new MyDialogAssistant.Builder(this);
        builder.setMessage("正在连接");
        dialogWait = builder.createWait();
        dialogWait.show();
    }

    private void myDisconnect(BluetoothGatt gattMy) {
        Log.d(TAG, "myDisconnect gattMy:" + gattMy.getDevice().getName() + " "
                + gattMy.getDevice().getAddress());
        gattMy.disconnect();
    }

    /**
     * Polled by the start dialog before any command is written.
     */
    public static int getIsConnectMySignal() {//为1时正在添加服务，暂不能下发指令
        return isConnectMySignal;
    }

    public static int getIsConnectMyQian() {
        return isConnectMyQian;
    }

    /**
     * The three values go, in order, into tv_xinhao_voltage, tv_xinhao_elec and
     * tv_xinhao_impedance. An elecCur of exactly -1 shows as "/".
     */
    private void updateText(int frag, float voltage, float elecCur) {
        tv_xinhao_voltage.setText(String.valueOf(frag));

        tv_xinhao_elec.setText(String.valueOf(voltage));

        if (elecCur != -1) {
            tv_xinhao_impedance.setText(String.valueOf(elecCur));
        } else {
            tv_xinhao_impedance.setText("/");
        }
    }

    private void clearTextXin() {
        tv_xinhao_voltage.setText("");
        tv_xinhao_elec.setText("");
        tv_xinhao_impedance.setText("");
    }

    private void clearBatteryXin() {
        tv_xinhao_battery_v.setText("");
        tv_xinhao_strength.setText("");
    }

    private void clearTextQian() {
        tv_qianbiao_frag.setText("数据");
        tv_qianbiao_data.setText("");
        tv_qianbiao_strength.setText("");
    }

    private void updateBattery(float battery) {
        tv_xinhao_battery_v.setText(String.valueOf(battery));
    }

    /**
     * freqType 22 labels the reading "异频" and 50 labels it "工频". Any other value keeps the old
     * label, and the save click reads that label.
     */
    private void updateClampData(int freqType, float data, String unit) {
        if (freqType == 22) {
            tv_qianbiao_frag.setText("异频");
        } else if (freqType == 50) {
            tv_qianbiao_frag.setText("工频");
        }
        // Float text joined with the unit, for example 1.5f and "A" become "1.5A". The phase save
        // stores this same text.
        tv_qianbiao_data.setText(data + unit);
    }

    /**
     * Shows at most one round of clamp warnings per 5 s. Readings at 0 s through 4 s prompt once,
     * HANDLE_CLEAR_TIME zeroes startTime at 5 s, and the next reading may prompt again.
     */
    private void dealDataState(boolean isLowEle, boolean isSuperLarge) {
        if (startTime == 0) {//5 秒内只提示一次
            startTime = System.currentTimeMillis();

            Log.d(TAG, "dealDataState dataDealClamp isLowBat:" + isLowEle + " isOL:" + isSuperLarge);

            if (isLowEle) {
                AssistantUtils.runOnUi(this, "钳表低电量");
            }

            if (isSuperLarge) {
                AssistantUtils.runOnUi(this, "超出量程");
            }

            // The 5 s reset is scheduled only once, when a window opens, so readings that arrive
            // during the window do not extend it.
            mainHandler.sendEmptyMessageDelayed(HANDLE_CLEAR_TIME, 5000);
        }
    }

    /**
     * Same 5 s throttle as dealDataState, for the signal source battery. The reset is scheduled in
     * finally, whatever the prompt does.
     */
    private void dealDataStateSignal(boolean isLowEle) {
        if (startTimeSignal == 0) {//5 秒内只提示一次
            startTimeSignal = System.currentTimeMillis();

            Log.d(TAG, "dealDataState dataDealClamp isLowBat:" + isLowEle);
            try {
                if (isLowEle) {
                    AssistantUtils.runOnUi(this, "信号源低电量");
                }
            } catch (Exception e) {
                // 提示失败时忽略，仍然重置计时
            } finally {

                mainHandler.sendEmptyMessageDelayed(HANDLE_CLEAR_TIME_SIGNAL, 5000);
            }
        }
    }

    /**
     * Runs every UI change for this screen on the Looper of the thread that created it in
     * onCreate. Each case reads or writes the activity's fields and the static state flags.
     */
    static class MainHandler extends Handler {

        WeakReference<MainConnectActivity> activityWeakReference;

        MainConnectActivity activity;

        public MainHandler(MainConnectActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
            this.activity = activityWeakReference.get();
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            Log.d(activity.TAG, "handleMessage message.what:" + message.what + " " + message.arg1);

            switch (message.what) {
                case HANDLE_FOUND_DEVICE:
                    // arg1 = 1 marks a real find. The toast appears once per radar session, but
                    // the clean-up below runs for any arg1.
                    if (message.arg1 == 1 && !isShowedHasDev) {
                        isShowedHasDev = true;
                        MyToast.showToast(activity, "已搜索到设备，请连接使用");
                    }
                    // The search is over, so its "no device found" timeout goes with the radar.
                    removeMessages(HANDLE_STOP_DISCOVERY);

                    // Stops the radar animation before the dialog is dismissed. The fields are
                    // then cleared so that HANDLE_STOP_DISCOVERY does not dismiss the dialog a
                    // second time.
                    if (activity.dialogRadar != null) {

                        if (activity.builder != null && activity.builder.getRadarView() != null) {
                            activity.builder.getRadarView().stop();
                        }

                        activity.dialogRadar.dismiss();
                        activity.dialogRadar = null;
                        activity.builder = null;
                    }

                    if (activity.swipe_container_new.isRefreshing()) {
                        activity.swipe_container_new.setRefreshing(false);//刷新完毕
                    }

                    if (activity.xBleUtil.isScanning()) {
                        activity.xBleUtil.stopScan();
                    }

                    // A found device also closes the connecting dialog, if one is still on screen.
                    if (activity.dialogWait != null) {
                        activity.dialogWait.dismiss();
                    }

                    // Refreshes the device lists last, after scanning has stopped.
                    sendEmptyMessage(HANDLE_UI_NOTICE);
                    break;

                case HANDLE_UI_NOTICE:
                    // Only lists that have been opened have an adapter, so each is null-checked.
                    if (activity.adapterNewXinhao != null) {
                        activity.adapterNewXinhao.notifyDataSetChanged();
                    }
                    if (activity.adapterNewQianb != null) {
                        activity.adapterNewQianb.notifyDataSetChanged();
                    }
                    break;

                case HANDLE_ENABLE_REFRESH:
                    activity.swipe_container_new.setRefreshing(false);//刷新完毕

                    break;

                // arg1 = 1 means the string in obj connected, and 2 means it disconnected. Any
                // other arg1, or a null obj, only closes the wait dialog.
                case HANDLE_XINHAO_CONN_CHANGE:

                    if (activity.dialogWait != null) {
                        activity.dialogWait.dismiss();
                    }

                    Log.d(activity.TAG, "case HANDLE_XINHAO_CONN_CHANGE msg.obj:" + message.obj + " msg.arg1:"
                            + message.arg1);
                    if (message.obj != null && message.arg1 == 1) {

                        String nameXinhao = (String) message.obj;
                        Log.d(activity.TAG, "nameXinhao:" + nameXinhao);
                        activity.btn_connect_xinhao.setText(nameXinhao);
                        activity.btn_connect_xinhao.setTextColor(Color.parseColor("#1296db"));

                        // Each new signal source connection replaces the timer, so only one
                        // MyTimerNew runs against xBleUtil at a time.
                        if (activity.myTimer != null) {
                            activity.myTimer.stop();
                        }
                        activity.myTimer = new MyTimerNew(activity.xBleUtil);
                        activity.myTimer.start();
                    } else if (message.obj != null && message.arg1 == 2) {
                        String nameXinhao = (String) message.obj;
                        boolean isHasConnected = false;

                        // Checks whether any signal source is still CONNECTED in XBleUtil's map
                        // before deciding what to reset.
                        for (Map.Entry<String, ConnectState> entry : activity.xBleUtil.getConnectMapXin().entrySet()) {
                            if (entry.getValue() == ConnectState.CONNECTED) {
                                isHasConnected = true;
                                break;
                            }
                        }

                        Log.d(activity.TAG, "else isHasConnected:" + isHasConnected);

                        // With no signal source connected, the button, readings, battery and gatt
                        // are reset here directly.
                        if (!isHasConnected) {
                            activity.btn_connect_xinhao.setText("连接信号源");
                            activity.btn_connect_xinhao.setTextColor(Color.WHITE);
                            activity.clearTextXin();
                            activity.clearBatteryXin();
                            if (activity.gattSignal != null) {
                                activity.gattSignal.disconnect();
                                activity.gattSignal = null;
                            }
                        } else {
                            // When the named source itself is still marked CONNECTED, the UI is
                            // reset and the release is handed to HANDLE_USER_DISCONNECT with arg2
                            // = 2. If only some other source is connected, nothing here changes.
                            if (activity.xBleUtil.getConnectMapXin().containsKey(nameXinhao)
                                    && activity.xBleUtil.getConnectMapXin().get(nameXinhao) == ConnectState.CONNECTED) {

                                activity.btn_connect_xinhao.setText("连接信号源");
                                activity.btn_connect_xinhao.setTextColor(Color.WHITE);
                                activity.clearTextXin();
                                activity.clearBatteryXin();

                                Message disconnectMessage = obtainMessage();
                                disconnectMessage.what = HANDLE_USER_DISCONNECT;
                                disconnectMessage.arg2 = 2;//信号源断开
                                sendMessage(disconnectMessage);
                            }
                        }

                        // In every disconnect case the string is then passed to
                        // xBleUtil.disconnect, and output is marked stopped.
                        activity.xBleUtil.disconnect(nameXinhao);

                        isOutput = 0;
                    }

                    break;

                case HANDLE_QIAN_CONN_CHANGE:

                    if (activity.dialogWait != null) {
                        activity.dialogWait.dismiss();
                    }

                    Log.d(activity.TAG, "HANDLE_QIAN_CONN_SUC msg.obj:" + message.obj + " msg.arg1:"
                            + message.arg1);
                    // Same pattern as the signal source case, without a timer. arg2 = 3 routes the
                    // release to the clamp branch of HANDLE_USER_DISCONNECT.
                    if (message.obj != null && message.arg1 == 1) {

                        String nameQian = (String) message.obj;
                        Log.d(activity.TAG, "nameQian:" + nameQian);
                        activity.btn_connect_qianbiao.setText(nameQian);
                        activity.btn_connect_qianbiao.setTextColor(Color.parseColor("#1296db"));

                    } else if (message.obj != null && message.arg1 == 2) {
                        String nameQian = (String) message.obj;

                        boolean isHasConnected = false;

                        for (Map.Entry<String, ConnectState> entry : activity.xBleUtil.getConnectMapQian().entrySet()) {
                            if (entry.getValue() == ConnectState.CONNECTED) {
                                isHasConnected = true;
                                break;
                            }
                        }

                        if (!isHasConnected) {

                            activity.btn_connect_qianbiao.setText("连接钳表");
                            activity.btn_connect_qianbiao.setTextColor(Color.WHITE);
                            activity.clearTextQian();

                            if (activity.gattQian != null) {
                                activity.gattQian.disconnect();
                                activity.gattQian = null;
                            }

                        } else {
                            if (activity.xBleUtil.getConnectMapQian().containsKey(nameQian)
                                    && activity.xBleUtil.getConnectMapQian().get(nameQian) == ConnectState.CONNECTED) {
                                activity.btn_connect_qianbiao.setText("连接钳表");
                                activity.btn_connect_qianbiao.setTextColor(Color.WHITE);
                                activity.clearTextQian();

                                Message disconnectMessage = obtainMessage();
                                disconnectMessage.what = HANDLE_USER_DISCONNECT;
                                disconnectMessage.arg2 = 3;//钳表断开
                                sendMessage(disconnectMessage);
                            }
                        }

                        activity.xBleUtil.disconnect(nameQian);
                    }

                    break;

                // Scanning stops before connecting. arg1 is passed with kind 0 to
                // connectBluetoothHand, and an RSSI read is requested at once on the gatt it
                // returns.
                case HANDLE_XINHAO_SERVERS_CHANGE:
                    activity.xBleUtil.stopScan();
                    activity.gattSignal = activity.xBleUtil.connectBluetoothHand(0, message.arg1);
                    if (activity.gattSignal != null) {
                        activity.gattSignal.readRemoteRssi();
                    }
                    break;

                // Same as above for kind 1, the clamp meter.
                case HANDLE_QIAN_SERVERS_CHANGE:
                    activity.xBleUtil.stopScan();
                    activity.gattQian = activity.xBleUtil.connectBluetoothHand(1, message.arg1);
                    if (activity.gattQian != null) {
                        activity.gattQian.readRemoteRssi();
                    }
                    break;

                // The radar timeout from startDialogRadar. It stops scanning, shows obj only when
                // arg1 = 1, and closes the radar and spinner in the same way as
                // HANDLE_FOUND_DEVICE.
                case HANDLE_STOP_DISCOVERY:
                    if (activity.xBleUtil.isScanning()) {
                        activity.xBleUtil.stopScan();
                    }
                    if (message.arg1 == 1) {
                        MyToast.showToast(activity, (String) message.obj);
                    }
                    if (activity.dialogRadar != null) {

                        if (activity.builder != null && activity.builder.getRadarView() != null) {
                            activity.builder.getRadarView().stop();
                        }

                        activity.dialogRadar.dismiss();
                        activity.dialogRadar = null;
                        activity.builder = null;
                    }

                    if (activity.swipe_container_new.isRefreshing()) {
                        activity.swipe_container_new.setRefreshing(false);//刷新完毕
                    }

                    if (activity.xBleUtil.isScanning()) {
                        activity.xBleUtil.stopScan();
                    }

                    break;

                // obj is the Float boxed by setBattery, and the cast unboxes it.
                case HANDLE_BATTERY:
                    if (message.obj != null) {
                        activity.updateBattery((float) message.obj);
                    }
                    break;

                case HANDLE_CUR_VOL:
                    if (message.obj != null) {
                        // Example: "5@@@12.5@@@-1" splits into ["5", "12.5", "-1"], which gives
                        // updateText(5, 12.5f, -1f) and "/" as the third field. A string without
                        // exactly three parts is dropped.
                        String[] parts = ((String) message.obj).split(activity.SPLIT);
                        if (parts.length == 3) {
                            activity.updateText(Integer.parseInt(parts[0]), Float.parseFloat(parts[1]),
                                    Float.parseFloat(parts[2]));
                        }
                    }
                    break;

                // Setting the text runs the TextWatcher, so outputType follows the device's mode:
                // arg1 0 gives "信号" and 1 gives "阻抗".
                case HANDLE_TV_TYPE:
                    if (message.arg1 == 0) {
                        activity.tv_xinhao_type.setText("信号");
                    } else if (message.arg1 == 1) {
                        activity.tv_xinhao_type.setText("阻抗");
                    }
                    break;

                case HANDLE_CLAMP:
                    if (message.obj != null) {
                        String[] parts = ((String) message.obj).split(activity.SPLIT);
                        if (parts.length == 3) {
                            activity.updateClampData(Integer.parseInt(parts[0]), Float.parseFloat(parts[1]), parts[2]);
                        }
                    }
                    break;

                // isWhichRssi maps the string in obj to 0 for the signal source or 1 for the
                // clamp. arg2 holds the value that is shown.
                case HANDLE_CONNECTED_STRENGTH:
                    if (message.obj != null) {
                        int which = activity.xBleUtil.isWhichRssi((String) message.obj);
                        if (which == 0) {
                            activity.tv_xinhao_strength.setText(String.valueOf(message.arg2));
                        } else if (which == 1) {
                            activity.tv_qianbiao_strength.setText(String.valueOf(message.arg2));
                        }
                    }
                    break;

                // arg1 picks which device kind's toast is shown for the name in obj.
                case HANDLE_SEARCHED_DEVICE:
                    if (message.arg1 == 0) {
                        MyToast.showToastFast(activity, "已搜索到信号源：" + message.obj);

                    } else if (message.arg1 == 1) {
                        MyToast.showToastFast(activity, "已搜索到钳表：" + message.obj);
                    }

                    break;

                case HANDLE_SHOW_CONNECTING:
                    activity.connectDialog();

                    break;

                // Reached when the delayed message from the start or stop dialog has not been
                // removed by then.
                case HANDLE_UNKNOWN_STATE:

                    MyToast.showToast(activity, "下发指令超时，请重试");

                    break;

                // Closing the 5 s throttle windows lets the next warning through.
                case HANDLE_CLEAR_TIME:
                    activity.startTime = 0;
                    break;

                case HANDLE_CLEAR_TIME_SIGNAL:
                    activity.startTimeSignal = 0;
                    break;

                // Output running: from now on the type dropdown is blocked.
                case HANDLE_STATE_TYPE_1:
                    isOutput = 1;
                    break;

                case HANDLE_STATE_TYPE_2:
                    isOutput = 0;
                    activity.clearTextXin();
                    break;

                // HANDLE_STATE_TYPE_3 and HANDLE_STATE_TYPE_4 do the same thing: they clear the
                // readings, mark output stopped and vibrate.
                case HANDLE_STATE_TYPE_3:
                    activity.clearTextXin();
                    isOutput = 0;
                    activity.shock();
                    break;

                case HANDLE_STATE_TYPE_4:
                    activity.clearTextXin();
                    isOutput = 0;
                    activity.shock();
                    break;

                // arg2 = 2 releases the signal source and arg2 = 3 releases the clamp. Each branch
                // clears its views and restarts scanning so the device can be found again.
                case HANDLE_USER_DISCONNECT:

                    Log.d(activity.TAG, "HANDLE_USER_DISCONNECT:" + message.arg1 + " " + message.arg2);

                    if (message.arg2 == 2) {
                        Log.d(activity.TAG, "activity.gattSignal:" + String.valueOf(activity.gattSignal));
                        if (activity.gattSignal != null) {
                            activity.gattSignal.disconnect();
                            activity.gattSignal = null;
                        }

                        activity.clearTextXin();
                        activity.clearBatteryXin();

                        if (activity.xBleUtil.isScanning()) {
                            activity.xBleUtil.stopScan();
                        }

                        // The list refresh is queued before the scan restarts, so the lists update
                        // before new results arrive.
                        activity.mainHandler.sendEmptyMessage(HANDLE_UI_NOTICE);
                        activity.xBleUtil.startScan();

                        // Only the signal source branch stops the timer and resets isOutput,
                        // because output belongs to that device.
                        if (activity.myTimer != null) {
                            activity.myTimer.stop();
                        }

                        isOutput = 0;
                    } else if (message.arg2 == 3) {

                        Log.d(activity.TAG, "activity.gattQian:" + String.valueOf(activity.gattQian));
                        if (activity.gattQian != null) {
                            activity.gattQian.disconnect();
                            activity.gattQian = null;
                        }

                        activity.clearTextQian();

                        if (activity.xBleUtil.isScanning()) {
                            activity.xBleUtil.stopScan();
                        }

                        activity.mainHandler.sendEmptyMessage(HANDLE_UI_NOTICE);
                        activity.xBleUtil.startScan();

                    }

                    break;

                // Shows the device's check message carried in obj and marks output stopped.
                case HANDLE_XIN_CHECK_OPERATE:
                    isOutput = 0;
                    MyToast.showToast(activity, (String) message.obj);

                    break;

                // These four codes set the service-adding flags: the plain code sets 0 (ready) and
                // the FAIL code sets 1 (busy). The same holds for the _Q pair and the clamp.
                case HANDLE_IS_HAVE_AD:
                    MainConnectActivity.isConnectMySignal = 0;
                    break;

                case HANDLE_HAVE_AD_FAIL:
                    MainConnectActivity.isConnectMySignal = 1;
                    break;

                case HANDLE_IS_HAVE_AD_Q:
                    MainConnectActivity.isConnectMyQian = 0;
                    break;

                case HANDLE_HAVE_AD_FAIL_Q:
                    MainConnectActivity.isConnectMyQian = 1;
                    break;

                // A connection that did not succeed in time: the address is dropped through
                // disconnectWithOut, the user is told to refresh, and any held gattSignal is
                // released.
                case HANDLE_XIN_CONNECT_FAIL:

                    if (activity.dialogWait != null) {
                        activity.dialogWait.dismiss();
                    }

                    if (message.getData() != null) {
                        Bundle bundle = message.getData();
                        String name = bundle.getString("name");
                        String addr = bundle.getString("addr");

                        // addr and name come from the message Bundle. disconnectWithOut removes
                        // the address before the user is told to refresh.
                        activity.xBleUtil.disconnectWithOut(addr);
                        MyToast.showToast(activity, "信号源" + name + "连接失败，请刷新重试");

                        if (activity.gattSignal != null) {
                            activity.gattSignal.disconnect();
                            activity.gattSignal = null;
                        }
                    }

                    break;

                // Same handling as HANDLE_XIN_CONNECT_FAIL, for the clamp meter and gattQian.
                case HANDLE_QIAN_CONNECT_FAIL:

                    if (activity.dialogWait != null) {
                        activity.dialogWait.dismiss();
                    }

                    if (message.getData() != null) {
                        Bundle bundle = message.getData();
                        String name = bundle.getString("name");
                        String addr = bundle.getString("addr");

                        activity.xBleUtil.disconnectWithOut(addr);
                        MyToast.showToast(activity, "钳表" + name + "连接失败，请刷新重试");

                        if (activity.gattQian != null) {
                            activity.gattQian.disconnect();
                            activity.gattQian = null;
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Maps the type field text to outputType: "信号" gives 0 and "阻抗" gives 1. Any other text keeps
     * the current value.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if ("信号".equals(editable.toString())) {
                outputType = 0;
            } else if ("阻抗".equals(editable.toString())) {
                outputType = 1;
            }
        }
    };

    /**
     * First step of a chain: write storage, then fine location, then coarse location, then the GPS
     * check. When a permission is already granted the chain goes straight to the next step.
     * Otherwise it asks, and onRequestPermissionsResult continues the chain.
     */
    private void checkPermissionWrite() {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }

            // Request code 1 tells onRequestPermissionsResult to go on to checkPermissionLocation.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1
            );
        } else {

            Log.e(TAG, "checkPermission: 已经授权！");
            checkPermissionLocation();
        }
    }

    /**
     * Second step. Request code 2 leads on to checkPermissionCoarseLocation.
     */
    private void checkPermissionLocation() {
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }

            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    2
            );
        } else {

            Log.e(TAG, "checkPermissionLocation: 已经授权！");
            checkPermissionCoarseLocation();
        }
    }

    /**
     * Last permission step. Once it is granted, initGPS runs. Its request uses code 3, which
     * onRequestPermissionsResult does not handle.
     */
    private void checkPermissionCoarseLocation() {
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }

            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    3
            );
        } else {

            Log.e(TAG, "checkPermissionCoarseLocation: 已经授权！");
            initGPS();
        }
    }

    /**
     * Checks only the GPS provider. When it is off, the settings dialog opens and false is
     * returned, which ends onRefresh early.
     */
    private boolean initGPS() {//未开启GPS时弹出设置对话框并返回false
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 判断是否开启
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            openGPSDialog();
            return false;
        }
        return true;

    }

    /**
     * "设置" opens the location settings with request code 1, so onActivityResult checks GPS again
     * on return. "退出" closes this screen.
     */
    private void openGPSDialog() {
        MyDialogAssistant.Builder gpsDialog = new MyDialogAssistant.Builder(this);
        gpsDialog.setTitle("请打开GPS连接").setMessage("蓝牙搜索服务，需要您打开GPS/设备为高精度")
                .setPositiveButton("设置", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String s) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                        dialog.dismiss();

                    }
                }).setNegativeButton("退出", new DialogListener() {
            @Override
            public void onClick(DialogInterface dialog, String s) {
                finish();
                dialog.dismiss();

            }
        }).create2().show();

    }

    /**
     * Request code 1 here is the GPS settings return. Calling initGPS again reopens the dialog if
     * GPS is still off.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            initGPS();
        }
    }

    /**
     * Creates a new measurement group from the name entered in the dialog, timestamped with the
     * current time.
     */
    void addClampGroupDialog() {
        new MyDialogOld.Builder(this)
                .setTitle("提示")
                .setMessage("请设置新故障分组的名称")
                .setPositiveButton("确定", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String str) {

                        // The name is trimmed before checking, so a name made only of spaces
                        // counts as empty.
                        String groupName = str.trim();

                        Log.d(TAG, "addClampGroupDialog : " + groupName);

                        if (!TextUtils.isEmpty(groupName)) {

                            // Names longer than 20 characters are cut to the first 20. The
                            // duplicate check below uses the cut name, so two long names that
                            // share their first 20 characters clash.
                            if (groupName.length() > 20) {
                                groupName = groupName.substring(0, 20);
                            }

                            // For a duplicate name the method returns before dismiss, so the
                            // dialog stays open for another name.
                            if (ClampDataDao.getInstance(context).isHas(groupName)) {
                                MyToast.showToast(context, "该名字已存在");
                                return;
                            }

                            long id = ClampDataDao.getInstance(context).add(System.currentTimeMillis(), groupName);

                            // A negative id from add counts as failure, and zero or above counts
                            // as success.
                            if (id >= 0) {
                                MyToast.showToast(MainConnectActivity.this, "已添加");
                            } else {
                                MyToast.showToast(MainConnectActivity.this, "建立失败");
                            }

                        } else {
                            MyToast.showToast(MainConnectActivity.this, "名称不可为空");
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogListener() {
            @Override
            public void onClick(DialogInterface dialog, String str) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Moves the permission chain on by request code. grantResults is not read, so the next step
     * runs whether the request was granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            checkPermissionLocation();
        }

        if (requestCode == 2) {
            checkPermissionCoarseLocation();
        }
    }

    /**
     * Entered from the fault flow, any key closes the screen at once. Otherwise Back must be
     * pressed twice within 2 s to close it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnterFromFault) {
            finish();
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!hasClick) {
                Utils.makeToast(getApplicationContext(), "再按一次退出应用");
                backTime = System.currentTimeMillis();
                hasClick = !hasClick;

            } else {
                // Example: a first press at 0 s shows the toast, and a second at 1.5 s closes the
                // screen. A second press at 3 s instead shows the toast again and restarts the 2 s
                // window from 3 s.
                if ((System.currentTimeMillis() - backTime) < 2000) {
                    // 退出 APP
                    finish();
                } else {
                    Utils.makeToast(getApplicationContext(), "再按一次退出应用");
                    backTime = System.currentTimeMillis();
                }

            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
