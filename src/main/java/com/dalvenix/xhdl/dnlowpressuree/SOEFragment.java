/*
 * Shows the SOE records held in the static MainActivity.soedata as a pull-to-refresh list with a
 * count line above it. The adapter is built once in onCreate from whatever list exists then.
 * onCreateView attaches that adapter and wires the swipe gesture to soeMsgRequest. soeMsgRequest
 * rebuilds the query from MainActivity's static filter fields and hands it to a WorkNetDataThread
 * running on a new thread.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import android.app.ListFragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.network.PublicData;
import com.dalvenix.xhdl.dnlowpressuree.util.WorkNetDataThread;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists SOE records from MainActivity.soedata. Pull-to-refresh sends the SOE query again; its
 * reply makes MainActivity show a new SOEFragment.
 */
public class SOEFragment extends ListFragment {
    private SOEListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When soedata is still null no adapter is made, and setListAdapter later receives null,
        // so the list shows no rows.
        if (MainActivity.soedata != null) {
            adapter = new SOEListAdapter(getActivity(), MainActivity.soedata);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.myself_simple_list_item, null);
        TextView caseSize = rootView.findViewById(R.id.dataSize);
        SwipeRefreshLayout mSwipeLayout = rootView.findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // The count falls back to 0 when soedata is null, so the header line still renders.
        caseSize.setText("共" + (MainActivity.soedata != null ? MainActivity.soedata.size() : 0) + "条SOE记录");
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                soeMsgRequest();
            }
        });
        setListAdapter(adapter);
        return rootView;
    }

    /**
     * 请求SOE信息数据，与MainActivity的SOE查询相同
     */
    private void soeMsgRequest() {
        MainActivity activity = (MainActivity) getActivity();
        JSONObject requestObj = PublicData.reqDataJSONObj();
        try {
            // timeStamp is the current time in epoch milliseconds; every filter after it is read
            // from MainActivity statics at the moment of the pull.
            requestObj.put("timeStamp", new Date().getTime());
            requestObj.put("projectIDArray", MainActivity.projectIDArray);
            requestObj.put("stationIDArray", MainActivity.stationIDArray);
            requestObj.put("AORIDArray", MainActivity.aorIDArray);
            requestObj.put("lineIDArray", MainActivity.lineIDArray);
            requestObj.put("transIDArray", MainActivity.transID);
            requestObj.put("SOETypeID", MainActivity.typeID);
            requestObj.put("startTime", activity.getStringToDate(MainActivity.startDate));
            requestObj.put("endTime", activity.getStringToDate(MainActivity.endDate));
        } catch (JSONException e) {
            // A JSONException only prints its trace; the request is still sent with whatever
            // fields were put before it.
            e.printStackTrace();
        }
        // The endpoint path, the body and MainActivity.UPDATE_SOE go to the worker, so the network
        // call runs off the main thread.
        new Thread(new WorkNetDataThread("display/api/getSOEInfo", requestObj, MainActivity.UPDATE_SOE)).start();
    }
}
