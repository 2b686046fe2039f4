/*
 * Adapts a list of Monitor objects to a ListView. getView inflates monitor_item only when no
 * recycled row is passed in. It caches the label and value TextViews in a ViewHolder kept as the
 * row's tag, so later binds skip the findViewById lookups.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.model.Monitor;

import java.util.LinkedList;

/**
 * One label/value row per Monitor. Holds the list by reference, so changes show after
 * notifyDataSetChanged.
 */
public class MonitorAdapter extends BaseAdapter {
    private LinkedList<Monitor> mData;
    private Context mContext;

    private static class ViewHolder {
        TextView label;
        TextView value;
    }

    public MonitorAdapter(LinkedList<Monitor> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Monitor getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so after the list changes an id no longer names the same Monitor.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.monitor_item, parent, false);
            holder = new ViewHolder();
            holder.label = convertView.findViewById(R.id.monitor_label);
            holder.value = convertView.findViewById(R.id.monitor_value);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries a holder, because every row inflated above gets one
            // set as its tag before it is returned.
            holder = (ViewHolder) convertView.getTag();
        }
        Monitor monitor = getItem(position);
        holder.label.setText(monitor.getLabel());
        holder.value.setText(monitor.getValue());
        return convertView;
    }
}
