/*
 * Builds the entry-choice screen shown after login, listing one option per project type the user
 * may use plus one option that is always present. onCreate reads a JSON string from the
 * "chose_enter" intent extra, and initData turns it into the label list and keeps the user's
 * permission ID strings in fields. The adapter shows the labels, and a tap goes to onClickItem,
 * which sets PublicData.devTypeID, starts the matching screen with those IDs as extras and closes
 * this activity.
 */
package com.dalvenix.xhdl.dnlowpressuree.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.LeakageProtectionMonitorActivity;
import com.dalvenix.xhdl.dnlowpressuree.LoginActivityOld;
import com.dalvenix.xhdl.dnlowpressuree.MainActivity;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.assistant.activity.MainConnectActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.activity.FullMainActivity;
import com.dalvenix.xhdl.dnlowpressuree.network.PublicData;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoseEnterActivity extends Activity {

    /**
     * Built by initData and shared by reference with the adapter, so a list index in onClickItem
     * is also an adapter position.
     */
    private ArrayList<String> listData;
    private static final String TAG = "ChoseEnterActivity";
    /**
     * Raw permission strings copied from userInfo and forwarded unchanged as intent extras; any of
     * them stays null if parsing fails before it is read.
     */
    private String projectIDStr, stationIDStr, aorIDStr, lineIDStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {//应用被杀死并已经重建，重定向到LoginActivityOld去恢复状态
            Intent intent = new Intent(this, LoginActivityOld.class);
            //FLAG_ACTIVITY_NEW_TASK与FLAG_ACTIVITY_CLEAR_TASK：清空当前任务栈，以登录页作为新任务的根
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            this.finish();
        }
        setContentView(R.layout.activity_layout_chose);

        // Expected to hold a JSON object with a "userInfo" object inside it; initData reads that
        // object.
        String chose_enter = getIntent().getStringExtra("chose_enter");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // initData has to run before the adapter is created, because it fills the ID fields that
        // onClickItem reads later.
        listData = initData(chose_enter);
        recyclerView.setAdapter(new ChoseEnterAdapter(this, listData));

    }

    /**
     * 解析数据
     */
    private ArrayList<String> initData(String chose_enter) {

        ArrayList<String> list = new ArrayList<>();
        // A JSONException at any step skips the remaining fields and codes, but labels already
        // added are kept.
        try {
            JSONObject jsonObject = new JSONObject(chose_enter);
            JSONObject jo = jsonObject.getJSONObject("userInfo");

            //用户权限
            projectIDStr = jo.getString("projectIDArray");
            stationIDStr = jo.getString("stationIDArray");
            aorIDStr = jo.getString("AORIDArray");
            lineIDStr = jo.getString("lineIDArray");
            //项目类型
            String typeIDArray = jo.getString("typeIDArray");
            if (!TextUtils.isEmpty(typeIDArray)) {
                // Codes are separated by '#', so "05#18" gives two labels in that order; unknown
                // codes are skipped, and a repeated code adds its label again.
                String[] codes = typeIDArray.split("#");
                for (String code : codes) {
                    switch (code) {
                        case "05":
                            list.add("\u4f4e\u538b\u76d1\u6d4b");
                            break;
                        case "11":
                            list.add("\u8dcc\u843d\u4fdd\u9669");
                            break;
                        case "18":
                            list.add("\u6f0f\u4fdd\u76d1\u6d4b");
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "initData() JSONException : " + e.toString());
        }

        // Added outside the try, so the list always has at least this one entry, even when parsing
        // fails.
        list.add("\u5de1\u67e5\u52a9\u624b");

        return list;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 点击选项之后的相应事件
     */
    private void onClickItem(int position) {

        // Because initData always adds the last entry, listData is not empty once onCreate has
        // run.
        if (listData == null || listData.size() == 0) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("PROJECTIDARRAY", projectIDStr);
        intent.putExtra("STATIONIDARRAY", stationIDStr);
        intent.putExtra("AORIDARRAY", aorIDStr);
        intent.putExtra("LINEIDARRAY", lineIDStr);

        // The match is on the label text, so each case must use exactly the same string that
        // initData adds for its code.
        switch (listData.get(position)) {
            case "\u4f4e\u538b\u76d1\u6d4b":
                //公共数据，保存当前设备类型
                PublicData.devTypeID = "05";
                //跳转到监测的首页
                intent.setClass(getApplicationContext(), MainActivity.class);
                intent.putExtra("DEVICETYPEIDARRAY", "05");
                startActivity(intent);
                break;
            case "\u8dcc\u843d\u4fdd\u9669":
                //公共数据，保存当前设备类型
                PublicData.devTypeID = "11";
                //跳转到保险的首页
                intent.setClass(getApplicationContext(), FullMainActivity.class);
                intent.putExtra("DEVICETYPEIDARRAY", "11");
                startActivity(intent);
                break;
            case "\u6f0f\u4fdd\u76d1\u6d4b":
                //公共数据，保存当前设备类型
                PublicData.devTypeID = "18";
                //跳到漏保的首页
                intent.setClass(getApplicationContext(), LeakageProtectionMonitorActivity.class);
                intent.putExtra("DEVICETYPEIDARRAY", "18");
                startActivity(intent);
                break;
            case "\u5de1\u67e5\u52a9\u624b":
                //跳转到巡查助手的
                startActivity(new Intent(getApplicationContext(), MainConnectActivity.class));
                break;
        }
        // Runs after every branch, including a label that matches no case, so this screen is never
        // left on the back stack.
        this.finish();
    }

    /**
     * item展示控件
     */
    private class ChoseEnterViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;
        private final LinearLayout linearLayout;

        ChoseEnterViewHolder(final View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.textName);
            linearLayout = itemView.findViewById(R.id.linearLayout_item);
        }
    }

    /**
     * 选择入口页面的适配器
     */
    private class ChoseEnterAdapter extends RecyclerView.Adapter {

        private Context mContext;
        private ArrayList<String> listData;

        ChoseEnterAdapter(Context mContext, ArrayList<String> listData) {
            this.mContext = mContext;
            this.listData = listData;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The item view is inflated with no parent.
            return new ChoseEnterViewHolder(View.inflate(mContext, R.layout.recycle_view_item_chose_enter, null));
        }

        /**
         * 绑定数据
         *
         * @param holder   holder里面放着控件
         * @param position position
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final ChoseEnterViewHolder viewHolder = (ChoseEnterViewHolder) holder;
            viewHolder.textView.setText(listData.get(position));

            // A new listener is attached on each bind, so a recycled view never keeps an old one.
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position when the tap happens rather than the bind-time position,
                    // so it follows any later change in the item's position.
                    onClickItem(viewHolder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards against a null list so that no rows are shown in that case.
            return listData == null ? 0 : listData.size();
        }
    }
}
