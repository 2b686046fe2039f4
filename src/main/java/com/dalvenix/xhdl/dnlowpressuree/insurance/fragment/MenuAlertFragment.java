/*
 * Shows the user's devices in two tabs, a map page and a list page, inside a pager that cannot be
 * swiped. It fetches the device data over the network, and the reply comes back through a Handler.
 * The JSON "data" array is parsed with Gson into DeviceBean objects. The result goes to both child
 * pages and is also posted on EventBus. An UploadEvent with its upload flag set starts the fetch
 * again. The order matters: onCreate must read the user name, and onViewCreated must build the
 * handler and refresh view, before initData runs.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.View.MyDialogAssistant;
import com.dalvenix.xhdl.dnlowpressuree.View.NoScrollViewPager;
import com.dalvenix.xhdl.dnlowpressuree.event.UploadEvent;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceBean;
import com.dalvenix.xhdl.dnlowpressuree.inter.DialogListener;
import com.dalvenix.xhdl.dnlowpressuree.network.NetWorkUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuAlertFragment extends Fragment {

    private static final String TAG = "MenuAlertFragment";
    private static final int MSG_REQUEST_RESULT = 0;
    private static final int MSG_REQUEST_TIMEOUT = 1000;
    private Context mContext;
    private String usernameStr;
    /**
     * The tab titles, in pager order; their count sets how many pages the adapter reports.
     */
    private String[] tabArray = {"地图", "列表"};
    /**
     * These child fragment fields are set only when the adapter's getItem runs, so they may be
     * null when data arrives.
     */
    private DeviceMapFragment deviceMapFragment;
    private DeviceDisplayFragment deviceDisplayFragment;
    private NoScrollViewPager mViewPager;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Stays null until the first successful parse; Gson replaces it with a new list on each
     * non-empty reply.
     */
    private ArrayList<DeviceBean> deviceBeanList;

    private MenuAlertHandler mHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Registration is paired with the unregister in onDestroy; without it, onHaulStateChanged
        // never receives events.
        EventBus.getDefault().register(this);

        // Requires arguments that carry "user_name"; if there are no arguments, getArguments
        // returns null and this line throws.
        usernameStr = getArguments().getString("user_name");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_alert, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before initData, because the network request delivers its result to this
        // handler.
        mHandler = new MenuAlertHandler(this);

        swipeRefreshLayout = view.findViewById(R.id.swipe_container_new);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Pull-to-refresh is turned off, so the layout only shows a spinner through setRefreshing
        // while a request runs.
        swipeRefreshLayout.setEnabled(false);

        // Runs before initView, so a fast reply can arrive before the child pages exist;
        // sendDataToFragment checks them for null.
        initData();

        initView(view);
    }

    private void initView(View view) {
        RelativeLayout relativeLayout = view.findViewById(R.id.relative_layout);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout_full_safe);
        mViewPager = view.findViewById(R.id.viewPager_full_safe);

        mViewPager.setAdapter(new FullSafeAdapter(getChildFragmentManager()));

        tabLayout.setupWithViewPager(mViewPager);
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            TextView tv = new TextView(mContext);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;//控制TextView显示在TabLayout中心
            params.setMarginStart(Utils.dip2px(mContext, 5));// 控制选项卡文字间隔
            params.setMarginEnd(Utils.dip2px(mContext, 5));
            tv.setLayoutParams(params);

            if (tabAt != null) {
                tabAt.setCustomView(tv);
                tv.setText(tabArray[i]);
            }

            // The first tab starts in the selected style because the pager opens on item 0; the
            // listener below then swaps styles on each change.
            if (i == 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                tv.setTextColor(getResources().getColor(R.color.color_white));
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setTextColor(getResources().getColor(R.color.text_black));
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view instanceof TextView) {
                    TextView tv = (TextView) view;
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    tv.setTextColor(getResources().getColor(R.color.color_white));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view instanceof TextView) {
                    TextView tv = (TextView) view;
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tv.setTextColor(getResources().getColor(R.color.text_black));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Pushes the tab bar below the status bar and makes its height 35dp plus the status bar
        // height. For example, at density 3 with a 72px status bar, that is 105 + 72 = 177px.
        relativeLayout.setPadding(0, Utils.getStateHeight(mContext), 0, 0);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 35) + Utils.getStateHeight(mContext)));
    }

    /**
     * If the device is offline, it only shows a toast, and the refresh spinner is not started.
     */
    public void initData() {
        if (Utils.isNetworkConnected(mContext.getApplicationContext())) {
            swipeRefreshLayout.setRefreshing(true);
            NetWorkUtils.getDropInsuranceMsgRequest(mHandler, usernameStr, MSG_REQUEST_RESULT);
        } else {
            Utils.makeToast(mContext.getApplicationContext(),"网络连接断开，请检查网络");
        }
    }

    /**
     * 跳转到列表所在的页面
     */
    public void setDeviceLinePager() {
        if (mViewPager == null) {
            return;
        }

        // With two tabs this selects index 1, the list page, and the dialog below is shown over
        // it.
        mViewPager.setCurrentItem(tabArray.length - 1);

        new MyDialogAssistant.Builder(getActivity())
                .setTitle("提示")
                .setMessage("请点击线路右边按钮，通过对全线跌落保险异频电流召测进行故障判断。")
                .setPositiveButton("确定", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String input) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Only events whose isUpload is true trigger a new fetch; other events are just logged.
     */
    @Subscribe
    public void onHaulStateChanged(UploadEvent uploadEvent) {
        LogUtils.d(TAG, "onHaulStateChanged uploadEvent = " + uploadEvent);
        if (uploadEvent.isUpload()) {
            initData();
        }
    }

    /**
     * Passes the current list, which may be null, emptied or from an earlier reply, to whichever
     * child pages exist. The EventBus post happens only when the list has at least one device.
     */
    private void sendDataToFragment() {
        if (deviceMapFragment != null) {
            deviceMapFragment.setDeviceData(deviceBeanList);
        }
        if (deviceDisplayFragment != null) {
            deviceDisplayFragment.setDeviceData(deviceBeanList);
        }

        if (deviceBeanList != null && deviceBeanList.size() > 0) {
            EventBus.getDefault().post(deviceBeanList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus no longer holds this fragment.
        EventBus.getDefault().unregister(this);

        if (mHandler != null) {
            // Drops any queued result or timeout message so that none is handled after the
            // fragment is destroyed.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    private class FullSafeAdapter extends FragmentPagerAdapter {

        FullSafeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the map page and 1 is the list page; the final branch falls back to a
            // map page for any other position, which getCount's value of 2 never asks for.
            if (position == 0) {
                deviceMapFragment = new DeviceMapFragment();
                return deviceMapFragment;
            } else if (position == 1) {
                deviceDisplayFragment = new DeviceDisplayFragment();
                return deviceDisplayFragment;
            } else {
                deviceMapFragment = new DeviceMapFragment();
                return deviceMapFragment;
            }
        }

        @Override
        public int getCount() {
            // Returns 2 here, the length of tabArray.
            return tabArray == null ? 0 : tabArray.length;
        }
    }

    private void parseDeviceData(String respMsg) {
        LogUtils.e(TAG, "respMsg = " + respMsg);
        // Clears the old list first, so an empty reply or a parse failure sends the child pages an
        // empty list instead of stale devices.
        if (deviceBeanList != null) {
            deviceBeanList.clear();
        }

        try {
            JSONObject json = new JSONObject(respMsg);
            // Throws JSONException if "data" is missing or is not an array, and the catch below
            // handles that.
            JSONArray jsonArray = json.getJSONArray("data");

            // For an empty array, the pages get the cleared list, or null if nothing was ever
            // loaded, and nothing is posted on EventBus.
            if (jsonArray.length() == 0) {
                Utils.makeToast(mContext.getApplicationContext(),"无设备数据");
                sendDataToFragment();

                return;
            }

            Gson gson = new Gson();
            // A TypeToken is needed because a plain class literal cannot express the generic
            // ArrayList<DeviceBean> type to Gson.
            deviceBeanList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<DeviceBean>>() {

            }.getType());

            sendDataToFragment();
        } catch (JSONException e) {
            LogUtils.e(TAG, "parseDeviceData() JSONException : " + e.toString());

            sendDataToFragment();
        }
    }

    /**
     * Static, and holding the fragment only weakly, so queued messages do not keep a destroyed
     * fragment in memory. A message that arrives after the fragment is collected is dropped.
     */
    private static class MenuAlertHandler extends Handler {
        private WeakReference<MenuAlertFragment> weakReference;

        private MenuAlertHandler(MenuAlertFragment menuAlertFragment) {
            weakReference = new WeakReference<MenuAlertFragment>(menuAlertFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MenuAlertFragment fragment = weakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REQUEST_RESULT:
                    // The reply in msg.obj is expected to be the raw response string that
                    // parseDeviceData reads.
                    fragment.swipeRefreshLayout.setRefreshing(false);
                    fragment.parseDeviceData((String) msg.obj);
                    break;
                case MSG_REQUEST_TIMEOUT:
                    // On timeout it stops the spinner and re-sends whatever list is already held,
                    // which may be null or from an earlier fetch.
                    Utils.makeToast(fragment.mContext.getApplicationContext(), "获取设备信息超时");
                    fragment.swipeRefreshLayout.setRefreshing(false);

                    fragment.sendDataToFragment();
                    break;
            }
        }
    }
}
