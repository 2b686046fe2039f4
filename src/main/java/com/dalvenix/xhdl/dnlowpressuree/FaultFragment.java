/*
 * Lists the fault records held in MainActivity.faultdata under a count header, and lets a
 * pull-down gesture send a new fault query. The adapter is built once in onCreate from the shared
 * list. onCreateView binds it and shows the size. The refresh handler builds a request from
 * MainActivity's filter fields and hands it to WorkNetDataThread on a new thread.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import android.app.ListFragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.model.Fault;
import com.dalvenix.xhdl.dnlowpressuree.network.PublicData;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.WorkNetDataThread;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FaultFragment extends ListFragment {
    private FaultListAdapter<Fault> adapter;
    private SwipeRefreshLayout mSwipeLayout;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // With no data yet the adapter stays null, and setListAdapter(null) later leaves the list
        // empty.
        if(MainActivity.faultdata != null){
            adapter = new FaultListAdapter<Fault>(getActivity(), MainActivity.faultdata);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        View rootView= inflater.inflate(R.layout.myself_simple_list_item,null);
        TextView caseSize = rootView.findViewById(R.id.dataSize);
        mSwipeLayout = rootView.findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
       // The count reflects the list size when the view is created; the refresh handler does not
       // update it.
       caseSize.setText("共"+(MainActivity.faultdata != null ? MainActivity.faultdata.size() : 0)+"条故障记录");
        setListAdapter(adapter);
        return rootView;
    }

    @Override
    public void onPause(){
        super.onPause();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.v("下拉刷新", "下拉刷新");
                faultMsgRequest();
                // Runs right after the request thread starts, without waiting for a reply, so it
                // rebinds the same adapter object.
                setListAdapter(adapter);

            }
        });
    }
    /**
     * 请求故障信息数据
     * */
    private void faultMsgRequest(){
        JSONObject requestObj = PublicData.reqDataJSONObj();
        long currentTimeMillis = new Date().getTime();
        try {
            // Time values are milliseconds since the epoch.
            requestObj.put("timeStamp",currentTimeMillis);
            requestObj.put("typeIDArray",MainActivity.devTypeIDArray);
            requestObj.put("projectIDArray",MainActivity.projectIDArray);
            requestObj.put("stationIDArray",MainActivity.stationIDArray);
            requestObj.put("AORIDArray",MainActivity.aorIDArray);
            requestObj.put("lineIDArray",MainActivity.lineIDArray);
            requestObj.put("transIDArray",MainActivity.transID);
            requestObj.put("faultTypeID",MainActivity.typeID);
            // startDate and endDate are expected as yyyy/MM/dd HH:mm:ss. An unparsable value
            // becomes the current time; see getStringToDate.
            requestObj.put("startTime",getStringToDate(MainActivity.startDate));
            requestObj.put("endTime",getStringToDate(MainActivity.endDate));
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The network call runs off the UI thread; MainActivity.UPDATE_FAULT tags the reply.
        new Thread(new WorkNetDataThread("display/api/getFaultInfo",requestObj,MainActivity.UPDATE_FAULT)).start();
    }
    /**
     * Parses in the default time zone and returns epoch milliseconds. On a parse failure the stack
     * trace is printed and the time captured on entry is returned.
     */
    public long getStringToDate(String dateString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        try{
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }
}
