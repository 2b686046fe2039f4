/*
 * Lists Bluetooth devices of one kind, one row per device, each with an icon, a name and a
 * connect/disconnect button. The device list and the per-address connection states both come from
 * the shared XBleUtil, chosen by the type given at construction. Each row's button label is set
 * from that state when the row is bound, and it is read back on click to choose between connecting
 * and disconnecting. Clicks dismiss the dialog and pass work to the given Handler as numbered
 * messages; disconnecting also calls XBleUtil directly first.
 */
package com.dalvenix.xhdl.dnlowpressuree.assistant.adapter;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blakequ.bluetooth_manager_lib.connect.ConnectState;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.View.MyToast;
import com.dalvenix.xhdl.dnlowpressuree.assistant.bluetooth.XBleUtil;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.util.List;
import java.util.Map;

/*
* 蓝牙设备list adapter
* */

public class BlueListAdapterNew extends BaseAdapter {
    /**
     * Holds the list returned by XBleUtil for this adapter's type. Count, items and the row
     * position put in the connect message all index into it.
     */
    private List<BluetoothDevice> mBluelist;

    private LayoutInflater layoutInflater;
    private Context mContext;
    private Dialog dialog;
    private Handler handler;
    private int mBlueType;//0:信号源 1:钳表
    private XBleUtil xBleUtil;
    private static String TAG = "BlueListAdapterNew";
    /**
     * Type 0 takes the 信号源 list and any other type takes the 钳表 list, though icons and connect
     * states treat only 1 as 钳表. The handler must be non-null before any click, while the dialog
     * may be null.
     */
    public BlueListAdapterNew(XBleUtil xBleUtil, int blueType, Context context,  Dialog dialog,
                               Handler handler){
        mBlueType = blueType;
        this.xBleUtil = xBleUtil;
        if(blueType == 0){
            mBluelist = this.xBleUtil.getListDeviceXinhao();
        }else{
            mBluelist = this.xBleUtil.getListDeviceQianb();
        }
        layoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.dialog = dialog;
        this.handler = handler;
    }
    @Override
    public int getCount() {
        return mBluelist.size();
    }

