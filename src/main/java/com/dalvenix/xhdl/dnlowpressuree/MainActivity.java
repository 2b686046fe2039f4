/*
 * Hosts a four-tab screen for power-supply devices: a device map, fault records, SOE records and a
 * personal page, each shown as a fragment in R.id.ly_content. A tab click either replays cached
 * data held in static fields or starts a WorkNetDataThread request. Replies reach the static
 * Handler as UPDATE_DEVICE, UPDATE_FAULT or UPDATE_SOE messages, and the handler parses the JSON
 * into static lists and maps, then swaps fragments and tab highlights. The parsed device tree also
 * fills the station, line and trans spinners of the query dialog. Picks and date ranges made there
 * rewrite the static filter strings sent with the next fault or SOE request.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.xhdl.dnlowpressuree.View.TitleBarView;
import com.dalvenix.xhdl.dnlowpressuree.model.Device;
import com.dalvenix.xhdl.dnlowpressuree.model.Fault;
import com.dalvenix.xhdl.dnlowpressuree.model.Line;
import com.dalvenix.xhdl.dnlowpressuree.model.SOE;
import com.dalvenix.xhdl.dnlowpressuree.model.Station;
import com.dalvenix.xhdl.dnlowpressuree.model.Trans;
import com.dalvenix.xhdl.dnlowpressuree.network.PublicData;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.SpinnerItem;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;
import com.dalvenix.xhdl.dnlowpressuree.util.WorkNetDataThread;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single click listener for the four tab layouts and the main button; onClick dispatches on
 * the view id.
 */
public class MainActivity extends Activity implements View.OnClickListener{
	private TitleBarView mTitleBarView;
	private TextView txt_topbar;
	//直接声明四个Fragment对象
	private DevicesMapFragment fg1;
	/**
	 * Each fragment field stays null until its tab first runs through the handler; hideAllFragment
	 * hides only the non-null ones.
	 */
	private FaultFragment fg2;
	private SOEFragment fg3;
	private MySelfFragment fg4;
	/**
	 * Shown only on the fault and SOE tabs, where it opens the query dialog.
	 */
	private Button button;
	//FragmentManager对象声明
	private FragmentManager fManager;
	//声明底部菜单的相应控件变量
	private LinearLayout ly_tab_menu_channel,ly_tab_menu_message,ly_tab_menu_better,ly_tab_menu_setting;
	private TextView tab_menu_channel,tab_menu_channel_num,tab_menu_message,tab_menu_message_num,tab_menu_better,tab_menu_better_num,tab_menu_setting;
	private ImageView tab_menu_setting_partner;
	private SwipeRefreshLayout swipeRefreshLayout;
	private static final int TOP = 1;
	/**
	 * Passed to the DevicesMapFragment constructor when the map fragment is first created.
	 */
	private int deviceLogo = 1;
	private BaseAdapter myAdapter = null;

	//用于从Intent获取的数据的存储
	public static String projectIDArray="";//项目id
	public static String stationIDArray="";//变电站id
	public static String aorIDArray="";//隶属公司ID
	public static String lineIDArray="";//线路id
	public static String devTypeIDArray="";//设备类型id
	public static String transID="";//台区id
	public static String typeID="";//装置故障类型 故障事件类型
	/**
	 * Both dates use the pattern yyyy/MM/dd HH:mm:ss, which getStringToDate parses when a request
	 * is built.
	 */
	public static String startDate="";//起始日期
	public static String endDate="";//终止日期

	/**
	 * Index of the current tab, 0 to 3 in the order device, fault, SOE, personal; the main button
	 * acts only for 1 and 2.
	 */
	private int buttonKey = 0;//按键记录

	String url = "";//接口地址
	String data = "";//接口传送实体
	EditText startdate,enddate;
	TextView startbutton,endbutton;
	int startmYear, startmMonth, startmDay;
	int endmYear, endmMonth, endmDay;
	/**
	 * Message code of the latest request, written just before each WorkNetDataThread starts.
	 */
	int key;

	//为设备地图而设置的一些数据
	public static ArrayList<Device> devices;
	/**
	 * Device tree indexed by ID: the station list, station ID to lines, line ID to trans entries,
	 * trans ID to devices, and line ID to devices for the two-level tree. A later entry with a
	 * repeated ID replaces the earlier list.
	 */
	public static List<Station> stationMsgList;
	public static Map<String, List<Line>> stationLineMsgMap;
	public static Map<String, List<Trans>> lineTransMsgMap;
	public static Map<String, List<Device>> transDeviceMsgMap;
	public static Map<String, List<Device>> lineDeviceMsgMap;
	Spinner stationSpinner, lineSpinner, transSpinner;
	LinearLayout linearTransLayout;
	TextView transNmae;
	/**
	 * Raw SpinnerItem lists backing the query dialog spinners; each begins with a placeholder
	 * whose empty key the selection listeners treat as no choice.
	 */
	public ArrayList stationdata_list = new ArrayList();
	public ArrayList linedata_list = new ArrayList();
	public ArrayList transdata_list = new ArrayList();

	/**
	 * Null means not yet fetched, so the next tab click sends a request instead of replaying the
	 * list.
	 */
	public static ArrayList<Fault> faultdata;
	public static ArrayList<SOE> soedata;

