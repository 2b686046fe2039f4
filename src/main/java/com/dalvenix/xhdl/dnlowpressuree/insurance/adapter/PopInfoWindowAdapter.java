/*
 * Builds the contents of an AMap marker info window for a device: a fixed menu shown through
 * PopWindowAdapter, topped by the device name. getInfoWindow returns null so the default frame
 * wraps getInfoContents. The content view is inflated once, and each request gives it a fresh list
 * and adapter. The index of a tapped row reaches the listener given to setOnPopItemClickListener.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.dalvenix.xhdl.dnlowpressuree.R;

import java.util.ArrayList;

public class PopInfoWindowAdapter implements AMap.InfoWindowAdapter {

    private static final String TAG = "PopInfoWindowAdapter";

    /**
     * Inflated on the first call and reused afterwards.
     */
    private View contentView;
    private Context mContext;
    /**
     * Shown as row 0 of the menu.
     */
    private String deviceName;

    private OnItemClickListener mItemClickListener;

    public PopInfoWindowAdapter(Context context, String deviceName) {
        mContext = context;
        this.deviceName = deviceName;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        if (contentView == null) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_map_layout, null);
        }
        // Each call builds a new list and adapter, so no row data carries over from an earlier
        // marker.
        handleListView(mContext, contentView, initPopListData());
        return contentView;
    }

    /**
     * The row order is the click contract: 0 device name, 1 load details, 2 load call, 3 set value,
     * 4 short-circuit current, 5 other-frequency current, 6 haul device, 7 navigation. Each action
     * sits one index higher than its code in DeviceDataAdapter.
     */
    private ArrayList<String> initPopListData() {
        ArrayList<String> dataString = new ArrayList<>();
        dataString.add(deviceName);
        dataString.add("负荷详情");
        dataString.add("负荷召测");
        dataString.add("定值整定");
        dataString.add("短路电流");
        dataString.add("异频电流");
        dataString.add("设备挂牌");
        dataString.add("位置导航");
        return dataString;
    }

    private void handleListView(Context context, View contentView, ArrayList<String> info) {
        RecyclerView mRecyclerView = contentView.findViewById(R.id.pop_recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        PopWindowAdapter adapter = new PopWindowAdapter(context);
        adapter.setData(info);
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The raw row index is passed on, including row 0 (the name), so receivers must handle or
        // ignore it.
        adapter.setOnPopItemClickListener(new PopWindowAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position);
                }
            }
        });
    }

    public interface OnItemClickListener {
        /**
         * position is the menu row index in the order set by initPopListData.
         */
        void onItemClick(int position);
    }

    public void setOnPopItemClickListener(OnItemClickListener listener) {
        // Replaces any earlier listener; null stops forwarding.
        mItemClickListener = listener;
    }
}