    @Override
    public Object getItem(int i) {
        return mBluelist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // New rows are inflated without a parent, so they start with no layout params. The holder
        // stores the child views in the row's tag so they can be reused.
        if(view == null){
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.item_bluetoodev_list_new, null);
            holder.deviceIcon  = view.findViewById(R.id.blue_icon);
            holder.deviceName = view.findViewById(R.id.device_name);
            holder.deviceAddress = view.findViewById(R.id.device_address);
            holder.btn_connect = view.findViewById(R.id.btn_listview_connect);
            // A params object is created only when none exists, so the height below always has
            // something to set on.
            if(view.getLayoutParams() == null){
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = Utils.dip2px(mContext, 60);
            view.setLayoutParams(lp);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
            // Recycled rows repeat the same sizing, so every row ends at 60dp whichever branch it
            // took.
            if(view.getLayoutParams() == null){
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = Utils.dip2px(mContext, 60);
            view.setLayoutParams(lp);
        }
        final BluetoothDevice blueDevice = mBluelist.get(i);
        final String deviceName = blueDevice.getName();
        // A null or empty name shows 未知 instead of a blank row.
        if (deviceName != null && deviceName.length() > 0){
            holder.deviceName.setText(blueDevice.getName());
        }else{
            holder.deviceName.setText("未知");
        }
        // Types 0 and 1 each get their own image, and any other value gets a generic Bluetooth
        // icon.
        if(mBlueType == 0){

            holder.deviceIcon.setImageResource(R.mipmap.icon_xinghy);
        }else if(mBlueType == 1){
            holder.deviceIcon.setImageResource(R.mipmap.icon_qianb);
        }else{
            holder.deviceIcon.setImageResource(R.mipmap.blue_icon);
        }

        // The button shows 连接 unless an entry in the connect map matches this device's address,
        // compared case-insensitively, so a recycled row drops the label of the device it showed.
        holder.btn_connect.setText("连接");
        holder.btn_connect.setBackgroundResource(R.drawable.signalbtn_selector);
        // The loop does not stop at a match, so if two keys differ only in case, the last one
        // iterated decides the label. Types other than 0 and 1 skip both loops and keep 连接.
        if(mBlueType == 0) {
            for (Map.Entry<String, ConnectState> entry : xBleUtil.getConnectMapXin().entrySet()) {
                Log.d(TAG, "blueDevice:"+blueDevice.getAddress() + " entry key:" + entry.getKey()+" "+entry.getValue());
                if (entry.getKey().equalsIgnoreCase(blueDevice.getAddress())) {
                    if (entry.getValue() == ConnectState.CONNECTED) {
                        holder.btn_connect.setText("断开");
                        holder.btn_connect.setBackgroundResource(R.drawable.signalbtn_selector_stop);
                    } else {
                        holder.btn_connect.setText("连接");
                        holder.btn_connect.setBackgroundResource(R.drawable.signalbtn_selector);
                    }
                }
            }
        }else if(mBlueType == 1){
            for (Map.Entry<String, ConnectState> entry : xBleUtil.getConnectMapQian().entrySet()) {

                if (entry.getKey().equalsIgnoreCase(blueDevice.getAddress())) {
                    if (entry.getValue() == ConnectState.CONNECTED) {
                        holder.btn_connect.setText("断开");
                        holder.btn_connect.setBackgroundResource(R.drawable.signalbtn_selector_stop);

                    } else {
                        holder.btn_connect.setText("连接");
                        holder.btn_connect.setBackgroundResource(R.drawable.signalbtn_selector);
                    }
                }
            }
        }

        // A new listener is set on each bind so it captures this row's position and device rather
        // than those of the row a recycled view showed last.
        holder.btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog closes before any check, so it is gone even when a toast below
                // refuses the connection.
                if (dialog != null) {
                    dialog.dismiss();
                }
                Log.d(TAG,"btn_connect deviceName:"+deviceName +" "+blueDevice.getAddress());
                Button btn = (Button) view;
                String btn_tv = btn.getText().toString();
                // The branch follows the button's current text, so the label set during binding
                // also serves as the row's connection state.
                if ("连接".equals(btn_tv)) {

                    if(mBlueType == 0) {
                        // Only one device of each type may be connected. A second connect attempt
                        // stops here with a toast and sends no messages.
                        if (xBleUtil.getIsHaveConnectedXinhao()) {//只允许连接一个信号源
                            MyToast.showToast(mContext, "请先断开其他连接状态的信号源");
                            return;
                        }
                    }else if(mBlueType == 1) {
                        if (xBleUtil.getIsHaveConnectedQian()) {
                            MyToast.showToast(mContext, "请先断开其他连接状态的钳表");
                            return;
                        }
                    }

                        // Messages queued on one handler at the same time run in order: 181 first,
                        // then 121 or 123, then 20 or 30 with the row position in arg1.
                        handler.sendEmptyMessage(181);
                        Message hmessage = handler.obtainMessage();
                        if(mBlueType==0) {//信号源
                            hmessage.what = 20;

                            handler.sendEmptyMessage(121);
                        }else{
                            hmessage.what = 30;
                            handler.sendEmptyMessage(123);
                        }

                        hmessage.arg1 = i;
                    Log.d(TAG,"btn_connect message.what:"+hmessage.what+" i:"+i);
                        handler.sendMessage(hmessage);


                } else if("断开".equals(btn_tv)) {

                    // The disconnect goes straight to XBleUtil by address before message 110
                    // reports it. That message carries the address in obj and the type plus 2 in
                    // arg2, so 2 for type 0 and 3 for type 1.
                    xBleUtil.disconnect(blueDevice.getAddress());

                    Message message = handler.obtainMessage();
                    message.what = 110;
                    message.obj = blueDevice.getAddress();
                    message.arg2 = mBlueType+2;
                    handler.sendMessage(message);

                    // A final message follows the disconnect notice: 120 for type 0 and 122
                    // otherwise.
                    if(mBlueType == 0){handler.sendEmptyMessage(120);

                    }else{handler.sendEmptyMessage(122);

                    }
                }
            }
        });

        return view;
    }

    /**
     * Caches one row's child views so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder {

        ImageView deviceIcon;
        TextView deviceName;
        TextView deviceAddress;
        Button  btn_connect;
    }

}
