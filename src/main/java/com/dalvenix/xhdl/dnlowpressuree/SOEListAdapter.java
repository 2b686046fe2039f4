/*
 * Binds SOE records to rows of the fault_listviewitem layout and fills a title, a description and
 * a date for each row. Rows are recycled through a ViewHolder stored as the tag, so only newly
 * inflated rows look up their TextViews. getCount and getItem read the list given to the
 * constructor directly.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.model.SOE;

import java.util.List;

/**
 * SOE rows in the fault row layout: "<n>、<pole><type>", the message and the date. Holds the
 * given list by reference.
 */
public class SOEListAdapter extends BaseAdapter {
    private Context context;
    private List<SOE> objects;

    private static class ViewHolder {
        TextView soeTitle;
        TextView soeDesc;
        TextView soeDate;
    }

    public SOEListAdapter(Context context, List<SOE> soedata) {
        this.context = context;
        this.objects = soedata;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fault_listviewitem, parent, false);
            mHolder = new ViewHolder();
            mHolder.soeTitle = convertView.findViewById(R.id.faultTitle);
            mHolder.soeDesc = convertView.findViewById(R.id.faultDes);
            mHolder.soeDate = convertView.findViewById(R.id.faultDate);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        SOE obj = getItem(position);
        // The title is the id, the "、" separator, then pole and type joined with no space: id 3,
        // pole "P7" and type "Trip" give "3、P7Trip".
        mHolder.soeTitle.setText(obj.getSOEID() + "、" + obj.getPole() + obj.getSOEType());
        mHolder.soeDesc.setText(obj.getSOEDescribe());
        mHolder.soeDate.setText(obj.getSOEData());
        return convertView;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public SOE getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the list changes.
        return position;
    }
}
