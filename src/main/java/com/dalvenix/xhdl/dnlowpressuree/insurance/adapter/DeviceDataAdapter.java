/*
 * Shows one card per sub-device of a line in a RecyclerView, each headed by station-line-pole
 * text. When a device has an update date, its card shows a nested vertical list built by
 * ItemListAdapter, with rows for load time and the phase A, B and C currents, plus a bar of action
 * buttons; otherwise the card shows only a prompt view. Each button carries a fixed action code
 * from 0 to 6 and the device code through TextClickListener, which passes them to the one
 * OnTextViewClickListener set through setOnTextViewClickListener. The titleText list is filled
 * once in the constructor and shared by every nested adapter, where it sets both the row labels
 * and the row count.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceBean;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;

import java.util.ArrayList;

/**
 * Title: XHYLowPressure
 * <p>
 * Description: 设备清单界面Item
 * </p>
 */

public class DeviceDataAdapter extends RecyclerView.Adapter {

    private static final String TAG = "DeviceDataAdapter";

    private Context mContext;
    /**
     * Held by reference and read at bind time, so callers that change the list must notify the
     * adapter themselves.
     */
    private ArrayList<DeviceBean.SubLinesBean.SubDevicesBean> subDevices;
    /**
     * Row labels for the nested list, and their order sets the row order. ItemListAdapter switches
     * on these exact strings, so a label changed here without its case label leaves that row's
     * value cell unfilled and only logs.
     */
    private ArrayList<String> titleText = new ArrayList<>();

    /**
     * Prefix parts of every card heading; the same pair is used for all devices in this adapter.
     */
    private String stationName, lineName;
    /**
     * May stay null, in which case TextClickListener ignores taps.
     */
    private OnTextViewClickListener listener;

    public DeviceDataAdapter(Context context, ArrayList<DeviceBean.SubLinesBean.SubDevicesBean> subDevices,
                             String stationName, String lineName) {
        this.mContext = context;
        this.subDevices = subDevices;
        this.stationName = stationName;
        this.lineName = lineName;
        // Must run before the first bind, since the nested adapters read titleText for both their
        // count and their labels.
        initTitleText();
    }

    private void initTitleText() {
        titleText.add("负荷时间");
        titleText.add("A相电流");
        titleText.add("B相电流");
        titleText.add("C相电流");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_device_data_adapter, parent, false);
        return new ItemDeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean = subDevices.get(position);
        // A null entry is skipped without touching the holder's views.
        if (subDevicesBean == null) {
            return;
        }
        ItemDeviceViewHolder itemDeviceViewHolder = (ItemDeviceViewHolder) holder;
        // Example: station "S1", line "L2" and pole "07" give the heading "S1-L2-07".
        itemDeviceViewHolder.tvStationName.setText(String.format("%s-%s-%s",
                stationName, lineName, subDevicesBean.getPole()));
        // An empty or null update date means there are no readings, so the list, the button bar
        // and the position icon are hidden and the prompt is shown. Both branches set all four
        // visibilities because holders are recycled between devices.
        if (TextUtils.isEmpty(subDevicesBean.getUpdateDate())) {
            itemDeviceViewHolder.itemRecyclerView.setVisibility(View.GONE);
            itemDeviceViewHolder.linearLayout.setVisibility(View.GONE);
            itemDeviceViewHolder.tvPrompt.setVisibility(View.VISIBLE);
            itemDeviceViewHolder.ivPosition.setVisibility(View.GONE);
        } else {
            itemDeviceViewHolder.itemRecyclerView.setVisibility(View.VISIBLE);
            itemDeviceViewHolder.linearLayout.setVisibility(View.VISIBLE);
            itemDeviceViewHolder.tvPrompt.setVisibility(View.GONE);
            // The position icon appears only when both coordinates are non-zero. A device with
            // latitude 0 and a non-zero longitude still gets no icon.
            if (subDevicesBean.getLatitude() != 0 && subDevicesBean.getLongitude() != 0) {
                itemDeviceViewHolder.ivPosition.setVisibility(View.VISIBLE);
            } else {
                itemDeviceViewHolder.ivPosition.setVisibility(View.GONE);
            }
            // A new layout manager and a new ItemListAdapter are made on every bind, so the nested
            // list always shows the device now bound.
            itemDeviceViewHolder.itemRecyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            itemDeviceViewHolder.itemRecyclerView.setLayoutManager(linearLayoutManager);
            itemDeviceViewHolder.itemRecyclerView.setAdapter(new ItemListAdapter(subDevicesBean));
            // Action codes form the contract with OnTextViewClickListener: 0 load details, 1 load
            // call, 2 set value, 3 circuit current, 4 frequency current, 5 haul device, 6
            // position. Listeners are replaced on every bind so a recycled card reports the device
            // it now shows.
            itemDeviceViewHolder.tvLoadDetails.setOnClickListener(new TextClickListener(0, subDevicesBean.getDeviceCode()));
            itemDeviceViewHolder.tvLoadCall.setOnClickListener(new TextClickListener(1, subDevicesBean.getDeviceCode()));
            itemDeviceViewHolder.tvSetValue.setOnClickListener(new TextClickListener(2, subDevicesBean.getDeviceCode()));
            itemDeviceViewHolder.tvCircuitCurrent.setOnClickListener(new TextClickListener(3, subDevicesBean.getDeviceCode()));
            itemDeviceViewHolder.tvFQCurrent.setOnClickListener(new TextClickListener(4, subDevicesBean.getDeviceCode()));
            itemDeviceViewHolder.tvHaulDevice.setOnClickListener(new TextClickListener(5, subDevicesBean.getDeviceCode()));
            itemDeviceViewHolder.ivPosition.setOnClickListener(new TextClickListener(6, subDevicesBean.getDeviceCode()));
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero cards.
        return subDevices != null ? subDevices.size() : 0;
    }

