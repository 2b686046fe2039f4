/*
 * Shows a station → line → device hierarchy as an expandable list, or a no-data text when there is
 * nothing to show. Data arrives only through setDeviceData, which uses the two views found in
 * onViewCreated, so it must run after the view exists. Tapping a line opens a data screen for that
 * line's devices. The row's "more" icon opens a map screen and also remembers the line, and
 * onItemClick later uses that remembered line to open one of two current screens.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.View.CustomWin;
import com.dalvenix.xhdl.dnlowpressuree.insurance.activity.DeviceDataActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.activity.DeviceLineCurrentActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.activity.DeviceLinePilotCurrentMapActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.activity.DeviceLineShortCurrentActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.adapter.ParentAdapter;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceBean;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理
 */
public class DeviceDisplayFragment extends Fragment implements ExpandableListView.OnGroupExpandListener
        , ExpandableListView.OnChildClickListener, ParentAdapter.OnChildMoreClickListener, CustomWin.OnItemClickListener {

    private static final String TAG = "DeviceDisplayFragment";
    private ExpandableListView listView;
    private ArrayList<DeviceBean> deviceBeanList; // 接口获取数据
    private TextView textView;
    private Context mContext;

    private CustomWin popupWindow;
    private ArrayList<String> list;
    private DeviceBean.SubLinesBean clickSubLinesBean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Application context, used only to build the Intent in onChildClick.
        mContext = getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmet_device_display, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textView = view.findViewById(R.id.tv_no_data);
        listView = view.findViewById(R.id.expend_listView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The list is stored even when null or empty, so later callbacks see the latest data. In that
     * case only the visibility changes and any earlier adapter stays attached.
     */
    public void setDeviceData(ArrayList<DeviceBean> DeviceBeans) {
        this.deviceBeanList = DeviceBeans;
        if (DeviceBeans == null || DeviceBeans.size() == 0) {
            textView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }

        textView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // Each call builds a new ParentAdapter over the stored list and re-registers this fragment
        // as the listener.
        initListView();

        // The option order must match the switch in onItemClick: index 0 is 异频电流 and index 1 is
        // 短路电流.
        initPopData();
    }

    private void initListView() {
        if (listView == null)
            return;

        listView.setOnGroupExpandListener(this);
        ParentAdapter pAdapter = new ParentAdapter(getActivity(), deviceBeanList);
        listView.setAdapter(pAdapter);
        listView.setOnChildClickListener(this);
        pAdapter.setOnChildMoreClickListener(this);
    }

    @Override
    public void onGroupExpand(int i) {
        // Keeps at most one group open. For example, with 4 groups, expanding group 2 collapses
        // groups 0, 1 and 3.
        for (int k = 0; k < deviceBeanList.size(); k++) {
            if (k != i) {
                listView.collapseGroup(k);
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(mContext, DeviceDataActivity.class);
        LogUtils.d(TAG, "onChildClick1 = " + groupPosition + " : " + childPosition);

        List<DeviceBean.SubLinesBean.SubDevicesBean> subDevices = null;
        if (deviceBeanList != null) {
            // Group and child positions index straight into deviceBeanList and its subLines, so
            // the adapter must present them in the same order. The cast below needs getSubDevices
            // to return an ArrayList of Parcelable elements at runtime.
            subDevices = deviceBeanList.get(groupPosition).getSubLines().get(childPosition).getSubDevices();

            intent.putExtra("click_station_name", deviceBeanList.get(groupPosition).getStationName());
            intent.putExtra("click_line_name", deviceBeanList.get(groupPosition).getSubLines().get(childPosition).getLineName());
            //额外数据传输
            intent.putParcelableArrayListExtra("click_line_item", (ArrayList<? extends Parcelable>) subDevices);
        }
        // When deviceBeanList is null, the activity still starts, but without any extras.
        startActivity(intent);
        // Returning false leaves the click unconsumed by this listener.
        return false;
    }

    @Override
    public void onChildMoreClick(ImageView v, int groupPosition, int childPosition) {
        // Stored so a later popup choice in onItemClick knows which line to open.
        clickSubLinesBean = deviceBeanList.get(groupPosition).getSubLines().get(childPosition);
        //点击更多，显示地图
        Intent intent = new Intent(getActivity(), DeviceLinePilotCurrentMapActivity.class);
        intent.putParcelableArrayListExtra("enter_activity_device_line_bean", (ArrayList<? extends Parcelable>) clickSubLinesBean.getSubDevices());
        startActivity(intent);
    }

    private void initPopData() {
        list = new ArrayList<>();
        list.add("异频电流");
        list.add("短路电流");
    }

    @Override
    public void onItemClick(int position) {
        LogUtils.d(TAG, "onItemClick = " + position);
        Intent intent = null;
        // Nothing happens until a "more" click has set clickSubLinesBean. Positions other than 0
        // and 1 are ignored.
        if (clickSubLinesBean == null) return;
        switch (position) {
            case 0://异频
                intent = new Intent(getActivity(), DeviceLineCurrentActivity.class);
                intent.putParcelableArrayListExtra("enter_activity_device_line_bean", (ArrayList<? extends Parcelable>) clickSubLinesBean.getSubDevices());
                startActivity(intent);
                break;
            case 1://短路电流
                intent = new Intent(getActivity(), DeviceLineShortCurrentActivity.class);
                intent.putParcelableArrayListExtra("enter_activity_device_line_bean", (ArrayList<? extends Parcelable>) clickSubLinesBean.getSubDevices());
                startActivity(intent);
                break;
        }
    }
}
