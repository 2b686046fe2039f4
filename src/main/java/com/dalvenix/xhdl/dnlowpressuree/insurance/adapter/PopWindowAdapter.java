/*
 * Shows a list of strings as tappable rows, each followed by a divider except the last. The owner
 * sets the data with setData and registers a package-private listener. A tap reports the holder's
 * current adapter position.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.R;

import java.util.ArrayList;

/**
 * Title: XHYLowPressure
 * <p>
 * Description: PopWindow专用适配器
 * </p>
 */

public class PopWindowAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Null until setData is called; getItemCount treats null as empty.
     */
    private ArrayList<String> mData;
    private OnItemClickListener mItemClickListener;

    /**
     * Package-private, so instances can only be made by classes in this package.
     */
    PopWindowAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Does not notify; callers attach the adapter or call notifyDataSetChanged afterwards.
     */
    public void setData(ArrayList<String> data) {
        this.mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout params of the row layout's root are not
        // applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_adapter_list, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mTextView.setText(mData.get(position));
        // The divider is hidden on the last row and set both ways because holders are recycled.
        // With three rows, dividers follow rows 0 and 1 only.
        if (position == getItemCount() - 1) {
            viewHolder.viewLine.setVisibility(View.GONE);
        } else {
            viewHolder.viewLine.setVisibility(View.VISIBLE);
        }
        viewHolder.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // The position is read at click time instead of using the bound position, so
                    // the index stays correct if rows move; it is -1 (NO_POSITION) while a layout
                    // is pending.
                    mItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTextView;
        View viewLine;

        ViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.text_content);
            viewLine = itemView.findViewById(R.id.view_line);
        }
    }

    /**
     * 接口定义
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * 接口构造
     */
    void setOnPopItemClickListener(OnItemClickListener listener) {
        // Package-private; the info-window adapters in this package use it to receive row taps.
        mItemClickListener = listener;
    }
}
