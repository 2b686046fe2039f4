/*
 * Builds the contents of an AMap marker info window for one pole. The window is a vertical list of
 * the pole name, a navigation entry and whichever phase currents the device reports, plus a
 * balance row when at least one current is present. getInfoWindow returns null so the map draws
 * its default frame around getInfoContents. Rows are shown through PopWindowAdapter, and the index
 * of a tapped row goes to the listener set by setOnPopItemClickListener.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceBean;

import java.util.ArrayList;

public class PilotWindowAdapter implements AMap.InfoWindowAdapter {

    /**
     * Inflated on the first request and reused afterwards; its RecyclerView gets a new adapter
     * each time.
     */
    private View contentView;
    private Context mContext;
    private String poleName;
    private DeviceBean.SubLinesBean.SubDevicesBean devicesBean;

    private OnItemClickListener mItemClickListener;

    public PilotWindowAdapter(Context context, String poleName, DeviceBean.SubLinesBean.SubDevicesBean devicesBean) {
        mContext = context;
        this.poleName = poleName;
        this.devicesBean = devicesBean;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the map use its default window frame and ask getInfoContents for
        // the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        if (contentView == null) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_map_layout, null);
        }
        handleListView(mContext, contentView, initPopListData());
        return contentView;
    }

    /**
     * Rows 0 and 1 are always the pole name and the navigation entry, so listeners can rely on
     * those indices; later indices shift with which currents are empty. Example: Ia "5", Ib empty
     * and Ic "6" put the A row at 2, the C row at 3 and the balance row at 4.
     */
    private ArrayList<String> initPopListData() {
        ArrayList<String> dataString = new ArrayList<>();
        dataString.add(poleName);
        dataString.add("位置导航");
        if (!TextUtils.isEmpty(devicesBean.getIa())) {
            dataString.add("A相：" + devicesBean.getIa());
        }
        if (!TextUtils.isEmpty(devicesBean.getIb())) {
            dataString.add("B相：" + devicesBean.getIb());
        }
        if (!TextUtils.isEmpty(devicesBean.getIc())) {
            dataString.add("C相：" + devicesBean.getIc());
        }
        // The balance row appears when any current is non-empty, so with all three empty the list
        // has only two rows.
        if (!TextUtils.isEmpty(devicesBean.getIa()) ||
                !TextUtils.isEmpty(devicesBean.getIb()) ||
                !TextUtils.isEmpty(devicesBean.getIc())) {
            dataString.add("是否平衡：" + (devicesBean.getBalance() ? "是" : "否"));
        }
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
        // Passes PopWindowAdapter taps to this class's listener, which is read at click time.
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
        void onItemClick(int position);
    }

    /**
     * Replaces any earlier listener; null stops forwarding.
     */
    public void setOnPopItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }
}
