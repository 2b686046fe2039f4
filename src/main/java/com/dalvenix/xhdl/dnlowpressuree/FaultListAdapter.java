/*
 * Feeds a list of Fault records to a ListView, one fault_listviewitem row per record, and reuses
 * row views through a ViewHolder kept in each view's tag.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.model.Fault;

import java.util.ArrayList;
import java.util.List;

public class FaultListAdapter<F> extends BaseAdapter {
    private Context context = null;

    /**
     * Holds the caller's list itself rather than a copy. It must be non-null, because getCount and
     * getItem read it directly.
     */
    private List<Fault> objects = null;



    /**
     * Caches a row's TextViews so that recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {

        TextView faultTitle;

        TextView faultDesc;

        TextView  faultType;

        TextView faultDate;



    }
    public FaultListAdapter(Context context, ArrayList<Fault> faultdata) {

        this.objects = faultdata;

        this.context = context;

    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;

        View view;

        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // holder attached. Otherwise the holder stored in the tag is reused.
        if (null == convertView) {

            mHolder = new ViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.fault_listviewitem, null);

            mHolder.faultTitle = view.findViewById(R.id.faultTitle);

            mHolder.faultDesc = view.findViewById(R.id.faultDes);

            mHolder.faultDate = view.findViewById(R.id.faultDate);

            view.setTag(mHolder);

        } else {

            view = convertView;

            mHolder = (ViewHolder) view.getTag();

        }

        Fault obj = getItem(position);

        // The title is the id, then 、, then line name and fault type run together; for example, id
        // 3, line L1 and type T give 3、L1T.
        mHolder.faultTitle.setText(obj.getFaultID()+"、"+obj.getLineName()+obj.getFaultType());

        mHolder.faultDesc.setText(obj.getFaultDescribe());

        mHolder.faultDate.setText(obj.getFaultData());
        // Applied on every bind, so recycled rows also get the same nearly opaque white
        // background.
        view.setBackgroundColor(Color.argb(250, 255, 255, 255));

        return view;

    }



    @Override

    public int getCount() {

        return this.objects.size();

    }



    @Override

    public Fault getItem(int position) {

        return this.objects.get(position);

    }



    @Override

    public long getItemId(int position) {

        // The position doubles as the id, so ids do not follow a record when the list changes.
        return  position;

    }

}