    /**
     * Looks up every card view once per inflated card, so binds only set values.
     */
    private class ItemDeviceViewHolder extends RecyclerView.ViewHolder {

        private TextView tvStationName, tvLoadDetails, tvLoadCall, tvSetValue, tvCircuitCurrent, tvFQCurrent, tvHaulDevice,tvPrompt;
        private ImageView ivPosition;
        private RecyclerView itemRecyclerView;
        private LinearLayout linearLayout;

        ItemDeviceViewHolder(View itemView) {
            super(itemView);
            tvStationName = itemView.findViewById(R.id.tv_station_name);
            itemRecyclerView = itemView.findViewById(R.id.item_recyclerView);
            linearLayout = itemView.findViewById(R.id.bottom_layout);
            tvLoadDetails = itemView.findViewById(R.id.tv_load_details);
            tvLoadCall = itemView.findViewById(R.id.tv_load_call);
            tvSetValue = itemView.findViewById(R.id.tv_setting_value);
            tvCircuitCurrent = itemView.findViewById(R.id.tv_circuit_current);
            tvFQCurrent = itemView.findViewById(R.id.tv_frequency_current);
            tvHaulDevice = itemView.findViewById(R.id.tv_haul_device);
            tvPrompt = itemView.findViewById(R.id.tv_prompt);
            ivPosition = itemView.findViewById(R.id.iv_position);
        }
    }

    /**
     * 子item条目内部布局
     */
    private class ItemListAdapter extends RecyclerView.Adapter {

        /**
         * Supplies the readings for all rows of this nested list; fixed for the life of the
         * instance.
         */
        private DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean;

        ItemListAdapter(DeviceBean.SubLinesBean.SubDevicesBean subDevicesBean) {
            this.subDevicesBean = subDevicesBean;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_device_data_item_adapter, parent, false);
            return new DataItemHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DataItemHolder dataItemHolder = (DataItemHolder) holder;
            dataItemHolder.linearLayout.setBaselineAligned(false);
            // Only row 0, the load time, is given room for two lines; other rows keep whatever
            // line setting their holder already had.
            if (position == 0) {
                dataItemHolder.tvLeft.setLines(2);
                dataItemHolder.tvRight.setLines(2);
            }
            dataItemHolder.tvLeft.setText(titleText.get(position));
            // Values are picked by label text, not by position. Currents get an "A" suffix, so an
            // Ia of "12.5" shows as "12.5A".
            switch (titleText.get(position)) {
                case "负荷时间":
                    dataItemHolder.tvRight.setText(subDevicesBean.getUpdateDate());
                    break;
                case "A相电流":
                    dataItemHolder.tvRight.setText(String.format("%sA", subDevicesBean.getIa()));
                    break;
                case "B相电流":
                    dataItemHolder.tvRight.setText(String.format("%sA", subDevicesBean.getIb()));
                    break;
                case "C相电流":
                    dataItemHolder.tvRight.setText(String.format("%sA", subDevicesBean.getIc()));
                    break;
                default:
                    LogUtils.d(TAG, "no this data");
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Four rows, as long as initTitleText has run once.
            return titleText == null ? 0 : titleText.size();
        }

        class DataItemHolder extends RecyclerView.ViewHolder {

            private TextView tvLeft, tvRight;
            private LinearLayout linearLayout;

            DataItemHolder(View itemView) {
                super(itemView);
                linearLayout = itemView.findViewById(R.id.linear_layout);
                tvLeft = itemView.findViewById(R.id.tv_left);
                tvRight = itemView.findViewById(R.id.tv_right);
            }
        }
    }

    /**
     * 接口定义
     */
    public interface OnTextViewClickListener {
        /**
         * position is the action code set in onBindViewHolder (0 to 6), not an adapter position.
         */
        void onTextViewClick(int position, String deviceCode);
    }

    /**
     * 接口构造
     */
    public void setOnTextViewClickListener(OnTextViewClickListener listener) {
        // Replaces any earlier listener; one listener serves all cards.
        this.listener = listener;
    }

    /**
     * 内部点击监听类
     */
    private class TextClickListener implements View.OnClickListener {

        /**
         * Holds the fixed action code captured at bind time, despite its name.
         */
        private int position;
        private String deviceCode;

        TextClickListener(int position, String deviceCode) {
            this.position = position;
            this.deviceCode = deviceCode;
        }

        @Override
        public void onClick(View v) {
            // The adapter's listener is read at click time, so a listener set after binding still
            // receives taps.
            if (listener != null) {
                listener.onTextViewClick(position, deviceCode);
            }
        }
    }
}