	/**
	 * Assigned in onCreate; the what codes below choose which tab the handler refreshes.
	 */
	public static Handler handler = null;
	public static final int UPDATE_DEVICE = 1;
	public static final int UPDATE_FAULT = 2;
	public static final int UPDATE_SOE = 3;
	public static final int MYSELF = 4;
    Spinner type;
	public ArrayList typedata_list = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Intent intent = this.getIntent();
		// getStringExtra returns null for an absent extra; devTypeIDArray is compared with equals
		// later, so the Intent must supply it.
		projectIDArray = intent.getStringExtra("PROJECTIDARRAY");
		stationIDArray = intent.getStringExtra("STATIONIDARRAY");
		aorIDArray = intent.getStringExtra("AORIDARRAY");
		lineIDArray = intent.getStringExtra("LINEIDARRAY");
		devTypeIDArray = intent.getStringExtra("DEVICETYPEIDARRAY");
		LogUtils.v("devTypeIDArray", devTypeIDArray);
		//获得标题栏控件
		txt_topbar = findViewById(R.id.txt_topbar);
		//获取主按钮
		button = findViewById(R.id.mainbutton);
		// Must follow the lookup of button, because bindViews registers the click listener on it.
		bindViews();
		button.setVisibility(View.INVISIBLE);
		fManager = getFragmentManager();
		// Created on the main thread, so messages from worker threads are handled on that thread,
		// where fragment transactions and view changes are allowed.
		handler = new Handler() {//创建整个程序的句柄
			public void handleMessage(Message msg) {
				// One transaction per message: every existing fragment is hidden first, then the
				// chosen one is added or shown and committed.
				FragmentTransaction transaction = fManager.beginTransaction();
				//隐藏所有碎片
				hideAllFragment(transaction);
				String msgobj = null;
				switch (msg.what) {
				case UPDATE_DEVICE:
					button.setVisibility(View.INVISIBLE);
					// Parsing happens only on the first load; a replayed tab click sends no obj
					// and devices is already set, so this block is skipped.
					if (devices == null) {
						// Placeholders go in before the parsed items so each spinner list starts
						// with a no-choice entry with an empty key.
						SpinnerItem stationItem = new SpinnerItem("", "请选择变电站");
						stationdata_list.add(stationItem);
						SpinnerItem lineItem = new SpinnerItem("", "请选择线路");
						linedata_list.add(lineItem);
						SpinnerItem transItem = new SpinnerItem("", "请选择台区");
						transdata_list.add(transItem);
						msgobj = (String) msg.obj;
						// An empty reply leaves only placeholders and devices still null, so the
						// next device tab click requests again.
						if (!msgobj.equals("")) {
                            JSONObject datajson;
                            try {
                                datajson = new JSONObject(msgobj);
                                // The value is discarded; the call only makes a reply lacking
                                // resultCode throw and skip the parse.
                                datajson.getInt("resultCode");
                                JSONObject jsonObject = datajson.getJSONObject("data");
                                // The device-type string picks both the JSON key and the tree
                                // depth: "05" reads station-line-trans-device, "11" reads
                                // station-line-device.
                                if (devTypeIDArray.equals("05")) {
                                    smallTDeviceMsg(jsonObject.getJSONArray("smallT"));
                                } else if (devTypeIDArray.equals("11")) {
                                    dropDeviceMsg(jsonObject.getJSONArray("dropInsurance"));
                                }
                                // Runs after the parse so the spinner lists come from the new
                                // maps; at this point every station, line and (for "05") trans is
                                // listed, not narrowed by a selection.
                                initStationData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
					}
					// The map fragment is kept and re-shown, while the fault and SOE branches
					// build a new fragment on each message.
					if (fg1 == null) {
						//如果fragment1为空，创建一个并添加到界面上
						fg1 = new DevicesMapFragment(deviceLogo);
						transaction.add(R.id.ly_content, fg1, "MyFragment");
					} else {
						//如果不为空，显示出来
						transaction.show(fg1);
					}
					transaction.commit();
					//重置所有文本的选中状态
					setSelected();
					tab_menu_channel.setSelected(true);
					tab_menu_channel_num.setVisibility(View.INVISIBLE);
					txt_topbar.setText(R.string.tab_menu_alert);
					break;
				case UPDATE_FAULT:
					// The query button is visible on the fault and SOE tabs only.
					button.setVisibility(View.VISIBLE);
					msgobj = (String) msg.obj;
					//如果获取的字符串不为空则进行事故信息的解析
					if (msgobj != null) {
						faultdata(msgobj);
					}
					fg2 = new FaultFragment();
					transaction.add(R.id.ly_content, fg2, "FaultFragment");
					transaction.commit();
					//重置所有文本的选中状态
					setSelected();
					tab_menu_message.setSelected(true);
					//隐藏通知数
					tab_menu_message_num.setVisibility(View.INVISIBLE);
					txt_topbar.setText(R.string.tab_menu_profile);
					break;
				case UPDATE_SOE:
					button.setVisibility(View.VISIBLE);
					msgobj = (String) msg.obj;
					//如果获取的字符串不为空则进行SOE的解析
					if (msgobj != null) {
						soedata(msgobj);
					}
					fg3 = new SOEFragment();
					transaction.add(R.id.ly_content, fg3, "SOEFragment");
					transaction.commit();
					//重置所有文本的选中状态
					setSelected();
					tab_menu_better.setSelected(true);
					//隐藏通知数
					tab_menu_better_num.setVisibility(View.INVISIBLE);
					txt_topbar.setText(R.string.tab_menu_pay);

					break;
				case MYSELF:
					fg4 = new MySelfFragment();
					transaction.add(R.id.ly_content, fg4, "MySelfFragment");
					transaction.commit();
					//重置所有文本的选中状态
					setSelected();
					tab_menu_setting.setSelected(true);
					//隐藏通知标记
					tab_menu_setting_partner.setVisibility(View.INVISIBLE);
					txt_topbar.setText(R.string.tab_menu_setting);
					button.setVisibility(View.INVISIBLE);
					break;
				}
			}
		};
		//第一次启动时选中第0个tab
		ly_tab_menu_channel.performClick();
	}

	/**
	 * 初始化组件
	 */
	private void bindViews() {
		// Pads the title bar down by the status bar height and sets its height to that plus
		// Utils.dip2px(this, 35.0F). For example, if the status bar is 75 px and dip2px returns
		// 105, the bar is 180 px tall with 75 px of top padding.
		mTitleBarView = findViewById(R.id.title_bar);
		// 设置状态栏高度，使title bar占满整个statusMenuBar
		mTitleBarView.setPadding(0, Utils.getStateHeight(this), 0, 0);
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 35.0F) + Utils.getStateHeight(this));
		mTitleBarView.setLayoutParams(layoutparams);

