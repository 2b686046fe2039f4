/*
 * Shows a device's load readings as rows of update date and three phase currents, or a no-data
 * text when there are none. The host passes the list to setDeviceData once the view exists. That
 * method keeps the reference, swaps visibility between the RecyclerView and tvNoData, and tells
 * the inner adapter to redraw. The adapter reads the fragment's deviceLoadBeanList field on every
 * count and bind, so its rows follow whatever list was given last.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceLoadBean;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.util.ArrayList;

public class LoadDataDetailFragment extends Fragment {

    private static final String TAG = "LoadDataDetailFragment";

    private TextView tvNoData;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter and null until setDeviceData runs; getItemCount treats null as zero
     * rows, so the list can stay empty safely before data arrives.
     */
    private ArrayList<DeviceLoadBean> deviceLoadBeanList;

    private LoadDataAdapter loadDataAdapter;
    private Context mContext;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken in onCreate, where getActivity must be non-null; the application context outlives
        // the activity that hosts this fragment.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_load_data_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvNoData = view.findViewById(R.id.tv_no_data);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Item changes will not change the RecyclerView's own bounds, so it can skip measuring
        // itself again when rows are updated.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter starts on whatever deviceLoadBeanList holds at this point, possibly null,
        // which shows zero rows until data is set.
        loadDataAdapter = new LoadDataAdapter();
        recyclerView.setAdapter(loadDataAdapter);
    }

    /**
     * Must run after onViewCreated, because recyclerView and tvNoData are used without null
     * checks. A null or empty list hides the list and shows the no-data text. Any other list shows
     * the rows; for example, 3 readings give 3 rows.
     */
    public void setDeviceData(ArrayList<DeviceLoadBean> deviceLoadBeanList) {
        this.deviceLoadBeanList = deviceLoadBeanList;
        LogUtils.d(TAG, "setDeviceData deviceLoadBeanList = " + deviceLoadBeanList);
        if (deviceLoadBeanList == null || deviceLoadBeanList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);

            // The adapter exists once onViewCreated has run; the notify makes it count and bind
            // again against the new list.
            if (loadDataAdapter != null) {
                loadDataAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Raw adapter type, so each bind casts the holder back to LoadDataViewHolder.
     */
    private class LoadDataAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_load_data_detail, viewGroup, false);
            return new LoadDataViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            LoadDataViewHolder loadDataViewHolder = (LoadDataViewHolder) viewHolder;
            DeviceLoadBean deviceLoadBean = deviceLoadBeanList.get(position);
            // A null entry empties the row, so a recycled holder shows nothing of the row it last showed.
            if (deviceLoadBean == null) {
                loadDataViewHolder.tvLoadDate.setText("");
                loadDataViewHolder.tvLoadIa.setText("");
                loadDataViewHolder.tvLoadIb.setText("");
                loadDataViewHolder.tvLoadIc.setText("");
                return;
            }
            // Styling is applied again on every bind, so each reused row gets a white background
            // and 14sp black text.
            loadDataViewHolder.llItemRoot.setBackgroundColor(getResources().getColor(R.color.bg_white));
            loadDataViewHolder.llItemRoot.setBaselineAligned(false);
            loadDataViewHolder.tvLoadDate.setText(deviceLoadBean.getUpdateDate());
            // Each phase current goes through Utils.parseDouble and gets an "A" suffix; the
            // number's exact format comes from that helper.
            loadDataViewHolder.tvLoadIa.setText(String.format("%sA", Utils.parseDouble(deviceLoadBean.getIa())));
            loadDataViewHolder.tvLoadIb.setText(String.format("%sA", Utils.parseDouble(deviceLoadBean.getIb())));
            loadDataViewHolder.tvLoadIc.setText(String.format("%sA", Utils.parseDouble(deviceLoadBean.getIc())));
            loadDataViewHolder.tvLoadDate.setTextColor(getResources().getColor(R.color.text_black));
            loadDataViewHolder.tvLoadIa.setTextColor(getResources().getColor(R.color.text_black));
            loadDataViewHolder.tvLoadIb.setTextColor(getResources().getColor(R.color.text_black));
            loadDataViewHolder.tvLoadIc.setTextColor(getResources().getColor(R.color.text_black));
            loadDataViewHolder.tvLoadDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            loadDataViewHolder.tvLoadIa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            loadDataViewHolder.tvLoadIb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            loadDataViewHolder.tvLoadIc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows, so the adapter is valid before setDeviceData has been
            // called.
            return deviceLoadBeanList == null ? 0 : deviceLoadBeanList.size();
        }

        /**
         * Holds the row root and the four text views, looked up once per inflated row so binds do
         * not search again.
         */
        class LoadDataViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout llItemRoot;
            private TextView tvLoadDate;
            private TextView tvLoadIa;
            private TextView tvLoadIb;
            private TextView tvLoadIc;

            LoadDataViewHolder(View itemView) {
                super(itemView);
                llItemRoot = itemView.findViewById(R.id.ll_item_root);
                tvLoadDate = itemView.findViewById(R.id.tv_load_date);
                tvLoadIa = itemView.findViewById(R.id.tv_load_ia);
                tvLoadIb = itemView.findViewById(R.id.tv_load_ib);
                tvLoadIc = itemView.findViewById(R.id.tv_load_ic);
            }
        }
    }
}
