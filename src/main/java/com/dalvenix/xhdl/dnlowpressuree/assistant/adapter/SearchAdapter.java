/*
 * Feeds an AutoCompleteTextView from a fixed array capped at maxMatch rows. Its Filter ignores the
 * typed constraint and always reports the same items and count. The dropdown therefore lists the
 * same rows whatever is typed, and convertResultToString puts the chosen item's toString into the
 * field.
 */
package com.dalvenix.xhdl.dnlowpressuree.assistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

/*
AutoCompleteTextView 下拉列表 adapter：不按输入过滤，总是列出全部选项
 */
public class SearchAdapter<T> extends BaseAdapter implements Filterable {
    private LayoutInflater layoutInflater;
    private int resource;
    private T[] items;
    private int maxMatch;//-1：不限条数

    public SearchAdapter(Context context, int resource, T[] items, int maxMatch) {
        layoutInflater = LayoutInflater.from(context);
        this.resource = resource;
        this.items = items;
        this.maxMatch = maxMatch;
    }

    @Override
    public int getCount() {
        // With 10 items and maxMatch 5 the first 5 show; with maxMatch -1 all 10 do.
        return maxMatch < 0 ? items.length : Math.min(items.length, maxMatch);
    }

    @Override
    public T getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The resource layout's root must be a TextView, because the inflated view is cast to one
        // directly.
        TextView textView = (TextView) (view != null ? view : layoutInflater.inflate(resource, viewGroup, false));
        textView.setText(getItem(i).toString());
        return textView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = items;
                results.count = getCount();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only notifies: results is never read back, because getCount and getItem use
                // items directly.
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return resultValue.toString();
            }
        };
    }
}
