/*
 * Shows short-circuit current readings for the devices of one line, fetched over a TCP socket when
 * the user taps the call button. The tap parses each device's address, then reuses an open
 * connection or opens a new one on a background thread. The connection reports back through a
 * weak-referenced Handler: connect success triggers the data request, each data message becomes
 * one list row, and failure clears the connection so the next tap reconnects. The button stays
 * disabled from the tap until MSG_ENABLE_BUTTON arrives.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.LoginActivityOld;
import com.dalvenix.xhdl.dnlowpressuree.R;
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
 * 单条线路下设备短路电流的界面
 */
public class DeviceLineShortCurrentActivity extends AppCompatActivity implements ResultsAdapter.OnItemClickListener,
        View.OnClickListener {
	private static final String TAG = "DeviceLineShortCurrentActivity";
	private static final String STR_SHORT_CALL = "短路电流";

	/**
	 * Message code for re-enabling the call button; handled only by DeviceLineShortHandler.
	 */
	private static final int MSG_ENABLE_BUTTON = 0;
	/**
	 * Delay, in milliseconds (10 000), after a data request before the button is re-enabled.
	 */
	private static final int DELAY_10S = 10 * 1000;

	/**
	 * Receives connection and data messages from TCPSocketConnect, which is given this handler on
	 * construction.
	 */
	private DeviceLineShortHandler mHandler;

	private TitleBarView mTitleBarView;
	/**
	 * Devices of the line, from the launching Intent; may be null, which callDataFromServer treats
	 * like an empty list.
	 */
	private List<DeviceBean.SubLinesBean.SubDevicesBean> subDevices;

	/**
	 * Backing list shared with resultsAdapter; rows are only appended, so repeated calls add
	 * further rows.
	 */
	ArrayList<ResultData> resList = new ArrayList<>();
	// 电流 数据显示，Adapter
	private ResultsAdapter resultsAdapter;
	// 召测 按钮
	private Button btnCallValue;
	private TextView tvNoData;

	private TCPSocketConnect tcpSocketConnect;
	private Dialog dialogWait;
	/**
	 * Codes of devices whose address parsed, refilled on each call and passed to a new connection.
	 */
	private ArrayList<String> deviceCodeList = new ArrayList<>();

	/**
	 * Host and port for the socket, overwritten per device, so the last device with a usable
	 * address decides where a new connection goes.
	 */
	private String socketIp = "";
	private int socketPort = 0;
	private MapUtil mapUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null state means the activity is being recreated; a login screen is started on a
		// cleared task, but setup below still runs.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, LoginActivityOld.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		setContentView(R.layout.activity_device_line_short_current);
		mHandler = new DeviceLineShortHandler(this);
		subDevices = getIntent().getParcelableArrayListExtra("enter_activity_device_line_bean");
		initTitleBarView();

		tvNoData = findViewById(R.id.tv_no_data);

		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		// The adapter keeps this same list reference, so later appends plus notifyDataSetChanged
		// update the rows.
		resultsAdapter = new ResultsAdapter(getApplicationContext(), resList, Common.POSITION_SHORT_CALL);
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
		// Drops pending messages, including a delayed button re-enable, so none run after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		dismissDialog();
		if (tcpSocketConnect != null && tcpSocketConnect.isConnected()) {
			tcpSocketConnect.disConnect();
		}
	}
	
	private void initTitleBarView() {
		mTitleBarView = findViewById(R.id.title_bar);
		mTitleBarView.setTitleContent(STR_SHORT_CALL);
		mTitleBarView.setOnImageClickListener(new TitleBarView.OnImageClickListener() {
			@Override
			public void onImageClickListener() {
				DeviceLineShortCurrentActivity.this.finish();
			}
		});
		// Top padding equals the status bar height, and the bar's height is 50dp plus that
		// padding, so the 50dp content area sits below the status bar.
		mTitleBarView.setPadding(0, Utils.getStateHeight(this), 0, 0);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				Utils.dip2px(this, 50) + Utils.getStateHeight(this));
		mTitleBarView.setLayoutParams(layoutParams);
	}

	//召测 按钮点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_call_value:
				//点击召测，隐藏 tvNoData
				tvNoData.setVisibility(View.GONE);
				callDataFromServer();
				// Disabled here, and re-enabled by MSG_ENABLE_BUTTON: delayed after a request, at
				// once when no request could be sent.
				btnCallValue.setEnabled(false);
				break;
			default:
				break;
		}
	}

	//获取服务器数据，socket连接，发送数据
	private void callDataFromServer() {
		// With no devices nothing can be sent, so the button is re-enabled at once.
		if (subDevices == null || subDevices.size() == 0) {
			Utils.makeToast(getApplicationContext(), "此线路下无设备");
			mHandler.sendEmptyMessage(MSG_ENABLE_BUTTON);
			return;
		}
		deviceCodeList.clear();
		for (DeviceBean.SubLinesBean.SubDevicesBean device : subDevices) {
			String transIp = device.getTransIp();
			// A device whose address has no colon is skipped and its code is not sent; one with a
			// colon but fewer than two parts stops the whole call.
			if (transIp.contains(":")) {
				String[] ip_port = transIp.split(":");
				if (ip_port.length >= 2) {
					socketIp = ip_port[0];
					socketPort = Integer.valueOf(ip_port[1]);
					deviceCodeList.add(device.getDeviceCode());
					LogUtils.d(TAG, "socketIp = " + socketIp + "; socketPort = " + socketPort);
				} else {
					mHandler.sendEmptyMessage(MSG_ENABLE_BUTTON);
					return;
				}
			}
		}
		// 已有连接时直接获取数据
		if (tcpSocketConnect != null && tcpSocketConnect.isConnected()) {
			getDataFromServer();
		} else {
			//建立socket连接
			connectDialog("正在连接设备，请等待...");
			// The connection runs on its own thread and reports STATE_SUCCESS or STATE_FAILED
			// through mHandler; success then leads to getDataFromServer.
			tcpSocketConnect = new TCPSocketConnect(mHandler, socketIp, socketPort, Common.USER_NAME,
					Common.USER_PHONE_NUMBER, deviceCodeList);
			new Thread(tcpSocketConnect).start();
		}
	}

	private void getDataFromServer() {
		mTitleBarView.setDeviceNameEnable(false);
		// Queued before the request, so the button returns after ten seconds whether or not any
		// reply arrives.
		mHandler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTON, DELAY_10S);

		connectDialog("正在获取设备短路电流，请等待...");
		tcpSocketConnect.getDataFromServer(TCPSocketConnect.SHORT_CIRCUIT_TAG);
	}

	private void connectDialog(String message) {
		MyDialogAssistant.Builder builder = new MyDialogAssistant.Builder(this);
		builder.setMessage(message);
		// Each call replaces dialogWait, so dismissDialog only closes the latest dialog.
		dialogWait = builder.createWait();
		dialogWait.show();
		dialogWait.setCanceledOnTouchOutside(false);
	}

	private void dismissDialog() {
		if (dialogWait != null) {
			dialogWait.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		}
		// Back already calls finish(); the default key handling still runs and its result is
		// returned.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens a map dialog for a tapped row; MapUtil is made on first use and reused.
	 */
	@Override
	public void onItemClick(String latitude, String longitude) {
		//避免经纬度为""，导致报错
		if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
			return;
		}
		if(mapUtil == null){
			mapUtil = new MapUtil(this);
		}
		mapUtil.showMapDialog(Double.parseDouble(latitude), Double.parseDouble(longitude));
	}

	/**
	 * 解析设备应答的短路电流数据：A、B、C 三相各 2 字节，"7777" 表示通信异常
	 */
	public void parseReceiveShortData(Message msg) {
		ResultData resultData = new ResultData();

		byte[] receiveData = null;
		// Uses the first device whose code keys a byte array in the message, so one message yields
		// at most one row.
		for (DeviceBean.SubLinesBean.SubDevicesBean deviceBean : subDevices) {
			receiveData = msg.getData().getByteArray(deviceBean.getDeviceCode());
			LogUtils.d(TAG, "parseReceiveShortData receiveData = " + StringByteUtils.bytesToHexString(receiveData));
			if (receiveData != null) {
				resultData.setLongitude(String.valueOf(deviceBean.getLongitude()));
				resultData.setLatitude(String.valueOf(deviceBean.getLatitude()));
				resultData.setDevPole(deviceBean.getPole());
				break;
			}
		}
		// Expects exactly 6 bytes, two per phase A, B and C; any other length or no match adds no
		// row.
		if (receiveData != null && receiveData.length == 6) {
			String dataA = StringByteUtils.bytesToHexString(StringByteUtils.subBytes(receiveData, 0, 2)).trim();
			String dataB = StringByteUtils.bytesToHexString(StringByteUtils.subBytes(receiveData, 2, 2)).trim();
			String dataC = StringByteUtils.bytesToHexString(StringByteUtils.subBytes(receiveData, 4, 2)).trim();
			// The hex text is read as a decimal number and divided by ten, so "0123" becomes 123.0
			// / 10 = "12.3A"; "7777" instead shows the communication-error text.
			if (!TextUtils.equals(dataA, "7777")) {
				resultData.setDataA(Float.valueOf(dataA) / 10 + "A");
			} else {
				resultData.setDataA("跌落通信异常");
			}
			if (!TextUtils.equals(dataB, "7777")) {
				resultData.setDataB(Float.valueOf(dataB) / 10 + "A");
			} else {
				resultData.setDataB("跌落通信异常");
			}
			if (!TextUtils.equals(dataC, "7777")) {
				resultData.setDataC(Float.valueOf(dataC) / 10 + "A");
			} else {
				resultData.setDataC("跌落通信异常");
			}
			LogUtils.d(TAG, "Short resultData = " + resultData);
			resList.add(resultData);
			if (resultsAdapter != null) {
				resultsAdapter.notifyDataSetChanged();
			}
		} else {
			LogUtils.e(TAG, "receiveData length error");
		}
	}

	/**
	 * Static with a WeakReference so queued messages do not keep a destroyed activity alive;
	 * messages arriving after it is collected are ignored.
	 */
	private static class DeviceLineShortHandler extends Handler {
		private WeakReference<DeviceLineShortCurrentActivity> mActivity;

		DeviceLineShortHandler(DeviceLineShortCurrentActivity lineShortCurrentActivity) {
			mActivity = new WeakReference<>(lineShortCurrentActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DeviceLineShortCurrentActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				//设备连接成功，服务器发送消息
				case Common.STATE_SUCCESS:
					activity.dismissDialog();
					activity.getDataFromServer();
					break;
				case Common.STATE_RECEIVE_DATA_SHORT:
					activity.dismissDialog();
					activity.parseReceiveShortData(msg);
					break;
				case Common.STATE_FAILED:
					Utils.makeToast(activity.getApplicationContext(), "与设备连接失败");
					// Clearing the field makes the next tap build a new connection instead of
					// reusing this one.
					activity.tcpSocketConnect = null;
					activity.dismissDialog();
					// Re-enables the button at once after a failed connect, since no delayed
					// re-enable was queued.
					sendEmptyMessage(MSG_ENABLE_BUTTON);
					break;
				case MSG_ENABLE_BUTTON:
					activity.btnCallValue.setEnabled(true);
					break;
			}
		}
	}
}
