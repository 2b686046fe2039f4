/*
 * Backs a two-level ExpandableListView. Each group is a DeviceBean shown by its station name, and
 * its children are that station's sub-lines shown by line name. Row views are inflated once and
 * then recycled through a GroupHolder or ChildHolder kept in the view tag. Each child row has a
 * "more" image whose taps go, with the group and child positions, to the one
 * OnChildMoreClickListener set on the adapter; if none is set the tap does nothing.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceBean;

import java.util.ArrayList;

/**
 * Title: ExpandableListView的复杂布局
 * <p>
 * Description: 二级菜单的数据填充类
 * </p>
 */

public class ParentAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "ParentAdapter";

    private Context mContext;
    /**
     * Held by reference, so callers that change it must call notifyDataSetChanged themselves.
     */
    private ArrayList<DeviceBean> deviceBeanList;
    /**
     * Optional, and read at click time rather than at bind time.
     */
    private OnChildMoreClickListener mListener;

    public ParentAdapter(Context context, ArrayList<DeviceBean> deviceBeanList) {
        this.mContext = context;
        this.deviceBeanList = deviceBeanList;
    }

    @Override
    public int getGroupCount() {
        return deviceBeanList == null ? 0 : deviceBeanList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A station whose sub-line list is null counts as having no children, so the list never
        // asks getChild for it.
        return deviceBeanList.get(groupPosition).getSubLines() == null ?
                0 : deviceBeanList.get(groupPosition).getSubLines().size();
    }

    @Override
    public DeviceBean getGroup(int groupPosition) {
        return deviceBeanList.get(groupPosition);
    }

    @Override
    public DeviceBean.SubLinesBean getChild(int groupPosition, int childPosition) {
        // Expects indices within getChildrenCount for the same group.
        return deviceBeanList.get(groupPosition).getSubLines().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and change when the lists change, which is why hasStableIds
        // reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_display_parent, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.update(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_display_child, null);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        holder.update(getChild(groupPosition, childPosition));
        // A new listener is set on every bind so a recycled row reports the group and child it now
        // shows; the final parameters capture those positions.
        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onChildMoreClick((ImageView) v, groupPosition, childPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the ExpandableListView deliver child click events.
        return true;
    }

    /**
     * 定义接口
     */
    public interface OnChildMoreClickListener {
        /**
         * v is the tapped icon itself, and the positions identify which station and sub-line it
         * belongs to.
         */
        void onChildMoreClick(ImageView v, int groupPosition, int childPosition);
    }

    /**
     * 为二级菜单提供自定义的点击接口
     */
    public void setOnChildMoreClickListener(OnChildMoreClickListener listener) {
        mListener = listener;
    }

    /**
     * 用于定义二级菜单的子类ChildHolder类
     */
    class ChildHolder {

        private TextView childChildTV;
        private ImageView ivMore;

        ChildHolder(View convertView) {
            childChildTV = convertView.findViewById(R.id.tv_item_child);
            ivMore = convertView.findViewById(R.id.ivMore);
        }

        /**
         * Sets only the text; getChildView sets the click listener.
         */
        void update(DeviceBean.SubLinesBean bean) {
            childChildTV.setText(bean.getLineName());
        }
    }

    /**
     * 用于定义二级菜单的子类GroupHolder类
     */
    class GroupHolder {

        private TextView parentGroupTV;

        GroupHolder(View convertView) {
            parentGroupTV = convertView.findViewById(R.id.tv_item_parent);
        }

        void update(DeviceBean bean) {
            // A group row shows only the station name.
            parentGroupTV.setText(bean.getStationName());
        }
    }
}
