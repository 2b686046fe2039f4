/*
 * Hosts the main screen as three tab fragments (alert, fault messages, settings) that are all
 * added once into one container and then switched by showing one and hiding the rest. onCreate
 * reads the stored user name from the local database, sets up the title bar and tab labels, and
 * then builds the fragments with that name as an argument. The fragments must exist before
 * onClick, onRestart or an EnterEvent arrives. Tab clicks and an EnterEvent from EventBus both
 * restyle the labels and title bar, then run a show/hide transaction. Two back presses within two
 * seconds close the activity.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.LoginActivityOld;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.View.TitleBarView;
import com.dalvenix.xhdl.dnlowpressuree.db.DBxhdlHelper;
import com.dalvenix.xhdl.dnlowpressuree.event.EnterEvent;
import com.dalvenix.xhdl.dnlowpressuree.insurance.fragment.MenuAlertFragment;
import com.dalvenix.xhdl.dnlowpressuree.insurance.fragment.MenuFaultFragment;
import com.dalvenix.xhdl.dnlowpressuree.insurance.fragment.MenuSettingFragment;
import com.dalvenix.xhdl.dnlowpressuree.model.User;
import com.dalvenix.xhdl.dnlowpressuree.util.Common;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FullMainActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "FullMainActivity";
    private DBxhdlHelper dBxhdlHelper;
    /**
     * Rows from the user table; stays null when the table does not exist, and then the name falls
     * back to a shared default.
     */
    List<User> userList = null;
    /**
     * Name taken from the first row of userList, if any; passed to the alert and fault fragments
     * as "user_name".
     */
    private String usernameStr;
    private TextView tvMenuAlert;
    private TextView tvMenuProfile;
    private TextView tvMenuSetting;
    private ArrayList<Fragment> fragmentList;
    private MenuAlertFragment menuAlertFragment;//告警模块fragment
    private MenuFaultFragment menuFaultFragment;//故障记录模块fragment

    private static final int INDEX_ALERT_FRAGMENT = 0;//fragment索引
    private static final int INDEX_PROFILE_FRAGMENT = 1;
    private static final int INDEX_SETTING_FRAGMENT = 2;

    /**
     * Time in milliseconds of the most recent back press that showed the exit toast; the next
     * press is measured against it.
     */
    private long backTime;//按两次返回键退出应用时间标识
    /**
     * Set on the first back press and never cleared, so each later press is compared with
     * backTime.
     */
    private boolean hasClick;//按两次返回键退出应用标识
    private TitleBarView mTitleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the activity is recreated from saved state, the login screen is started in a new,
        // cleared task; the setup below still runs.
        if (savedInstanceState!=null){
            Intent intent = new Intent(FullMainActivity.this, LoginActivityOld.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        setContentView(R.layout.activity_full_main);
        dBxhdlHelper =  new DBxhdlHelper(this);
        // Queries only when the table exists, so a fresh database leaves userList null rather than
        // failing.
        if (dBxhdlHelper.tabIsExist("DALVENIX_APP_USER")){
            userList = dBxhdlHelper.queryUserDescMessage();
        }

        //注册EventBus
        EventBus.getDefault().register(this);
        // The title bar and the tab labels must be found before initFragment, because
        // setTvMenuAlert in it styles both.
        initTitleBarView();
        initView();


        LogUtils.d(TAG,"USERNAME = "+ Common.USER_NAME);
        // Only the first returned row is used; an empty list leaves usernameStr null and
        // initFragment uses the default name.
        if (userList != null && userList.size()>0){
            usernameStr = userList.get(0).getUserName();
        }
        LogUtils.d(TAG,"USERNAME = "+usernameStr);

        initFragment();//默认初始页面是告警信息模块
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads alert data each time the activity returns from the stopped state; this needs
        // initFragment to have created the fragment in onCreate.
        menuAlertFragment.initData();
    }

    private void initTitleBarView() {
        mTitleBarView = findViewById(R.id.title_bar);
        // Top padding equal to the status bar height keeps the title content below the status bar;
        // the height set below adds the same amount to a 35dp bar.
        mTitleBarView.setPadding(0, Utils.getStateHeight(this), 0, 0);
        //处理右侧图片区域点击事件
        mTitleBarView.setOnRightImageClickListener(new TitleBarView.OnRightImageClickListener() {
            @Override
            public void onRightImageClickListener() {
                // The right image is shown only on the fault tab (setTvMenuFaultMsg), where it
                // starts the fault fragment's search.
                if (menuFaultFragment != null) menuFaultFragment.onSearchClick();
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 35) + Utils.getStateHeight(this));
        mTitleBarView.setLayoutParams(params);
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        // tvMenuProfile is bound to the fault-message label, and its tab shows the fragment at
        // INDEX_PROFILE_FRAGMENT, which is the fault fragment.
        tvMenuAlert = findViewById(R.id.tv_menu_alert);
        tvMenuProfile = findViewById(R.id.tv_menu_fault_msg);
        tvMenuSetting = findViewById(R.id.tv_menu_setting);
        tvMenuAlert.setOnClickListener(this);
        tvMenuProfile.setOnClickListener(this);
        tvMenuSetting.setOnClickListener(this);
    }

    /**
     * EventBus 传递过来的消息，切换到告警模块
     * @param enterEvent
     */
    @Subscribe
    public void onFaultClicked(EnterEvent enterEvent){
         // Only events with the fault flag set switch to the alert tab; others are ignored.
         if (enterEvent.getClickFault()) {
            setTvMenuAlert();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < fragmentList.size(); i++) {
                if (i == INDEX_ALERT_FRAGMENT) {
                    ft.show(fragmentList.get(i));
                } else {
                    ft.hide(fragmentList.get(i));
                }
            }
            // commitAllowingStateLoss lets the switch go through even if the event arrives after
            // the activity saved its state, where a plain commit throws IllegalStateException.
            ft.commitAllowingStateLoss();
            ((MenuAlertFragment)fragmentList.get(INDEX_ALERT_FRAGMENT)).setDeviceLinePager();
        }
    }

    @Override
    public void onClick(View v) {

        // Starts at the alert index, so a view id not listed below shows the alert fragment.
        int index = 0;
        switch (v.getId()) {
            case R.id.tv_menu_alert:
                setTvMenuAlert();
                index = INDEX_ALERT_FRAGMENT;
                // Switching to the alert tab always reloads its data; the other tabs are shown as
                // they were.
                menuAlertFragment.initData();
                break;
            case R.id.tv_menu_fault_msg:
                setTvMenuFaultMsg();
                index = INDEX_PROFILE_FRAGMENT;
                break;
            case R.id.tv_menu_setting:
                setTvMenuSetting();
                index = INDEX_SETTING_FRAGMENT;
                break;
            default:
                break;
        }

        // Shows the chosen fragment and hides the others in one transaction; each fragment was
        // added once in initFragment and is never re-added.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            if (index == i) {
                ft.show(fragmentList.get(i));
            } else {
                ft.hide(fragmentList.get(i));
            }
        }

        ft.commit();
    }

    /**
     * 初始化碎片
     */
    private void initFragment() {
        // The null check keeps the fragments from being added a second time.
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
            /*fragments*/
            menuAlertFragment = new MenuAlertFragment();
            menuFaultFragment = new MenuFaultFragment();
            Bundle bundle = new Bundle();
            // Falls back to the shared default name when no user row was found.
            if (TextUtils.isEmpty(usernameStr)) {
                bundle.putString("user_name", Common.USER_NAME_STR);
            } else {
                bundle.putString("user_name", usernameStr);
            }
            // The same Bundle instance is handed to both fragments.
            menuAlertFragment.setArguments(bundle);
            menuFaultFragment.setArguments(bundle);
            fragmentList.add(menuAlertFragment);
            fragmentList.add(menuFaultFragment);
            fragmentList.add(new MenuSettingFragment());
            /*add fragment */
            if (fragmentList.size() == 3) {
                // Every fragment is added to the container and hidden, then only the alert
                // fragment is shown, all in one commit.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                for (int i = 0; i < fragmentList.size(); i++) {
                    Fragment fragment = fragmentList.get(i);
                    ft.add(R.id.main_frame_layout, fragment);
                    ft.hide(fragment);
                }
                // Styles the labels so that the alert tab appears selected, matching the fragment
                // shown below.
                setTvMenuAlert();

                ft.show(fragmentList.get(INDEX_ALERT_FRAGMENT));
                ft.commit();
            }
        }
    }

    /**
     * The alert tab hides the whole title bar; the other two tab setters show it with their own
     * title.
     */
    private void setTvMenuAlert(){
        mTitleBarView.setVisibility(View.GONE);
        mTitleBarView.setRightResourceVisible(false);

        tvMenuAlert.setTextColor(getResources().getColor(R.color.bg_white));
        tvMenuAlert.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.mipmap.tab_device_checked), null, null);

        tvMenuProfile.setTextColor(getResources().getColor(R.color.text_black_tab));
        tvMenuProfile.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.mipmap.tab_fault), null, null);

        tvMenuSetting.setTextColor(getResources().getColor(R.color.text_black_tab));
        tvMenuSetting.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.mipmap.tab_my), null, null);
    }

    /**
     * The only tab style that turns on the title bar's right image, used for search.
     */
    private void setTvMenuFaultMsg(){
        mTitleBarView.setVisibility(View.VISIBLE);
        mTitleBarView.setTitleContent("故障信息");
        mTitleBarView.setRightResourceVisible(true);

        tvMenuAlert.setTextColor(getResources().getColor(R.color.text_black_tab));
        tvMenuAlert.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.mipmap.tab_device), null, null);

        tvMenuProfile.setTextColor(getResources().getColor(R.color.bg_white));
        tvMenuProfile.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.mipmap.tab_fault_checked), null, null);

        tvMenuSetting.setTextColor(getResources().getColor(R.color.text_black_tab));
        tvMenuSetting.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.mipmap.tab_my), null, null);
    }

    /**
     * Settings tab: title bar visible with its own title and no right image.
     */
    private void setTvMenuSetting(){
        mTitleBarView.setVisibility(View.VISIBLE);
        mTitleBarView.setTitleContent("个人中心");
        mTitleBarView.setRightResourceVisible(false);

        tvMenuAlert.setTextColor(getResources().getColor(R.color.text_black_tab));
        tvMenuAlert.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.mipmap.tab_device), null, null);

        tvMenuProfile.setTextColor(getResources().getColor(R.color.text_black_tab));
        tvMenuProfile.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.mipmap.tab_fault), null, null);

        tvMenuSetting.setTextColor(getResources().getColor(R.color.bg_white));
        tvMenuSetting.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.mipmap.tab_my_checked), null, null);
    }

    /* 重写KeyDown 方法 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!hasClick) {
                Utils.makeToast(getApplicationContext(), "再按一次退出应用");
                backTime = System.currentTimeMillis();
                hasClick = true;
            } else {
                // Example: presses at 0 ms and 1500 ms finish the activity; presses at 0 ms and
                // 2500 ms show the toast again and restart the window from 2500 ms.
                if (System.currentTimeMillis() - backTime < 2000) {
                    finish();
                } else {
                    // 如果是第三次 连击，但是点击的间隔大于了2秒
                    // 则重新 定义为第二次连击，并记录当前时间
                    Utils.makeToast(getApplicationContext(), "再按一次退出应用");
                    backTime = System.currentTimeMillis();
                }
            }
            // Returning false for the back key means the default back handling in super is not
            // called from here.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