		ly_tab_menu_channel = findViewById(R.id.ly_tab_menu_channel);
		tab_menu_channel = findViewById(R.id.tab_menu_channel);
		tab_menu_channel_num = findViewById(R.id.tab_menu_channel_num);

		ly_tab_menu_message = findViewById(R.id.ly_tab_menu_message);
		tab_menu_message = findViewById(R.id.tab_menu_message);
		tab_menu_message_num = findViewById(R.id.tab_menu_message_num);
		
		ly_tab_menu_better = findViewById(R.id.ly_tab_menu_better); 
		tab_menu_better = findViewById(R.id.tab_menu_better);
		tab_menu_better_num = findViewById(R.id.tab_menu_better_num);
		
		ly_tab_menu_setting= findViewById(R.id.ly_tab_menu_setting);
		tab_menu_setting = findViewById(R.id.tab_menu_setting);
		tab_menu_setting_partner = findViewById(R.id.tab_menu_setting_partner);
		// For device type "11" the SOE tab is removed from the layout, leaving three tabs.
		if (devTypeIDArray.equals("11")) {
			ly_tab_menu_better.setVisibility(View.GONE);
			ly_tab_menu_better.setOnClickListener(this);
		}
		// All four tabs and the main button share this activity's onClick.
		ly_tab_menu_channel.setOnClickListener(this);
		ly_tab_menu_message.setOnClickListener(this);
		ly_tab_menu_better.setOnClickListener(this);
		ly_tab_menu_setting.setOnClickListener(this);
		button.setOnClickListener(this);
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Each tab sets buttonKey, then either replays cached data through the handler or requests
		// it; the handler performs the fragment switch in both cases.
		switch (v.getId()) {
		case R.id.ly_tab_menu_channel:
			buttonKey = 0;
			// The message carries no obj, and the UPDATE_DEVICE branch skips parsing because
			// devices is set.
			if (devices != null) {
				Message message = new Message();
				message.what = UPDATE_DEVICE;//告诉Handler更新的数据是设备的
				handler.sendMessage(message);
			} else {
				deviceMsgRequest();
			}
			break;
		case R.id.ly_tab_menu_message:
			buttonKey = 1;
			// Default fault range: endDate is the moment held in date, and startDate is midnight
			// seven days earlier. For example, with date at 14:30 on day D, the range runs from
			// D-7 00:00:00 to D 14:30:00. Every click of this tab resets these, replacing dates
			// picked in the query dialog.
			endDate = getCurrentTime(date);
			startDate= getCurrentTime(getNextDay(getCurrentDate(date),7));//获取当前日期前7日
			// With faultdata cached, the message has no obj, so the handler skips faultdata() and
			// keeps the list.
			if (faultdata != null) {
				Message message = new Message();
				message.what = UPDATE_FAULT;//告诉Handler更新的数据是故障的
				handler.sendMessage(message);
			} else {
				faultMsgRequest();// 发送查询故障数据请求
			}
			break;
		case R.id.ly_tab_menu_better:
			buttonKey = 2;
			endDate = getCurrentTime(date);
			// SOE range defaults to one day back: midnight of the previous day up to the moment in
			// date.
			startDate= getCurrentTime(getNextDay(getCurrentDate(date),1));//获取当前日期前1日
			if (soedata != null) {
				Message message = new Message();
				message.what = UPDATE_SOE;//告诉Handler更新的数据是SOE的
				handler.sendMessage(message);
			} else {
				soeMsgRequest();// 发送查询SOE数据请求
			}
			break;
		case R.id.ly_tab_menu_setting:
			buttonKey = 3;
			Message message = new Message();
			message.what = MYSELF;//告诉Handler显示个人页面
            handler.sendMessage(message);
			break;
		case R.id.mainbutton:
			// Only the fault and SOE tabs have a query; on the others the button is hidden and
			// this switch does nothing.
			switch (buttonKey) {
			case 1:
				new AlertDialog.Builder(this).setTitle("条件查询")
						.setView(queryDialogView())
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Clearing faultdata makes the reply get parsed into a new list.
								// Emptying aorIDArray leaves the station, line and trans picks
								// from the dialog as the location filters.
								faultdata = null;
								aorIDArray = "";
								faultMsgRequest();//故障查询
							}
						}).setNegativeButton("取消", null).show();
				break;
			case 2:
				new AlertDialog.Builder(this).setTitle("条件查询")
						.setView(queryDialogView())
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								soedata = null;
								aorIDArray = "";
								soeMsgRequest();//SOE查询
							}
						}).setNegativeButton("取消", null).show();
				break;

			default:
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Set once when the activity object is built, so the default ranges are measured from that
	 * moment, not from each tab click.
	 */
	Date date = new Date();

	/**
	 * 供电设备查询请求
	 */
	private void deviceMsgRequest() {
		// The request body starts from PublicData.reqDataJSONObj and adds the current time in
		// milliseconds and the device-type, project, station, AOR and line filters.
		url = "display/api/getDeviceTree";
		JSONObject jsonObject = PublicData.reqDataJSONObj();
		long timeStamp = new Date().getTime();
		try {
			jsonObject.put("timeStamp", timeStamp);
			jsonObject.put("typeIDArray", devTypeIDArray);
			jsonObject.put("projectIDArray", projectIDArray);
			jsonObject.put("stationIDArray", stationIDArray);
			jsonObject.put("AORIDArray", aorIDArray);
			jsonObject.put("lineIDArray", lineIDArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// key is the msg.what under which the handler gets the reply.
		key = UPDATE_DEVICE;
		new Thread(new WorkNetDataThread(url, jsonObject, key)).start();
	}

	/**
	 * 故障信息查询
	 */
	private void faultMsgRequest() {
		// Adds the trans and fault-type filters and the date range, each date converted by
		// getStringToDate to epoch milliseconds.
		url = "display/api/getFaultInfo";
		JSONObject jsonObject = PublicData.reqDataJSONObj();
		long timeStamp = new Date().getTime();
		try {
			jsonObject.put("timeStamp", timeStamp);
			jsonObject.put("typeIDArray", devTypeIDArray);
			jsonObject.put("projectIDArray", projectIDArray);
			jsonObject.put("stationIDArray", stationIDArray);
			jsonObject.put("AORIDArray", aorIDArray);
			jsonObject.put("lineIDArray", lineIDArray);
			jsonObject.put("transIDArray", transID);
			jsonObject.put("faultTypeID", typeID);
			jsonObject.put("startTime", getStringToDate(startDate));
			jsonObject.put("endTime", getStringToDate(endDate));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		key = UPDATE_FAULT;
		new Thread(new WorkNetDataThread(url, jsonObject, key)).start();
	}

	/**
	 * SOE信息查询
	 */
	private void soeMsgRequest() {
		// Builds the same body as faultMsgRequest except there is no typeIDArray and typeID is
		// sent as SOETypeID.
		url = "display/api/getSOEInfo";
		JSONObject jsonObject = PublicData.reqDataJSONObj();
		long timeStamp = new Date().getTime();
		try {
			jsonObject.put("timeStamp", timeStamp);
			jsonObject.put("projectIDArray",projectIDArray);
			jsonObject.put("stationIDArray", stationIDArray);
			jsonObject.put("AORIDArray", aorIDArray);
			jsonObject.put("lineIDArray", lineIDArray);
			jsonObject.put("transIDArray", transID);
			jsonObject.put("SOETypeID", typeID);
			jsonObject.put("startTime", getStringToDate(startDate));
			jsonObject.put("endTime",  getStringToDate(endDate));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtils.v("soeReqData", String.valueOf(jsonObject));
		key = UPDATE_SOE;
		new Thread(new WorkNetDataThread(url, jsonObject, key)).start();
	}

	/**
	 * 将时间字符串转换为毫秒时间戳，解析失败时使用当前时间
	 */
	public long getStringToDate(String dateString) {
		// Parses the pattern written by getCurrentTime and the date pickers; for example, D
		// 00:00:00 becomes that midnight in the device's time zone as milliseconds since the
		// epoch.
		SimpleDateFormat sdf = new SimpleDateFormat(  
		        "yyyy/MM/dd HH:mm:ss");  
		Date date = new Date();
		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		return date.getTime();
	}
	/**
	 * 隐藏Fragment
	 */
	private void hideAllFragment(FragmentTransaction transaction) {
		// The null checks let this run before any tab has created its fragment.
		if (fg1 != null) {
			transaction.hide(fg1);
		}
		if (fg2 != null) {
			transaction.hide(fg2);
		}
		if (fg3 != null) {
			transaction.hide(fg3);
		}
		if (fg4 != null) {
			transaction.hide(fg4);
		}
	}

	
	/**
	 * 提供快速选中和未选中状态的一个方法
	 */
	private void setSelected() {
		// Clears every tab highlight so the caller can then select exactly one.
		tab_menu_channel.setSelected(false);
		tab_menu_message.setSelected(false);
		tab_menu_better.setSelected(false);
        tab_menu_setting.setSelected(false);
	}

	/**
	 * 小电流设备信息返回解析
	 */
	public void smallTDeviceMsg(JSONArray jsonArray) {
		// Rebuilds devices, stationMsgList and three of the maps from scratch, dropping earlier
		// data. The JSON is a four-level tree: each station's subLines, each line's subTrans, and
		// each trans's subDevices.
		devices = new ArrayList<Device>();
		JSONObject stationobj = null;
		JSONObject lineObj = null;
		JSONObject transObj = null;
		JSONObject DevObj = null;
		Station station = null;
		Line line = null;
		Trans trans = null;
		JSONArray lineArray = null;
		JSONArray transArray = null;
		JSONArray DevArray = null;
		stationMsgList = new ArrayList<Station>();
		List<Line> tempLineMsg = null;
		List<Trans> tempTransMsg = null;
		List<Device> tempDevMsg = null;
		stationLineMsgMap = new HashMap<String, List<Line>>();
		lineTransMsgMap = new HashMap<String, List<Trans>>();
		transDeviceMsgMap = new HashMap<String, List<Device>>();
		try {
			int stationnum = jsonArray.length();
			if (stationnum > 0) {
				for (int i = 0; i < stationnum; i++) {
					stationobj = jsonArray.getJSONObject(i);
					station = new Station();
					String stationID = stationobj.getString("stationID");
					String stationName = stationobj.getString("stationName");
					station.setStationID(stationID);
					station.setStationName(stationName);
					stationMsgList.add(station);
					//获取线路的jsonArray数据
					String lineArrayStr = stationobj.getString("subLines");
					lineArray = new JSONArray(lineArrayStr);
					tempLineMsg = new ArrayList<Line>();
					for (int j = 0; j < lineArray.length(); j++) {
						lineObj = lineArray.getJSONObject(j);
						line = new Line();
						String lineID = lineObj.getString("lineID");
						String lineName = lineObj.getString("lineName");
						line.setLineID(lineID);
						line.setLineName(lineName);
						tempLineMsg.add(line);
						//获取台区的jsonArray数据
						String transArrayStr = lineObj.getString("subTrans");
						transArray = new JSONArray(transArrayStr);
						tempTransMsg = new ArrayList<Trans>();
						for (int k = 0; k < transArray.length(); k++) {
							transObj = transArray.getJSONObject(k);
							trans = new Trans();
							String transID = transObj.getString("transID");
							String transName = transObj.getString("transName");
							trans.setTransID(transID);
							trans.setTransName(transName);
							tempTransMsg.add(trans);
							//获取设备的jsonArray数据
							String DevArrayStr = transObj.getString("subDevices");
							DevArray = new JSONArray(DevArrayStr);
							tempDevMsg = new ArrayList<Device>();
							for (int l = 0; l < DevArray.length(); l++) {
								DevObj = DevArray.getJSONObject(l);
								LogUtils.v("DevObj",DevObj.toString());
                                Device dev = new Device();
                                String pole = DevObj.getString("pole");
                                dev.setDevCode(DevObj.getString("deviceCode"));
                                dev.setDevPole(pole);
                                dev.setLongitude(DevObj.getDouble("longitude"));
                                dev.setLatitude(DevObj.getDouble("latitude"));
                                dev.setWorkingCondition(DevObj.getString("workingState"));
                                dev.setInstallType(DevObj.getInt("installType"));
                                dev.setDeviceStatus(DevObj.getString("deviceStatus"));
                                dev.setRealRate(DevObj.getString("realRate"));
                                // Joins the station, line and trans names and the pole with "|",
                                // ending in "用户侧" when installType is 1 and "变压器出口" otherwise. For
                                // example, station A, line B, trans C, pole 12 and installType 1
                                // give "A|B|C|12|用户侧".
                                dev.setDevicePointdescription(stationName + "|" + lineName + "|" + transName + "|" + pole+ "|" + (DevObj.getInt("installType")==1?"用户侧":"变压器出口")) ;
                                tempDevMsg.add(dev);
                                // Each device goes both into its trans list and into the flat
                                // devices list.
                                devices.add(dev);
							}
							// Maps are filled only after each inner loop finishes. On a
							// JSONException, the station, line or trans being parsed is already in
							// its parent list but missing from its map, while everything before it
							// is complete.
							transDeviceMsgMap.put(transID, tempDevMsg);
						}
						lineTransMsgMap.put(lineID, tempTransMsg);
					}
					stationLineMsgMap.put(stationID, tempLineMsg);
				}
			}
		} catch (JSONException e) {
			// A parse error is only printed; devices keeps the entries read so far.
			e.printStackTrace();
		}
	}
	
	public void dropDeviceMsg(JSONArray jsonArray) {
		// Two-level variant: lines hold subDevices directly, indexed in lineDeviceMsgMap;
		// lineTransMsgMap and transDeviceMsgMap are left as they were. Descriptions join station,
		// line and pole with "|".
		devices = new ArrayList<Device>();
		JSONObject stationobj = null;
		JSONObject lineObj = null;
		JSONObject DevObj = null;
		Station station = null;
		Line line = null;
		JSONArray lineArray = null;
		JSONArray DevArray = null;
		stationMsgList = new ArrayList<Station>();
		List<Line> tempLineMsg = null;
		List<Device> tempDevMsg = null;
		stationLineMsgMap = new HashMap<String, List<Line>>();
		lineDeviceMsgMap = new HashMap<String, List<Device>>();
		try {
			int stationnum = jsonArray.length();
			if (stationnum > 0) {
				for (int i = 0; i < stationnum; i++) {
					stationobj = jsonArray.getJSONObject(i);
					station = new Station();
					String stationID = stationobj.getString("stationID");
					String stationName = stationobj.getString("stationName");
					station.setStationID(stationID);
					station.setStationName(stationName);
					stationMsgList.add(station);
					//获取线路的jsonArray数据
					String lineArrayStr = stationobj.getString("subLines");
					lineArray = new JSONArray(lineArrayStr);
					tempLineMsg = new ArrayList<Line>();
					for (int j = 0; j < lineArray.length(); j++) {
						lineObj = lineArray.getJSONObject(j);
						line = new Line();
						String lineID = lineObj.getString("lineID");
						String lineName = lineObj.getString("lineName");
						line.setLineID(lineID);
						line.setLineName(lineName);
						tempLineMsg.add(line);
						//获取设备的jsonArray数据
						String DevArrayStr = lineObj.getString("subDevices");
						DevArray = new JSONArray(DevArrayStr);
						tempDevMsg = new ArrayList<Device>();
						for (int l = 0; l < DevArray.length(); l++) {
							DevObj = DevArray.getJSONObject(l);
							LogUtils.v("DevObj",DevObj.toString());
							Device dev = new Device();
							String pole = DevObj.getString("pole");
							dev.setDevCode(DevObj.getString("deviceCode"));
							dev.setDevPole(pole);
							dev.setLongitude(DevObj.getDouble("longitude"));
							dev.setLatitude(DevObj.getDouble("latitude"));
							dev.setWorkingCondition(DevObj.getString("workingState"));
							dev.setDevicePointdescription(stationName + "|" + lineName + "|" + pole);
							tempDevMsg.add(dev);
							devices.add(dev);
						}
						lineDeviceMsgMap.put(lineID, tempDevMsg);
					}
					stationLineMsgMap.put(stationID, tempLineMsg);
				}
			}
		} catch (JSONException e) {
			// A parse error here is shown to the user, and the partial tree read so far stays in
			// place.
			DisplayToast("解析数据出错 退出重新登录");
		}
	}
	/**
	 * 故障数据解析
	 *
	 * @param json
	 */
	public void faultdata(String json) {
		// Replaced with an empty list first, so after any failure it is empty rather than null,
		// and the next tab click replays it instead of requesting again.
		faultdata = new ArrayList<Fault>();
		// Stays "[]" when resultCode is non-zero, the reply is malformed, or the device type
		// matches neither key, so the loop below runs zero times.
		String dataary = "[]";
		try {
			JSONObject resultobject = new JSONObject(json);
			int resultcode = resultobject.getInt("resultCode");
			JSONObject dataObj = resultobject.getJSONObject("data");
			if (resultcode == 0) {
				if (devTypeIDArray.equals("11")) {
				dataary = dataObj.getString("dropInsurance");
				} else if(devTypeIDArray.equals("05")) {
					dataary = dataObj.getString("smallT");
				}
			} else {
				DisplayToast("未能获取到符合条件的数据");
			}
		} catch (JSONException e) {
			DisplayToast("未能获取到符合条件的数据");
		}
			try {
				JSONArray faultary = new JSONArray(dataary);
				JSONObject faultobj = null;
				Fault fault = null;
				for (int i = 0; i < faultary.length(); i++) {
					faultobj = faultary.getJSONObject(i);
					fault = new Fault();
					// IDs are display positions starting at 1, not IDs from the server.
					fault.setFaultID(String.valueOf(i + 1));
					fault.setFaultDescribe(faultobj.getString("faultMsg"));
					fault.setFaultType(faultobj.getString("faultType"));
					fault.setFaultData(faultobj.getString("faultDate"));
					fault.setLineName(faultobj.getString("lineName"));
					faultdata.add(fault);
				}
			} catch (JSONException e) {
				DisplayToast("未能获取到符合条件的数据");
			}
	}

	/**
	 * SOE数据解析
	 *
	 * @param json
	 */
	public void soedata(String json) {
		// Replaced with an empty list first, for the same replay behaviour as faultdata.
		soedata = new ArrayList<SOE>();
		JSONObject resultobject = null;
		try {
			resultobject = new JSONObject(json);
			int resultcode = resultobject.getInt("resultCode");
			// data is read before resultCode is checked, so a reply without data reaches the catch
			// and shows the toast.
			JSONObject dataObj = resultobject.getJSONObject("data");
			if (resultcode == 0) {
				JSONArray soeary = dataObj.getJSONArray("soeInfo");
				JSONObject soeobj = null;
				SOE soe = null;
				for (int i = 0; i < soeary.length(); i++) {
					soeobj = soeary.getJSONObject(i);
					soe = new SOE();
					// IDs are display positions starting at 1.
					soe.setSOEID(String.valueOf(i + 1));
					soe.setSOEData(soeobj.getString("soeDate"));
					soe.setPole(soeobj.getString("pole"));
					soe.setSOEType(soeobj.getString("soeType"));
					soe.setSOEDescribe(soeobj.getString("soeMsg"));
					soedata.add(soe);
				}
			} else {
				DisplayToast("未能获取到符合条件的数据");
			}
		} catch (JSONException e) {
			DisplayToast("未能获取到符合条件的数据");
		}
	}
	// 查询窗口弹出

	private View queryDialogView() {
		// 条件查询弹窗样式
		View view = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.query_dialog, null);
		// 填充变电站数据 泛型数组下拉框

		stationSpinner = view.findViewById(R.id.stationid);
		// Each adapter wraps its shared list directly, so clearing and refilling the list changes
		// what the spinner offers once the adapter is set again.
		ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(), R.layout.spinner_item,  stationdata_list);
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);

		// 填充线路数据 泛型数组下拉框
		// 动态下拉框

		lineSpinner = view.findViewById(R.id.lineid);
		ArrayAdapter lineAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spinner_item, linedata_list);
		lineAdapter.setDropDownViewResource(R.layout.dropdown_stytle);
		// 台区名称和台区下拉填充数据
		linearTransLayout = view.findViewById(R.id.trans);
		transNmae = view.findViewById(R.id.transNmae);
		transSpinner = view.findViewById(R.id.transid);
		ArrayAdapter transAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spinner_item, transdata_list);
		transAdapter.setDropDownViewResource(R.layout.dropdown_stytle);
		// The "11" device type has no trans level, so the trans row is hidden.
		if (devTypeIDArray.equals("11")) {
			transNmae.setVisibility(View.GONE);
			transSpinner.setVisibility(View.GONE);
			linearTransLayout.setVisibility(View.GONE);
		}
		// 填充变电站到下拉框
		stationSpinner.setAdapter(adapter);//adapter为第一步中建立的内容适配器
		stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
				// Picking a real station rebuilds the line list for that station, stores its ID as
				// the station filter and resets the line and trans filters; the placeholder leaves
				// all filters unchanged.
				SpinnerItem stationSp = (SpinnerItem) stationSpinner.getSelectedItem();
				String stationID = stationSp.GetKey();
				if (!stationID.equals("")) {
					linedata_list.clear();
					//填充线路数据
					initLineData(stationID);
					stationIDArray = stationID;//获取id
					lineIDArray = "";
					transID ="";
				}
				// Re-setting the adapter makes the line spinner show the rebuilt list.
				lineSpinner.setAdapter(lineAdapter);
			}
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// 填充线路到线路选项框
		lineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
				SpinnerItem lineSp = (SpinnerItem) lineSpinner.getSelectedItem();
				String lineID = lineSp.GetKey();
				// For "05" the trans list is rebuilt for this line; other types only store the
				// line filter. Both reset the trans filter.
				if (!lineID.equals("")) {
					if (devTypeIDArray.equals("05")) {
						transdata_list.clear();
						//填充台区数据
						transLineData(lineID);
						lineIDArray = lineID;
						transID = "";
					} else {
						lineIDArray = lineID;
						transID = "";
					}
				}
				transSpinner.setAdapter(transAdapter);
			}
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		transSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
				SpinnerItem transSp = (SpinnerItem) transSpinner.getSelectedItem();
				// Picking the placeholder sets transID to its empty key, which clears the trans
				// filter.
				transID = transSp.GetKey();
			}
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// 弹出日历选择框
		startbutton = view.findViewById(R.id.startbutton);
		startdate = view.findViewById(R.id.startdate);
		endbutton = view.findViewById(R.id.endbutton);
		enddate = view.findViewById(R.id.enddate);

		// Tapping either date field opens a date picker.
		startdate.setOnClickListener(new StartDateOnClickListener());
		enddate.setOnClickListener(new EndDateOnClickListener());

		return view;
	}

	// 填充变电站数据请求
	private void initStationData() {
		// Appends, after the placeholders added in the handler, every station, every line of those
		// stations and, for "05", every trans of those lines. A station without a map entry
		// contributes only itself.
		Station station;
		Line line;
		Trans trans;
		List<Line> lines;
		List<Trans> transes;
		for (int i=0; i < stationMsgList.size(); i++) {
			station = stationMsgList.get(i);
			SpinnerItem stationMsg = new SpinnerItem(station.getStationID(), station.getStationName());
			stationdata_list.add(stationMsg);
			lines = stationLineMsgMap.get(station.getStationID());
			if (lines != null) {
				for (int j=0; j < lines.size(); j++) {
					line = lines.get(j);
					SpinnerItem lineMsg = new SpinnerItem(line.getLineID(), line.getLineName());
					linedata_list.add(lineMsg);
					if (devTypeIDArray.equals("05")) {
						transes = lineTransMsgMap.get(line.getLineID());
						if (transes.size() > 0) {
							for (int k=0; k < transes.size(); k++) {
								trans = transes.get(k);
								SpinnerItem transMsg = new SpinnerItem(trans.getTransID(), trans.getTransName());
								transdata_list.add(transMsg);
							}
						}
					}
				}
			}
		}
	}
	// 填充线路数据请求
	private void initLineData(String StationID) {
		// Always starts with the placeholder, because the station listener cleared the list just
		// before.
		SpinnerItem lineStation = new SpinnerItem("", "请选择线路");
		linedata_list.add(lineStation);
		if (StationID.equals("")){
		} else {
			List<Line> lineMsgList = stationLineMsgMap.get(StationID);
			if (lineMsgList != null && lineMsgList.size() > 0) {
				for (int i = 0; i < lineMsgList.size(); i++) {
						Line line = lineMsgList.get(i);
						SpinnerItem lineMsg = new SpinnerItem(line.getLineID(), line.getLineName());
						linedata_list.add(lineMsg);
				}
			}
		}
	}

	// 填充台区数据请求
	private void transLineData(String lineID) {
		// Always starts with the placeholder, because the line listener cleared the list just
		// before.
		SpinnerItem transLine = new SpinnerItem("", "请选择台区");
		transdata_list.add(transLine);
		if (lineID.equals("")) {
		} else {
			List<Trans> transMsgList = lineTransMsgMap.get(lineID);
			if(transMsgList.size() > 0) {
				for (int j = 0; j < transMsgList.size(); j++) {
					Trans trans = transMsgList.get(j);
					SpinnerItem transMsg = new SpinnerItem(trans.getTransID(), trans.getTransName());
					transdata_list.add(transMsg);
				}

			}
		}
	}
	/*
	 * 按下键盘按钮
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { //后退键按下时退出系统
		// System.exit ends the whole process, dropping every static cache and filter.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.exit(0);//直接退出系统
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key down is consumed here by returning true, so it goes no further; the activity
		// finishes only if the user confirms.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			//显示退出提示框
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("您是否要退出应用?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//确定退出应用
					finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.create().show();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 起始日期与终止日期比较弹窗警告方法
	 * 终止日期不能小于起始日期
	 */
	private void dateAlertDialog() {
		// Shown when the picked end date is before the start; endDate then keeps its previous
		// value.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示").setMessage(
				"终止日期不能小于起始日期");
		builder.setPositiveButton("确定", null);
		builder.show();
	}

	/**
	 * 起始日期选择事件响应
	 */
	public class StartDateOnClickListener implements View.OnClickListener {
		/**
		 * Taken when the listener is built in queryDialogView, so the picker opens on that day.
		 */
		final Calendar calendar = Calendar.getInstance();

		public void onClick(View v) {
			new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker startView, int year, int monthOfYear, int dayOfMonth) {
					startmYear = year;
					// monthOfYear is zero-based, hence the +1 in the text.
					startmMonth = monthOfYear;
					startmDay = dayOfMonth;
					startdate.setText(startmYear + "/" + ((startmMonth + 1) < 10 ? 0 + (startmMonth + 1) : (startmMonth + 1))
								+ "/" + (startmDay < 10 ? 0 + startmDay : startmDay));
					// Start of day is appended so the range covers the whole first day, in the
					// pattern getStringToDate parses.
					startDate = startdate.getText().toString()+" 00:00:00";//获取开始年月日
					enddate.requestFocus();
				}
			}, calendar.get(Calendar.YEAR), calendar
					.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			enddate.requestFocus();
		}
	}

	/**
	 *
	 * 终止日期选择事件响应
	 */
	class EndDateOnClickListener implements View.OnClickListener {
		/**
		 * Taken when the listener is built, so the picker opens on that day.
		 */
		final Calendar calendar = Calendar.getInstance();
		private Date dateStart;
		private Date dateEnd;

		public void onClick(View v) {
			new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker endView, int year, int monthOfYear, int dayOfMonth) {
					endmYear = year;
					endmMonth = monthOfYear;
					endmDay = dayOfMonth;
					enddate.setText(endmYear + "/" + ((endmMonth + 1) < 10 ? 0 + (endmMonth + 1) : (endmMonth + 1))
								+ "/" + (endmDay < 10 ? 0 + endmDay : endmDay));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
					try {
						// Both texts are parsed at day precision. If no start date has been
						// picked, the empty text fails to parse, nothing is shown and endDate is
						// unchanged.
						dateStart = sdf.parse(startdate.getText().toString());
						dateEnd = sdf.parse(enddate.getText().toString());
						if (dateStart.getTime() > dateEnd.getTime()) {
							dateAlertDialog();
						} else {
							// End of day is appended so records on the last day fall inside the
							// range.
							endDate = enddate.getText().toString()+" 23:59:59";//获取结束年月日
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}, calendar.get(Calendar.YEAR), calendar
					.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
		}
	}
	/**
	 * 将日期时间格式化
	 *
	 * @param currenttime
	 * @return
	 */
	public static String getCurrentTime(Date currenttime) {
		// Writes the same pattern getStringToDate parses, so its output can be sent through that
		// method.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String dateStr = formatter.format(currenttime);
		LogUtils.v("dataStr", dateStr);
		return dateStr;
	}
	public static Date getNextDay(Date date,int num) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Moves back num days, not forward; for example, num 7 from midnight of day D gives
		// midnight of D-7. Calendar carries across month and year borders.
		calendar.add(Calendar.DATE, -num);
		return calendar.getTime();
	}
	/**
	 * 去掉时间部分，只保留当天日期
	 *
	 * @param currenttime
	 * @return
	 */
	public static Date getCurrentDate(Date currenttime) {
		// Formatting and then parsing drops the time of day, giving local midnight of the same
		// day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");// 定义时间格式
		String dateString = formatter.format(currenttime);
		Date date = null;
		try {
			date = formatter.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	/**
	 * 自定义Toast
	 *
	 * @param string
	 */
	public void DisplayToast(String string) {
		Toast toast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
		// Centred horizontally with a y offset of 50.
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 50);
		toast.show();
	}

	/**
	 * 将时间字符串转换为date
	 *
	 * @param time
	 * @return
	 */
	private static Date getStringTurnDate(String time) {
		// Uses dashes, unlike the slash patterns elsewhere in this class; returns null if the text
		// does not match.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;
		try {
			d = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
}
