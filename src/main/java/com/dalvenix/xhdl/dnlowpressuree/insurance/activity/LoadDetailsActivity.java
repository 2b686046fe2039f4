/*
 * Shows load details for one device as two tab fragments (data detail and line detail), switched
 * by showing one and hiding the other. The device object and device code come from the launching
 * Intent; the device object fills the title bar. Load data for a day is requested through
 * NetWorkUtils, which reports back to a Handler that parses the JSON into DeviceLoadBean items.
 * These items are then pushed to both fragments. The initial request is for the current day, and a
 * date picker sends a new request for the chosen day.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvenix.xhdl.dnlowpressuree.LoginActivityOld;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.View.MyDatePickerDialog;
import com.dalvenix.xhdl.dnlowpressuree.View.TitleBarView;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceBean;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceLoadBean;
import com.dalvenix.xhdl.dnlowpressuree.insurance.fragment.LoadDataDetailFragment;
import com.dalvenix.xhdl.dnlowpressuree.insurance.fragment.LoadLineDetailFragment;
import com.dalvenix.xhdl.dnlowpressuree.network.NetWorkUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负荷详情页面
 */

public class LoadDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LoadDetailsActivity";
    private LoadDetailsHandler mHandler;
    /**
     * Load items for the current day; cleared before each parse and replaced by a new list when
     * the response has data, so it may be null or empty when passed to fragments.
     */
    private ArrayList<DeviceLoadBean> deviceLoadBeanList;

    private static final int MSG_REQUEST_RESULT = 0;
    /**
     * Message code handled as a timeout; it must stay different from MSG_REQUEST_RESULT for the
     * Handler switch.
     */
    private static final int MSG_REQUEST_TIMEOUT = 1000;//请求服务器结果消息记录

    private ArrayList<Fragment> fragmentList;
    private LoadDataDetailFragment dataDetailFragment;//数据详情碎片
    private LoadLineDetailFragment lineDetailFragment;

    private static final int INDEX_LOAD_DETAIL_FRAGMENT = 0;//fragment索引
    private static final int INDEX_LINE_DETAIL_FRAGMENT = 1;

    private TextView tvDataDetail;
    private TextView tvLineDetail;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Date string passed to the line fragment with the data; after a picker choice it has no zero
     * padding, e.g. year-1-9.
     */
    private String dayTime;//当前日期 格式为 年-月-日
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Device read from the Intent; initTitleBarView reads its station, line and pole, so it must
     * be set first.
     */
    private DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean;//设备信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When recreated from saved state, the login screen is started in a new, cleared task;
        // setup below still runs.
        if (savedInstanceState!=null){
            Intent intent = new Intent(LoadDetailsActivity.this, LoginActivityOld.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        setContentView(R.layout.activity_load_detail);
        // The Handler is created before any request, since it is the reply target given to
        // NetWorkUtils.
        mHandler = new LoadDetailsHandler(this);

        // Must run before initTitleBarView, which reads subDevicesBean.
        getDeviceMsg();
        initTitleBarView();

        initView();

        // Requires initView first, because the request turns on swipeRefreshLayout.
        initDataFromServer(Utils.getDayTime());

        dayTime = Utils.getDayTime();//初始获取当天负荷详情信息，格式为 年-月-日

        // The line fragment's Bundle gets deviceLoadBeanList as it stands at this moment; later
        // data reaches both fragments only through sendDataToFragment.
        initFragment();//默认初始页面是设备数据详情
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending messages and drops the Handler so no reply is handled after the activity
        // is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * 获取设备信息
     */
    private void getDeviceMsg() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Reads the Parcelable device; it stays null when the extra is missing.
        subDevicesBean = intent.getParcelableExtra("enter_activity_device_bean");
    }

    /**
     * 初始化碎片
     */
    private void initFragment() {
        // The null check keeps the fragments from being added twice.
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
            /*fragments*/
            dataDetailFragment = new LoadDataDetailFragment();
            fragmentList.add(dataDetailFragment);

            lineDetailFragment = new LoadLineDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("load_data_list", deviceLoadBeanList);
            lineDetailFragment.setArguments(bundle);
            fragmentList.add(lineDetailFragment);
            /*add fragment */
            if (fragmentList.size() == 2) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                for (int i = 0; i < fragmentList.size(); i++) {
                    Fragment fragment = fragmentList.get(i);
                    ft.add(R.id.main_frame_layout, fragment);
                    ft.hide(fragment);
                }
                setTvLoadDetail();
                ft.show(fragmentList.get(INDEX_LOAD_DETAIL_FRAGMENT));
                ft.commit();
            }
        }
    }

    private String getDeviceCode(){
        Intent intent = getIntent();
        if (intent == null) {
            return "";
        }
        // Returns "" with no Intent; getStringExtra returns null when the extra is absent.
        return intent.getStringExtra("DeviceCode");
    }

    /**
     * 不需要切换设备，只查询当前日期的负荷数据
     * @param dayTime
     */
    private void initDataFromServer(String dayTime) {
        // With no network, only a toast is shown: no request is made and the fragments keep their
        // data.
        if (Utils.isNetworkConnected(getApplicationContext())) {
            swipeRefreshLayout.setRefreshing(true);
            // The reply arrives on mHandler with what set to MSG_REQUEST_RESULT and the response
            // text in obj.
            NetWorkUtils.getDropLoadMsgData(mHandler, getDeviceCode(), dayTime, MSG_REQUEST_RESULT);
            LogUtils.d(TAG, "dayTime = " + dayTime);
        } else {
            Utils.makeToast(getApplicationContext(), "网络连接断开，请检查网络");
        }
    }

    private void initView() {
        swipeRefreshLayout = findViewById(R.id.swipe_container_new);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // Pull-to-refresh is disabled; the layout only shows a loading spinner while a request
        // runs.
        swipeRefreshLayout.setEnabled(false);

        tvDataDetail = findViewById(R.id.tv_data_detail);
        tvLineDetail = findViewById(R.id.tv_line_detail);
        Button btnCallValue = findViewById(R.id.btn_call_value);
        tvDataDetail.setOnClickListener(this);
        tvLineDetail.setOnClickListener(this);
        btnCallValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击显示日期对话框
                setDate();
            }
        });
    }

    private void initTitleBarView() {
        TitleBarView titleBarView = findViewById(R.id.title_bar);
        // Title is "station-line-pole" from the device in the Intent.
        titleBarView.setTitleContent(subDevicesBean.getStationName() + "-" + subDevicesBean.getLineName() + "-" + subDevicesBean.getPole());
        titleBarView.setDeviceName("查询");
        titleBarView.setOnImageClickListener(new TitleBarView.OnImageClickListener() {
            @Override
            public void onImageClickListener() {
                finish();
            }
        });
        // Top padding by the status bar height keeps content below it; the height set below is
        // 50dp plus that amount.
        titleBarView.setPadding(0, Utils.getStateHeight(this), 0, 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 50) + Utils.getStateHeight(this));
        titleBarView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Starts at the data detail index, so an unlisted view id shows that fragment.
        int index = 0;
        switch (v.getId()) {
            case R.id.tv_data_detail:
                index = INDEX_LOAD_DETAIL_FRAGMENT;
                setTvLoadDetail();
                break;
            case R.id.tv_line_detail:
                index = INDEX_LINE_DETAIL_FRAGMENT;
                setTvLineDetail();
                break;
            default:
                break;
        }

        // Shows the chosen fragment and hides the other; both were added once in initFragment.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            if (index == i) {
                ft.show(fragmentList.get(i));
            } else {
                ft.hide(fragmentList.get(i));
            }
        }

        ft.commit();
    }

    /**
     * Marks the data detail tab as selected and the line tab as not.
     */
    private void setTvLoadDetail() {
        tvDataDetail.setTextColor(getResources().getColor(R.color.bg_white));
        tvDataDetail.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.mipmap.icon_load_current_checked), null, null);

        tvLineDetail.setTextColor(getResources().getColor(R.color.text_black_tab));
        tvLineDetail.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.mipmap.icon_load_line), null, null);
    }

    /**
     * Marks the line tab as selected and the data detail tab as not.
     */
    private void setTvLineDetail() {
        tvDataDetail.setTextColor(getResources().getColor(R.color.text_black_tab));
        tvDataDetail.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.mipmap.icon_load_current), null, null);

        tvLineDetail.setTextColor(getResources().getColor(R.color.bg_white));
        tvLineDetail.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.mipmap.icon_load_line_checked), null, null);
    }

    /**
     * 将获取到的数据传递给碎片View
     */
    private void sendDataToFragment() {
        // The null checks guard calls that can arrive before initFragment has created the
        // fragments.
        if (dataDetailFragment != null)
            dataDetailFragment.setDeviceData(deviceLoadBeanList);

        if (lineDetailFragment != null)
            lineDetailFragment.setDeviceData(deviceLoadBeanList, dayTime);
    }

    /**
     * 解析设备运行信息
     *
     * @param respMsg
     */
    private void parseDeviceData(String respMsg) {
        LogUtils.d(TAG, "respMsg = " + respMsg);
        // An empty response returns early, leaving the current list and the fragments untouched.
        if (TextUtils.isEmpty(respMsg))
            return;

        // Clearing first means that a failed or empty reply sends an emptied list to the fragments
        // rather than the previous day's data.
        if (deviceLoadBeanList != null) {
            deviceLoadBeanList.clear();
        }

        try {
            JSONObject jsonObject = new JSONObject(respMsg);

            // getString throws JSONException if "resultMsg" is missing, which the catch below
            // handles by updating the fragments.
            if (!"Success".equals(jsonObject.getString("resultMsg"))) {
                Utils.makeToast(getApplicationContext(), "获取设备负荷信息失败");
                sendDataToFragment();
                return;
            }

            JSONArray dataArray = jsonObject.getJSONArray("data");

            // Example: resultMsg "Success" with data [] shows "no load data" and leaves the list
            // cleared (or null if none existed yet).
            if (dataArray.length() == 0) {
                Utils.makeToast(getApplicationContext(), "当日无负荷数据");
            } else {
                LogUtils.d(TAG, "dataArray.length() = " + dataArray.length());
                // Gson builds a new list from the array, replacing the cleared one.
                deviceLoadBeanList = new Gson().fromJson(dataArray.toString(), new TypeToken<ArrayList<DeviceLoadBean>>() {
                }.getType());
            }

            // Runs on every path past the early return, so the fragments always reflect the latest
            // reply.
            sendDataToFragment();
        } catch (JSONException e) {
            // On malformed JSON the fragments still get the current list, which is cleared if it
            // existed.
            LogUtils.e(TAG, "parseDeviceData() JSONException : " + e.toString());
            sendDataToFragment();
        }
    }

    /**
     * Static with a weak reference so that queued messages do not keep the activity alive; a
     * message arriving after it is collected is dropped.
     */
    private static class LoadDetailsHandler extends Handler {
        private WeakReference<LoadDetailsActivity> mActivity;

        private LoadDetailsHandler(LoadDetailsActivity loadDetailsActivity) {
            mActivity = new WeakReference<LoadDetailsActivity>(loadDetailsActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadDetailsActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REQUEST_RESULT:
                    // The spinner is stopped before parsing so it ends even when parsing returns
                    // early.
                    activity.swipeRefreshLayout.setRefreshing(false);
                    activity.swipeRefreshLayout.setEnabled(false);
                    activity.parseDeviceData((String) msg.obj);
                    break;
                // On timeout the spinner stops and the fragments get the current list again.
                case MSG_REQUEST_TIMEOUT:
                    Utils.makeToast(activity.getApplicationContext(), "获取负荷信息超时");
                    activity.swipeRefreshLayout.setRefreshing(false);
                    activity.sendDataToFragment();
                    break;
            }
        }
    }

    /**
     * The picker opens on today's date and each choice sends a new request for that day.
     */
    private void setDate() {
        final Calendar c = Calendar.getInstance();

        MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The picker gives a zero-based month, so one is added; picking the ninth
                        // day of the first month gives "year-1-9".
                        mYear=year;
                        mMonth=monthOfYear+1;
                        mDay=dayOfMonth;
                        dayTime = mYear + "-" + mMonth + "-" + mDay;
                        initDataFromServer(dayTime);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }
}
