/*
 * Shows clamp groups as rows with a name, three values and a radio button that is checked when the
 * group's current flag is 1. While the choice type is 0, binding a current row also reports its
 * position through the CurDefaultPosition callback. That callback must therefore be set before the
 * list first shows such a row. Every row is fixed at 120dp high.
 */
package com.dalvenix.xhdl.dnlowpressuree.assistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.assistant.bean.ClampData;
import com.dalvenix.xhdl.dnlowpressuree.inter.CurDefaultPosition;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.util.List;

/*
钳表组选择页面 adapter
 */
public class ClampGroupChoiceAdapter extends BaseAdapter {
    private static String TAG = "ClampGroupChoiceAdapter";
    /**
     * setClampDataList replaces this list as a whole, and count, items and binding all read it
     * afresh on each call.
     */
    private List<ClampData> clampDataList;
    /**
     * Any value other than 0 turns off the position callback, while the radio state still follows
     * the current flag.
     */
    private int choiceType = 0;//0：回调当前选中项的位置
    private Context context;
    private CurDefaultPosition curDefaultPosition;
    private LayoutInflater layoutInflater;
    public ClampGroupChoiceAdapter(List<ClampData> list, Context context){
        clampDataList = list;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }
    /**
     * Only swaps the reference; the list view shows the new data after notifyDataSetChanged is
     * called on this adapter.
     */
    public void setClampDataList(List<ClampData> list){
        clampDataList = list;
    }
    public void setChoiceType(int type){
        choiceType = type;
    }

    @Override
    public int getCount() {
        return clampDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return clampDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if(view == null){
            view = layoutInflater.inflate(R.layout.item_clamp_group_choice_new,null);
            holder = new ViewHolder();
            holder.name = view.findViewById(R.id.tv_clamp_group_name);
            holder.tv_a = view.findViewById(R.id.tv_value_a);
            holder.tv_b = view.findViewById(R.id.tv_value_b);
            holder.tv_c = view.findViewById(R.id.tv_value_c);
            holder.rb_group_choice = view.findViewById(R.id.rb_group_choice);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        final ClampData clampData;

        clampData = clampDataList.get(i);
        holder.name.setText(clampData.getName());
        holder.tv_a.setText(clampData.getDataA());
        holder.tv_b.setText(clampData.getDataB());
        holder.tv_c.setText(clampData.getDataC());

        // The callback fires every time a current row is bound, so scrolling that row back into
        // view reports the same position again.
        if(choiceType == 0) {
            if(clampData.getCurrent() == 1) {
                holder.rb_group_choice.setChecked(true);
                curDefaultPosition.defaultPosition(i);
            }
        }
        // Both states are set explicitly because a recycled row may still be checked from the
        // group it showed before.
        if(clampData.getCurrent() == 1){
            holder.rb_group_choice.setChecked(true);
        }else {
            holder.rb_group_choice.setChecked(false);
        }

        // Params are created when missing so that the 120dp height can be applied to new and
        // recycled rows alike.
        if(view.getLayoutParams() == null){
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = Utils.dip2px(context, 120);
        view.setLayoutParams(lp);
        return view;
    }
    public void setCurDefaultPosition(CurDefaultPosition curDefaultPosition){
        this.curDefaultPosition = curDefaultPosition;
    }
    class ViewHolder{
        TextView name;
        TextView tv_a;
        TextView tv_b;
        TextView tv_c;
        RadioButton rb_group_choice;
    }
}
