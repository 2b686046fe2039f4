/*
 * Shows a paged list of insurance fault records for the user and lets them filter it by station,
 * line and time range through a separate query screen. Each load builds a request with
 * getfaultReqData and sends it through NetWorkUtils with the fragment's handler as target. The
 * FAULTF_R_SIGNIN branch hands the reply text to faultdata, which appends rows and posts
 * FAULTF_SIGNIN_T or FAULTF_SIGNIN_F back to the same handler. Those branches bind the adapter,
 * pick a scroll position or roll back curPage. The station/line tree arrives over EventBus and is
 * passed to the query screen as a JSON string.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.View.XListView;
import com.dalvenix.xhdl.dnlowpressuree.insurance.activity.FaultQueryActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.adapter.FaultListAdapter;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceBean;
import com.dalvenix.xhdl.dnlowpressuree.model.Fault;
import com.dalvenix.xhdl.dnlowpressuree.network.NetWorkUtils;
import com.dalvenix.xhdl.dnlowpressuree.network.PublicData;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFaultFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {
    private String TAG = "FaultFragment";

    private int lastCount = 0;
    private int lastIndex = 0;
    private long lastTimestamp = 0;
    /**
     * One-based page number sent as curPage. Load-more raises it before the request; the failure
     * and timeout branches lower it again.
     */
    private int curPage = 1;
    private int pageSize = 20;
    private int itemdataLogo = 0;
    private int itemdataLogoLast = 0;


    private FaultListAdapter<Fault> adapter;
    public ArrayList<Fault> faultdata = new ArrayList<>();

    private String usernameStr = "";

    private Spinner stationET;
    private Spinner lineET;
    private Spinner faulttypeET;

    private Button faultQuery;
    //查询条件 线路单位，用于条件查询接口数据请求
    private String listStationstr;
    /**
     * Filter values from the query screen. An empty string or a zero time leaves that filter out
     * of the request.
     */
    private String subIDArray = "";
    private String lineIDArray = "";
    private long starttime = 0;
    private long endtime = 0;

    private XListView lv;
    private JSONArray subLineArray = new JSONArray();
    /**
     * When true, the next successful result scrolls to the top and the flag is cleared.
     */
    private boolean isConditionGet = false;

    private SwipeRefreshLayout swipe_container_new;
    private FaultFgHandler faultFgHandler;
    /**
     * Handler message codes. R, L and BASICS_DATA carry raw response text. SIGNIN_T and SIGNIN_F
     * are the outcomes posted by faultdata. The handler also treats the literal 1000 as a timeout.
     */
    public static final int FAULTF_SIGNIN_F = 2000;
    public static final int FAULTF_SIGNIN_T = 201;
    public static final int BASICS_DATA = 0;
    public static final int FAULTF_R_SIGNIN = 200;
    public static final int FAULTF_L_SIGNIN = 210;
    public static final int FAULTF_Q_SIGNIN = 220;
    public static final int QUERY_LOGO = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets getDeviceBeanList receive station lists; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // Expects the fragment arguments to hold "user_name", which every request sends as
        // userName.
        usernameStr = getArguments().getString("user_name");
        // The adapter wraps the faultdata list itself, so adding to or clearing that list shows up
        // after notifyDataSetChanged.
        adapter = new FaultListAdapter<>(getActivity(),faultdata);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handler is created before the first request so the reply has a target.
        faultFgHandler = new FaultFgHandler(this);
        //填充布局
        View view = inflater.inflate(R.layout.fg_fault, container, false);
        swipe_container_new = view.findViewById(R.id.swipe_container_new);
        swipe_container_new.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        lv = view.findViewById(R.id.xListView);

        faultQuery = view.findViewById(R.id.fault_queryButton);

        faultQuery.setOnClickListener(this);

        // The spinner stays on until the FAULTF_R_SIGNIN or timeout branch switches it off.
        swipe_container_new.setRefreshing(true);

        //先调用获取公共头部数据的方法
        PublicData.reqDataJSONObj();
        new Date().getTime();
        NetWorkUtils.getinsuranceFaultMsgRequest(faultFgHandler,getfaultReqData(),FAULTF_R_SIGNIN);
        return view;
    }

    public JSONObject getfaultReqData(){
        // Starts from the common header object and adds the user, the filters and the paging
        // fields. startTime and endTime are sent only as a pair. For example, starttime 5 with
        // endtime 0 sends neither.
        JSONObject JSONObjReq = PublicData.reqDataJSONObj();
        try {
            JSONObjReq.put("userName", usernameStr);
            if (!TextUtils.isEmpty(subIDArray)){
                JSONObjReq.put("stationID", subIDArray);
            }
            if (!TextUtils.isEmpty(lineIDArray)){
                JSONObjReq.put("lineID", lineIDArray);
            }
            if (starttime != 0 && endtime != 0){
                JSONObjReq.put("startTime",starttime);
                JSONObjReq.put("endTime",endtime);
            }
            JSONObjReq.put("pageSize",pageSize);
            JSONObjReq.put("curPage",curPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSONObjReq;
    }


    @Override
    public void onStart() {
        // Both counters take the list size here; in the shown code they are read only by the log
        // in the success branch.
        if (faultdata != null){
            itemdataLogo = faultdata.size();
            itemdataLogoLast = faultdata.size();
        }
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebuilds the station/line tree that the query screen receives as "gates", in the shape
     * [{subid, subname, lines:[{lineid, linename}]}]. subLineArray stays empty until the first
     * event arrives, and the query launchers read it. If a JSONException occurs, the array keeps
     * the stations added before it.
     */
    @Subscribe
    public void getDeviceBeanList(ArrayList<DeviceBean> msgEvent) {
        listStationstr = msgEvent.toString();

        subLineArray = new JSONArray();
        try {
            for (int i = 0; i < msgEvent.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                DeviceBean deviceBean = msgEvent.get(i);
                String str_substation = deviceBean.getStationName();
                jsonObject.put("subid",deviceBean.getStationID());
                jsonObject.put("subname",str_substation);
                List<DeviceBean.SubLinesBean> subLines = deviceBean.getSubLines();
                JSONArray lines = new JSONArray();
                for (int lineIndex = 0; lineIndex < subLines.size(); lineIndex++) {
                    JSONObject lineInfo = new JSONObject();
                    DeviceBean.SubLinesBean linedata = subLines.get(lineIndex);
                    String lineID = linedata.getLineID();
                    String lineName = linedata.getLineName();
                    lineInfo.put("lineid",lineID);
                    lineInfo.put("linename",lineName);
                    lines.put(lineInfo);
                }
                jsonObject.put("lines",lines);
                subLineArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下拉刷新时的操作
     */
    @Override
    public void onRefresh() {
        // This pull-to-refresh keeps the current filters, unlike the swipe refresh set up in
        // onViewCreated. It reloads from page 1 after emptying the list.
        itemdataLogo = 0;
        if (!Utils.isNetworkConnected(getActivity())){
            closeXlistView();
            Utils.makeToast(getActivity(), "网络连接异常,无法进行刷新操作");
        }else {
            curPage = 1;
            faultdata.clear();
            adapter.notifyDataSetChanged();
            NetWorkUtils.getinsuranceFaultMsgRequest(faultFgHandler,getfaultReqData(),FAULTF_R_SIGNIN);
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The query screen returns code 2 to clear the list without requesting anything here, and
        // code 1 with filter extras to requery page 1.
        if (resultCode == 2 && data != null){
            faultdata.clear();
            adapter.notifyDataSetChanged();
            isConditionGet = true;
        }else if (resultCode == 1){
            curPage = 1;
            faultdata.clear();
            adapter.notifyDataSetChanged();
            isConditionGet = true;
            //获取查询结果中封装好的关键字。
            subIDArray = data.getStringExtra("stationId");
            lineIDArray = data.getStringExtra("lineId");
            // A missing time extra defaults to 0, and getfaultReqData then drops the time range.
            starttime = data.getLongExtra("startTime", 0L);
            endtime = data.getLongExtra("endTime", 0L);

            NetWorkUtils.getinsuranceFaultMsgRequest(faultFgHandler,getfaultReqData(),FAULTF_R_SIGNIN);
        }

    }



    /**
     * 上拉加载时的操作
     */
    @Override
    public void onLoadMore() {
        //首先判断是否有网络
        if (!Utils.isNetworkConnected(getActivity())){
            closeXlistView();
            Utils.makeToast(getActivity(), "网络连接异常,无法进行加载操作");
        }else {
            // Advances the page before requesting; if the reply has no rows, FAULTF_SIGNIN_F steps
            // back.
            curPage ++;
            NetWorkUtils.getinsuranceFaultMsgRequest(faultFgHandler,getfaultReqData(),FAULTF_R_SIGNIN);
        }
    }


    /**
     * 关闭XListView控件
     */
    private void closeXlistView() {
        // Stops both the header and the footer indicators, because the same method ends refreshes
        // and load-mores alike.
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime(getCurrentTime());
    }


    /**
     * 获取当前时间
     */
    private String getCurrentTime() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(d);
    }



    @Override
    public void onClick(View v) {
        //首先判断是否有网络
        if (!Utils.isNetworkConnected(getActivity())){
            Utils.makeToast(getActivity(), "网络连接异常,无法进行查询操作");
        }else {
            if (v.getId() == R.id.fault_queryButton){
                Intent intent = new Intent(getActivity(), FaultQueryActivity.class);
                intent.putExtra("gates", subLineArray.toString());
                // Request code 2; onActivityResult acts on resultCode only.
                startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Opens the same query screen as the button, but without the network check.
     */
    public void onSearchClick(){
        Intent intent = new Intent(getActivity(), FaultQueryActivity.class);
        intent.putExtra("gates", subLineArray.toString());
        startActivityForResult(intent, 2);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The swipe refresh clears every filter and returns to page 1. The adapter is notified at
        // once, so the old rows disappear while the first page loads.
        swipe_container_new.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //查询条件一起置为空
                isConditionGet = true;
                faultdata.clear();
                adapter.notifyDataSetChanged();
                curPage = 1;
                subIDArray = "";
                lineIDArray = "";
                starttime =  0;
                endtime =  0;
                NetWorkUtils.getinsuranceFaultMsgRequest(faultFgHandler ,getfaultReqData(),FAULTF_R_SIGNIN);
            }
        });
    }




    public void faultdata(String FaultMsg, int logo) {
        LogUtils.d(TAG, "faultMsg = " + FaultMsg );
        Message resultMessage = new Message();
        try {
            JSONObject jsonObject = new JSONObject(FaultMsg);
            if ("Success".equals(jsonObject.getString("resultMsg"))) {
                JSONObject dataJSONObj = jsonObject.getJSONObject("data");
                String dropInsuranceJSONArr = dataJSONObj.getString("dropInsurance");
                try {
                    JSONArray dropInsuranceArr = new JSONArray(dropInsuranceJSONArr);
                    // An empty array means the pages are exhausted. FAULTF_SIGNIN_F takes curPage
                    // back to the last page shown.
                    if (dropInsuranceArr.length() > 0){
                        for (int j = 0; j < dropInsuranceArr.length(); j++) {
                            JSONObject dropInsuranceObj = dropInsuranceArr.getJSONObject(j);
                            Fault fd = new Fault();
                            // Numbering restarts at 1 on every page, so IDs repeat across pages.
                            fd.setFaultID((j + 1) + "");
                            // Each getString throws when a key is missing. The inner catch then
                            // reports failure, but rows already added from this page stay in the
                            // list.
                            fd.setFaultDescribe(dropInsuranceObj.getString("faultMsg"));
                            fd.setFaultType(dropInsuranceObj.getString("faultType"));
                            fd.setFaultData(dropInsuranceObj.getString("faultDate"));
                            fd.setLineName(dropInsuranceObj.getString("lineName"));
                            fd.setFaultGps(dropInsuranceObj.getString("gpsInfo"));
                            faultdata.add(fd);
                        }
                        resultMessage.what = FAULTF_SIGNIN_T;
                        resultMessage.obj = "";
                    }else {
                        Utils.makeToast(getActivity(), "没有更多数据可供查看");
                        resultMessage.what = FAULTF_SIGNIN_F;
                        resultMessage.obj = "";
                    }

                } catch (JSONException e) {
                    resultMessage.what = FAULTF_SIGNIN_F;
                    resultMessage.obj = "";
                    Utils.makeToast(getActivity(), "下拉刷新,重新获取数据");
                }
            } else {
                //服务器异常
                resultMessage.what = FAULTF_SIGNIN_F;
                resultMessage.obj = "";
            }
        } catch (JSONException e) {
            resultMessage.what = FAULTF_SIGNIN_F;
            resultMessage.obj = "";
            Utils.makeToast(getActivity(), "下拉刷新,重新获取数据");
        }

        // Posted to the same handler, so the SIGNIN_T or SIGNIN_F branch runs after the calling
        // branch has finished.
        faultFgHandler.sendMessage(resultMessage);
    }



    /**
     * Runs on the thread whose Looper it was created on, which is the one running onCreateView.
     * Success-branch list and view changes therefore happen there.
     */
    public class FaultFgHandler extends Handler {
        private MenuFaultFragment fragment;


        FaultFgHandler(MenuFaultFragment menuFaultFragment) {
            WeakReference<MenuFaultFragment> weakReference = new WeakReference<>(menuFaultFragment);
            fragment = weakReference.get();
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case BASICS_DATA:
                    faultdata(message.obj.toString(), BASICS_DATA);
                    fragment.closeXlistView();
                    break;
                case FAULTF_L_SIGNIN:
                    faultdata((String) message.obj, FAULTF_L_SIGNIN);
                    fragment.closeXlistView();
                    break;
                case FAULTF_SIGNIN_T:
                    // Worked example with pageSize 20: page 1 gives 20 rows, so the list scrolls
                    // to 0. Page 2 brings the size to 40, so selection is 40 - 20 = 20, the first
                    // new row. If page 2 brings only 5 rows, the size is 25 and selection is 5.
                    Log.d(TAG, "case FAULTF_SIGNIN_T faultdata.size():" + faultdata.size()
                            + " itemdataLogo:" + itemdataLogo
                            + " itemdataLogoLast:" + itemdataLogoLast
                            + " isConditionGet:" + isConditionGet);
                    if (faultdata.size() > 0) {
                        lv.setPullLoadEnable(true);
                        lv.setPullRefreshEnable(true);
                        // The adapter and listener are bound only once data exists, so paging
                        // gestures do nothing before the first rows arrive.
                        lv.setAdapter(adapter);
                        lv.setXListViewListener(fragment);
                        if (isConditionGet){
                            //刷新和条件查询更新后都定位到顶端
                            isConditionGet = false;
                            lv.setSelection(0);
                        }else if (faultdata.size() > 0 && faultdata.size() <= pageSize){
                            isConditionGet = false;
                            lv.setSelection(0);
                        }else {
                            //加载更多刷新后
                            lv.setSelection(faultdata.size() - pageSize);
                        }
                        fragment.closeXlistView();
                    } else {
                        Utils.makeToast(fragment.getActivity(), "未能查询到符合条件的数据");
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case FAULTF_R_SIGNIN:
                    faultdata((String) message.obj, FAULTF_R_SIGNIN);
                    // Turns off the swipe spinner even when the reply fails to parse.
                    fragment.swipe_container_new.setRefreshing(false);
                    fragment.closeXlistView();
                    break;
                case FAULTF_SIGNIN_F:
                    // A page that brought no rows was not shown, so the next load-more asks for it
                    // again.
                    if (curPage > 1) {
                        curPage--;
                    }
                    fragment.closeXlistView();
                    break;
                case QUERY_LOGO:
                    break;
                case 1000:
                    //请求超时
                    if (curPage > 1) {
                        curPage--;
                    }
                    fragment.swipe_container_new.setRefreshing(false);
                    Utils.makeToast(fragment.getActivity(), "请求超时");
                    fragment.closeXlistView();
                    break;
            }
        }
    }
}
