/*
 * Turns a list of ResultData into RecyclerView rows. onCreateViewHolder inflates one row layout
 * and caches its views in a DeviceLineViewHolder, onBindViewHolder fills those views from the list
 * entry at the position, and getItemCount sets how many rows exist. A listener registered through
 * setOnItemClickListener receives the tapped row's latitude and longitude strings. The list
 * reference is kept as passed, so changes made to it later are seen on the next bind or count.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.ResultData;
import com.dalvenix.xhdl.dnlowpressuree.util.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds one ResultData per row. When callPosition is POSITION_SHORT_CALL the balance column is
 * hidden and rows get no click handler; any other value shows both.
 */
public class ResultsAdapter extends RecyclerView.Adapter {

    private List<ResultData> dataList;
    private Context mContext;
    private OnItemClickListener listener;
    private int callPosition;

    public ResultsAdapter(Context context, ArrayList<ResultData> list, int position) {
        this.dataList = list;
        this.mContext = context;
        this.callPosition = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the row's top-level layout_width and layout_height are
        // not turned into layout params for the RecyclerView.
        View view = View.inflate(mContext, R.layout.item_dev_result, null);
        return new DeviceLineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemCount reports 0 for a null or empty list, so this early return only guards a bind
        // that arrives anyway.
        if (dataList == null || dataList.size() == 0)
            return;
        DeviceLineViewHolder deviceLineViewHolder = (DeviceLineViewHolder) holder;
        // Declared final so the click listener created below captures this row's data; each bind
        // installs a new listener, so a recycled holder reports the row it now shows.
        final ResultData resultData = dataList.get(position);

        deviceLineViewHolder.tvPole.setText(resultData.getDevPole());
        deviceLineViewHolder.tvAValue.setText(resultData.getDataA());
        deviceLineViewHolder.tvBValue.setText(resultData.getDataB());
        deviceLineViewHolder.tvCValue.setText(resultData.getDataC());

        // callPosition is fixed for the adapter's life, so every recycled holder takes the
        // same branch and no click handler carries over between modes.
        if (callPosition == Common.POSITION_SHORT_CALL) {
            deviceLineViewHolder.tvBalance.setVisibility(View.GONE);
        } else {
            deviceLineViewHolder.tvBalance.setVisibility(View.VISIBLE);
            // getBalance returns a Boolean that is unboxed here, so a row whose balance was set to
            // null throws a NullPointerException during binding.
            deviceLineViewHolder.tvBalance.setText(resultData.getBalance() ? "是" : "否");
            deviceLineViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so a listener set after binding still
                    // receives clicks, and taps before any listener is set do nothing.
                    if (listener != null)
                        listener.onItemClick(resultData.getLatitude(), resultData.getLongitude());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Looks up the row's views once per inflated layout so that rebinding a recycled row does no
     * findViewById calls.
     */
    private class DeviceLineViewHolder extends RecyclerView.ViewHolder {
        private TextView tvPole;
        private TextView tvAValue;
        private TextView tvBValue;
        private TextView tvCValue;
        private TextView tvBalance;
        private LinearLayout linearLayout;

        DeviceLineViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.root_layout);
            tvPole = itemView.findViewById(R.id.dev_pole);
            tvAValue = itemView.findViewById(R.id.dev_value_a);
            tvBValue = itemView.findViewById(R.id.dev_value_b);
            tvCValue = itemView.findViewById(R.id.dev_value_c);
            tvBalance = itemView.findViewById(R.id.is_balance);
        }
    }

    /**
     * Replacing the listener also affects rows already bound, because their click handlers read
     * this field when tapped.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        /**
         * Both values are passed exactly as stored in ResultData and are null when they were never
         * set.
         */
        void onItemClick(String latitude, String longitude);
    }
}
