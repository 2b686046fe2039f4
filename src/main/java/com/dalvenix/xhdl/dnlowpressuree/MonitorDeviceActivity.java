/*
 * Shows live readings for the one device named by the DEVICEID extra, and sends switch commands to
 * it. Every network reply comes back as a Message to one handler, and msg.what picks the branch:
 * 181 rebuilds the reading rows, 182 handles the outcome of a switch command, 1811 handles a
 * re-read made sixty seconds after a target-1 command reports state 0, and 1000 shows a timeout
 * toast. The state from the latest reply is kept in switchOnOffInitial, which decides which way
 * the confirm dialog switches. A button is enabled only after a reply reports state 0 or 1.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.model.Monitor;
import com.dalvenix.xhdl.dnlowpressuree.network.NetWorkUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorDeviceActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Holds the activity through a WeakReference, so a reply still queued in the message loop does
	 * not keep a finished screen in memory.
	 */
	private static class LPMDHandler extends Handler {
		private WeakReference<MonitorDeviceActivity> weak;

		private LPMDHandler(MonitorDeviceActivity pActivity) {
			weak = new WeakReference<MonitorDeviceActivity>(pActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			MonitorDeviceActivity activity = weak.get();
			// A reply that arrives after the screen is gone is dropped.
			if (activity == null || activity.isDestroyed()) {
				return;
			}

			switch (msg.what) {
			// Reply to a readings request from onCreate or a pull-to-refresh. The swipe spinner
			// stops even when the reply is empty, but rows are rebuilt only for a non-empty reply.
			case 181:

				activity.swipeLayout.setRefreshing(false);
				String rMsg = (String) msg.obj;
				if (!(TextUtils.isEmpty(rMsg))) {
					activity.listDatas.clear();
					SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					// data is read before resultCode is checked, so a reply without a data object
					// goes to the catch and its parse-failure toast.
					try {
						JSONObject result = new JSONObject(rMsg);
						int resultCode = result.getInt("resultCode");
						JSONObject data = result.getJSONObject("data");
						if (resultCode == 0) {
							JSONObject voltage = data.getJSONObject("voltage");
							JSONObject current = data.getJSONObject("current");
							String switchStatus = data.getString("switchStatus");
							Long updateTime = data.getLong("updateTime");

							LogUtils.v("switchOnOffInitial", switchStatus);
							// SimpleDateFormat treats the Long as epoch milliseconds and formats
							// it in the default time zone: 0 gives 1970-01-01 00:00:00 in a UTC
							// zone.
							String fstime = timeformat.format(updateTime);

							// Stores the reported state, so the next confirm dialog knows which
							// way to switch.
							activity.switchOnOffInitial = Integer.parseInt(switchStatus);

							activity.listDatas.add(new Monitor("更新时间:", fstime));

							// Example: phraseA 220, phraseB 221 and phraseC 219 give the text Ua
							// 220V  Ub 221V  Uc 219V.
							activity.listDatas.add(new Monitor("三相电压:", "Ua " + voltage.getString("phraseA") + "V  "
									+ "Ub " + voltage.getString("phraseB") + "V  " + "Uc " + voltage.getString("phraseC")
									+ "V"));

							activity.listDatas.add(new Monitor("三相电流:", "Ia " + current.getString("phraseA") + "A  "
									+ "Ib " + current.getString("phraseB") + "A  " + "Ic " + current.getString("phraseC")
									+ "A"));
							activity.listDatas.add(new Monitor("漏  电  流:", current.getString("leakage") + "A"));

							// Status 0 enables only the on button, and status 1 only the off
							// button. Any other value adds no status row and disables both
							// buttons, so the dialog cannot be opened from an unknown state.
							if (switchStatus.equals("0")) {
								activity.listDatas.add(new Monitor("漏保状态:", "分"));
								activity.onButton.setEnabled(true);
								activity.offButton.setEnabled(false);
							} else if (switchStatus.equals("1")) {
								activity.listDatas.add(new Monitor("漏保状态:", "合"));
								activity.onButton.setEnabled(false);
								activity.offButton.setEnabled(true);
							} else {
								activity.onButton.setEnabled(false);
								activity.offButton.setEnabled(false);
							}

							activity.mAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						Utils.makeToast(activity.getApplicationContext(), "遥测信息解析失败");
					}
				}
				break;
			// Reply to a switch command sent from the confirm dialog. The progress dialog that was
			// opened before sending is closed first.
			case 182: {
				if (activity.m_pDialog != null) {
					activity.m_pDialog.dismiss();
				}

				String wrMsg = (String) msg.obj;
				if (wrMsg.equals("")) {
					Utils.makeToast(activity.getApplicationContext(), "未能获取到遥控操作状态 请稍后刷新获取数据");
				} else {
					try {
						JSONObject result = new JSONObject(wrMsg);
						int resultCode = result.getInt("resultCode");
						JSONObject data = result.getJSONObject("data");
						if (resultCode == 0) {
							long controlTime = data.getLong("controlTime");
							activity.switchOnOffResult = data.getInt("responseStatus");
							boolean connectedToDevice = data.getBoolean("connectedToDevice");
							// The value is not kept, but a missing deviceCode key still throws
							// into the parse-failure toast.
							data.getString("deviceCode");
							// The reported outcome becomes the current state, so the next dialog
							// works from what the device now reports.
							activity.switchOnOffInitial = activity.switchOnOffResult;

							// controlTime must equal the value that getLPMDeviceONOFFRequest
							// returned when this command was sent. A reply with any other value
							// only gets the failure toast.
							if (controlTime == activity.switchONOFFtime) {
								if (connectedToDevice) {
									// Target 0 was set from state 1, and target 1 from state 0.
									// Every target and result pair except target 1 with result 0
									// re-reads the readings under code 181 and shows a toast.
									if (activity.switchOnOffTarget == 0 && activity.switchOnOffResult == 0) {
										NetWorkUtils.getLPMDeviceMsgRequest(activity.getApplicationContext(),
												activity.mHandler, activity.deviceCode, 181);
										Utils.makeToast(activity.getApplicationContext(), "分闸操作失败");
									}
									if (activity.switchOnOffTarget == 0 && activity.switchOnOffResult == 1) {
										NetWorkUtils.getLPMDeviceMsgRequest(activity.getApplicationContext(),
												activity.mHandler, activity.deviceCode, 181);
										Utils.makeToast(activity.getApplicationContext(), "分闸操作成功");
									} else if (activity.switchOnOffTarget == 1 && activity.switchOnOffResult == 0) {
										activity.progressDialog("正在核实控合操作结果 请等待...");
										activity.monitorDeviceOnOffThread();
									} else if (activity.switchOnOffTarget == 1 && activity.switchOnOffResult == 1) {
										NetWorkUtils.getLPMDeviceMsgRequest(activity.getApplicationContext(),
												activity.mHandler, activity.deviceCode, 181);
										Utils.makeToast(activity.getApplicationContext(), "合闸操作失败");
									}

								} else {
									Utils.makeToast(activity.getApplicationContext(), "设备通讯异常,遥控操作失败请稍后再试");
								}
							} else {
								Utils.makeToast(activity.getApplicationContext(), "遥控操作失败");
							}
						} else {
							// A non-zero resultCode is shown to the user as the bare number.
							Utils.makeToast(activity.getApplicationContext(), String.valueOf(resultCode));
						}
					} catch (JSONException e) {
						Utils.makeToast(activity.getApplicationContext(), "遥控操作结果解析失败");
					}
				}

			}
				break;
			// Reply to the delayed re-read. m_pDialog is the dialog that progressDialog opened
			// just before that thread started.
			case 1811:

				activity.m_pDialog.dismiss();

				String Msg = (String) msg.obj;

				if (!(TextUtils.isEmpty(Msg))) {
					activity.listDatas.clear();
					SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					try {
						JSONObject result = new JSONObject(Msg);
						int resultCode = result.getInt("resultCode");
						JSONObject data = result.getJSONObject("data");

						if (resultCode == 0) {
							JSONObject voltage = data.getJSONObject("voltage");
							JSONObject current = data.getJSONObject("current");
							String switchStatus = data.getString("switchStatus");
							String updateTime = timeformat.format(data.getLong("updateTime"));

							// switchOffdelayedResult is parsed from switchStatus, so the two tests
							// below reduce to status 0 or status 1. Any other status adds no
							// status row and leaves the buttons as they were.
							activity.switchOffdelayedResult = Integer.parseInt(switchStatus);

							activity.switchOnOffInitial = activity.switchOffdelayedResult;
							activity.listDatas.add(new Monitor("更新时间:", updateTime));

							activity.listDatas.add(new Monitor("三相电压:", "Ua " + voltage.getString("phraseA") + "V  "
									+ "Ub " + voltage.getString("phraseB") + "V  " + "Uc " + voltage.getString("phraseC")
									+ "V"));

							activity.listDatas.add(new Monitor("三相电流:", "Ia " + current.getString("phraseA") + "A  "
									+ "Ib " + current.getString("phraseB") + "A  " + "Ic " + current.getString("phraseC")
									+ "A"));
							activity.listDatas.add(new Monitor("漏  电  流:", current.getString("leakage") + "A"));

							if (switchStatus.equals("0") && activity.switchOffdelayedResult == 0) {
								activity.listDatas.add(new Monitor("漏保状态:", "分"));
								Utils.makeToast(activity.getApplicationContext(), "控合操作失败 请检查线路故障是否排出");
								activity.onButton.setEnabled(true);
								activity.offButton.setEnabled(false);
							} else if (switchStatus.equals("1") && activity.switchOffdelayedResult == 1) {
								activity.listDatas.add(new Monitor("漏保状态:", "合"));
								Utils.makeToast(activity.getApplicationContext(), "控合操作成功");
								activity.onButton.setEnabled(false);
								activity.offButton.setEnabled(true);
							}

							activity.mAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						Utils.makeToast(activity.getApplicationContext(), "遥控操作结果确认失败,请稍后刷新设备实时数据");
					}
				}
				break;
			// Shows a command-timeout toast. No rows or buttons change.
			case 1000:

				Utils.makeToast(activity.getApplicationContext(), "设备指令下发超时，请稍后再试");
				break;
			}
		}

	}

	/**
	 * Spinner for the pending command. Each progressDialog call replaces it.
	 */
	ProgressDialog m_pDialog;
	private String titleText = "漏保监测";
	private MonitorAdapter mAdapter = null;
	private List<Monitor> listDatas;
	private LPMDHandler mHandler;
	String deviceCode = "";
	private SwipeRefreshLayout swipeLayout;

	private Button onButton, offButton, returnbackButton;

	/**
	 * Starts at 2, which neither branch of switchConfirmDialog handles. The buttons stay disabled
	 * until a reply sets 0 or 1.
	 */
	int switchOnOffInitial = 2; // ON OFF 开关的初始状态 0为断开装态 1为接通状态
	int switchOnOffResult; // ON OFF 开通的结果 0为断开装态 1为接通状态
	int switchOnOffTarget; // ON OFF 开关的目标状态 0为断开装态 1为接通状态
	int switchOffdelayedResult; // 操做执行后延时的 0为断开装态 1为接通状态
	/**
	 * Value returned by the latest command request. It is matched against controlTime in the 182
	 * reply.
	 */
	long switchONOFFtime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature must be requested before setContentView, and setFeatureInt then
		// installs the title layout.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_monitor_device);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		mHandler = new LPMDHandler(MonitorDeviceActivity.this);

		TextView tv = findViewById(R.id.Titletext);
		ListView lv = findViewById(R.id.list);

		returnbackButton = findViewById(R.id.returnButton);

		Intent intent = this.getIntent();
		deviceCode = intent.getStringExtra("DEVICEID");
		titleText = intent.getStringExtra("POLEMSG");
		tv.setText(titleText);
		tv.setTextSize(18);

		// Must stay a LinkedList, because the adapter constructor below casts listDatas to
		// LinkedList.
		listDatas = new LinkedList<Monitor>();

		swipeLayout = findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		// Five placeholder rows show the labels until the first reply replaces them.
		listDatas.add(new Monitor("更新时间:", ""));

		listDatas.add(new Monitor("三相电压:", "Ua: Ub: Uc: "));

		listDatas.add(new Monitor("三相电流:", "Ia: Ib: Ic: "));

		listDatas.add(new Monitor("漏  电  流:",  " "));

		listDatas.add(new Monitor("漏保状态:", " "));

		mAdapter = new MonitorAdapter((LinkedList<Monitor>) listDatas, MonitorDeviceActivity.this);
		lv.setAdapter(mAdapter);



		onButton = findViewById(R.id.buttonON);
		offButton = findViewById(R.id.buttonOFF);
		// Both buttons start disabled, and only a reply with state 0 or 1 enables one of them.
		onButton.setEnabled(false);
		offButton.setEnabled(false);

		// First readings request. Its reply arrives in the handler under code 181.
		NetWorkUtils.getLPMDeviceMsgRequest(getApplicationContext(), mHandler, deviceCode, 181);

		onButton.setOnClickListener(this);
		offButton.setOnClickListener(this);
		returnbackButton.setOnClickListener(new Returnlistener());

	}
	
	@Override
	public void onClick(View v) {
		// Both buttons open the same dialog. The direction comes from switchOnOffInitial, not from
		// which button was pressed.
		switch (v.getId()) {
		case R.id.buttonON:
		case R.id.buttonOFF:
			switchConfirmDialog();
			break;
		}

	}

	public void switchConfirmDialog() {
		String msg = "";
		String title = "";

		// State 0 sets target 1, and state 1 sets target 0. With any other state the title and
		// message stay empty and the previous target is reused.
		if (switchOnOffInitial == 0) {
			msg = "你确认要对" + titleText + "合闸操作";
			switchOnOffTarget = 1;
			title = "合闸操作确认";
		} else if (switchOnOffInitial == 1) {
			msg = "你确认要对" + titleText + "分闸操作";
			switchOnOffTarget = 0;
			title = "分闸操作确认";
		}
		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
		TextView tv = textEntryView.findViewById(R.id.txtPatient);
		tv.setText(title);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCustomTitle(textEntryView);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The dialog is shown before the request, so the 182 branch has one to dismiss.
				progressDialog("正在执行遥控操作,请耐心等待执行结果...");

				// The returned value is kept for matching against controlTime in the reply.
				switchONOFFtime = NetWorkUtils.getLPMDeviceONOFFRequest(MonitorDeviceActivity.this.getApplicationContext(),
						MonitorDeviceActivity.this.mHandler, deviceCode, switchOnOffTarget, 182);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.create().show();
	}

	// 关闭或开启漏电保护器线程实例
	class MonitorDeviceOnOffThread extends Thread {
		@Override
		public void run() {
			try {
				// Waits 60000 ms, which is sixty seconds, then requests under code 1811, so the
				// reply goes to the delayed-check branch and not to the plain refresh.
				Thread.sleep(60000L);
				NetWorkUtils.getLPMDeviceMsgRequest(getApplicationContext(), mHandler, deviceCode, 1811);
			} catch (InterruptedException e) {
				// If the sleep is interrupted, the re-read is skipped and a toast is shown
				// instead.
				Utils.makeToast(getApplicationContext(), "核实控合操作结果失败,请稍后刷新设备实时数据");
			}
		}
	}

	private void monitorDeviceOnOffThread() {
		new MonitorDeviceOnOffThread().start();
	}

	/**
	 * Each call builds a new dialog and overwrites m_pDialog. The dialog is cancelable, so the
	 * user can close it before a reply arrives.
	 */
	public void progressDialog(String message) {
		m_pDialog = new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setTitle("提示");
		m_pDialog.setMessage(message);
		m_pDialog.setCancelable(true);
		m_pDialog.setIndeterminate(false);
		m_pDialog.show();
	}

	@Override
	public void onRefresh() {
		// Uses code 181, so the reply also stops the swipe spinner.
		NetWorkUtils.getLPMDeviceMsgRequest(getApplicationContext(), mHandler, deviceCode, 181);
		LogUtils.d("下拉", "下拉操作");
	}

	class Returnlistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			MonitorDeviceActivity.this.finish();

		}

	}

}
