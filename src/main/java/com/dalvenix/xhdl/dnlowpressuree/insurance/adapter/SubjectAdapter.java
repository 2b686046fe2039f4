/*
 * Lists the answer options of feedback questions, one row per SubjectItem. Each option's checked
 * state lives in a map keyed by item ID, which callers read or change through getSubjectItemMap.
 * getView fills a new or recycled row from the item and that map. It shows the question text only
 * where the item carries one, and either a CheckBox or a RadioButton depending on isMultiChoice.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.SubjectItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 反馈题目列表：每行一个选项，多选题用CheckBox，单选题用RadioButton。
 * The checked state of every item is kept in subjectItemMap (itemId to checked), starting false.
 */
public class SubjectAdapter extends BaseAdapter {
    private List<SubjectItem> list;
    private LayoutInflater inflater;
    /**
     * Keyed by item ID, so two items with the same ID share one checked state.
     */
    private Map<String, Boolean> subjectItemMap = new HashMap<String, Boolean>();

    public SubjectAdapter(List<SubjectItem> list, Context context) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        // Filled once here, so every item getView will show must already be in the list when the
        // adapter is built.
        for (SubjectItem item : list) {
            subjectItemMap.put(item.getItemId(), false);
        }
    }

    /**
     * Returns the map itself, so changes made through it appear the next time getView runs, for
     * example after notifyDataSetChanged.
     */
    public Map<String, Boolean> getSubjectItemMap() {
        return subjectItemMap;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated once, with their views cached in a ViewHolder tag; recycled rows
        // reuse that holder.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_subject, parent, false);
            holder = new ViewHolder();
            holder.tvSubjectName = convertView.findViewById(R.id.tv_subject_name);
            holder.tvItemName = convertView.findViewById(R.id.tv_item_name);
            holder.cbSubjectItem = convertView.findViewById(R.id.cb_subject_item);
            holder.rbSubjectItem = convertView.findViewById(R.id.rb_subject_item);
            holder.tvIsMultiChoice = convertView.findViewById(R.id.tv_is_multi_choice);
            holder.tvSubjectId = convertView.findViewById(R.id.tv_subject_id);
            holder.tvSubjectItemId = convertView.findViewById(R.id.tv_subject_item_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SubjectItem item = list.get(position);
        holder.tvSubjectName.setText(item.getSubjectName());
        // Rows without a question text hide the header, so only the option that carries the text
        // shows it.
        holder.tvSubjectName.setVisibility(TextUtils.isEmpty(item.getSubjectName()) ? View.GONE : View.VISIBLE);
        holder.tvItemName.setText(item.getItemName());
        // The flag and both IDs are written into the row as text, so the row view itself carries
        // what identifies its option.
        holder.tvIsMultiChoice.setText(String.valueOf(item.isMultiChoice()));
        holder.tvSubjectId.setText(item.getSubjectId());
        holder.tvSubjectItemId.setText(item.getItemId());
        boolean checked = subjectItemMap.get(item.getItemId());
        holder.cbSubjectItem.setVisibility(item.isMultiChoice() ? View.VISIBLE : View.GONE);
        holder.rbSubjectItem.setVisibility(item.isMultiChoice() ? View.GONE : View.VISIBLE);
        // Both buttons get the same state, so a recycled row never keeps a stale check on the
        // hidden one.
        holder.cbSubjectItem.setChecked(checked);
        holder.rbSubjectItem.setChecked(checked);
        return convertView;
    }

    /**
     * Holds a row's views so findViewById runs only when the row is inflated.
     */
    public static class ViewHolder {
        TextView tvSubjectName;
        TextView tvItemName;
        public TextView tvIsMultiChoice;
        public CheckBox cbSubjectItem;
        public RadioButton rbSubjectItem;
        public TextView tvSubjectId;
        public TextView tvSubjectItemId;
    }
}
