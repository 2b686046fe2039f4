/*
 * Shows a splash screen, then after one second either logs in automatically with the first user
 * record from the local database or opens the login screen. A handler on the main thread turns its
 * three message codes (the delay, the login response and a timeout) into calls on the activity. A
 * successful response fills the ID fields and the global user data. The device type string then
 * picks the next screen: a single known type opens its screen at once, and a mix of types shows a
 * picker that cannot be cancelled. A parse error, a failed result or an unmatched type falls back
 * to the login screen.
 */
package com.dalvenix.xhdl.dnlowpressuree.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import com.dalvenix.xhdl.dnlowpressuree.LeakageProtectionMonitorActivity;
import com.dalvenix.xhdl.dnlowpressuree.LoginActivityOld;
import com.dalvenix.xhdl.dnlowpressuree.MainActivity;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.db.DBxhdlHelper;
import com.dalvenix.xhdl.dnlowpressuree.insurance.activity.FullMainActivity;
import com.dalvenix.xhdl.dnlowpressuree.model.User;
import com.dalvenix.xhdl.dnlowpressuree.network.Coder;
import com.dalvenix.xhdl.dnlowpressuree.network.NetWorkUtils;
import com.dalvenix.xhdl.dnlowpressuree.network.PublicData;
import com.dalvenix.xhdl.dnlowpressuree.util.Common;
import com.dalvenix.xhdl.dnlowpressuree.util.SharedHelper;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************
 * 闪频界面
 ******************************************************************************/

public class SplashActivity extends Activity {

    /**
     * These seven strings are filled from the response's userInfo object in checkLoginResult. The
     * picker listeners read the four ID strings later, when they build the intent for the "18"
     * screen, so the values must be set before any picker is shown.
     */
    String projectIDStr = "";
    String stationIDStr = "";
    String aorIDStr = "";
    String lineIDStr = "";
    String typeIDStr = "";
    String userPhoneStr = "";
    String userRealNameStr = "";
    /**
     * Starts as "05". A dialog choice overwrites it, and setUserMessage saves it.
     */
    private String deviceType = "05";
    /**
     * userName and passWord are set in autoLogin and are read and written by setUserMessage and
     * getUserMessage.
     */
    private String userName = "";
    private String passWord = "";

    /**
     * Delivers messages on the thread that created it, here the main thread in onCreate, so every
     * branch can start activities and show toasts directly. Each code maps to one activity method.
     */
    private static class SplashHandler extends Handler {
        private SplashActivity mActivity;

        SplashHandler(SplashActivity activity) {
            WeakReference<SplashActivity> splashActivityWeakReference = new WeakReference<>(
                    activity);
            mActivity = splashActivityWeakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_DELAY_ENTER_LOGIN) {
                // userList stays null when the user table does not exist, so both the null case
                // and an empty list send the user to the login screen instead of autoLogin.
                if (mActivity.userList != null && mActivity.userList.size() > 0) {
                    mActivity.autoLogin();
                } else {
                    mActivity.enterLoginActivity();
                }
            } else if (msg.what == MSG_LOGIN_RESULT) {
                // msg.obj is cast to String, so whatever posts MSG_LOGIN_RESULT must put the raw
                // response text there.
                mActivity.checkLoginResult((String) msg.obj);

            } else if (msg.what == MSG_LOGIN_TIMEOUT) {
                Utils.makeToast(mActivity.getApplicationContext(), "登录请求超时");
                mActivity.enterLoginActivity();
            }
        }
    }

    /**
     * These are the what codes used with mHandler. MSG_LOGIN_RESULT is passed to reqLogin so that
     * its reply comes back to the branch that calls checkLoginResult.
     */
    public static final int MSG_DELAY_ENTER_LOGIN = 0; //延时进入登录
    private static final int MSG_LOGIN_RESULT = 1;
    private static final int MSG_LOGIN_TIMEOUT = 1000;

    private SplashHandler mHandler;
    private DBxhdlHelper dBxhdlHelper;
    private ProgressDialog m_pDialog;

    private List<User> userList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_spalsh);

        RelativeLayout relativeLayout = findViewById(R.id.relative_layout);
        relativeLayout.setBackgroundResource(R.drawable.splash_background2);

        // The helper is kept in a field because createAppDeviceId uses it again during autoLogin.
        dBxhdlHelper = new DBxhdlHelper(this);

        if (dBxhdlHelper.tabIsExist("DALVENIX_APP_USER")) {
            userList = dBxhdlHelper.queryUserDescMessage();
        }

        mHandler = new SplashHandler(this);
        // Posting with a delay keeps the splash visible for 1000 ms. onDestroy removes the message
        // if the activity closes first.
        mHandler.sendEmptyMessageDelayed(MSG_DELAY_ENTER_LOGIN, 1000);

    }

    /**
     * autoLogin is only reached when userList has at least one element, so get(0) is within range.
     * The first record is used because the list comes from queryUserDescMessage.
     */
    private void autoLogin() {
        // The device ID and app version are set in PublicData before the request is sent, so they
        // are in place for the login call that follows.
        createAppDeviceId();
        userName = userList.get(0).getUserName();
        // The password sent is the first record's getUserPhone value.
        passWord = userList.get(0).getUserPhone();

        // Common.USER_NAME holds the login name only until a successful response replaces it with
        // the real name in checkLoginResult.
        Common.USER_NAME = userName;
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord)) {
            enterLoginActivity();
        } else {
            if (Utils.isNetworkConnected(getApplicationContext())) {
                NetWorkUtils.reqLogin(mHandler, userName, passWord, MSG_LOGIN_RESULT);

            } else {
                // With no network this branch only shows a toast. No message is posted, so the
                // splash stays on screen until the back key opens the login screen.
                Utils.makeToast(getApplicationContext(), "网络连接断开，请检查网络");
            }

        }
    }


    //跳转到登录页面
    private void enterLoginActivity() {
        Intent LoginIntent = new Intent(this, LoginActivityOld.class);
        startActivity(LoginIntent);
        // finish removes the splash from the back stack, so pressing back on the login screen does
        // not return here.
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Passing null clears every pending message and callback. This stops the delayed
            // message from calling autoLogin or enterLoginActivity after the activity is gone.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }


    //生成随机数
    private void createAppDeviceId() {
        // An existing non-empty ID in the message table is reused. Otherwise a new one is made
        // with Coder.createRandomCharData(64), stored, and used, so later starts read the same
        // value back.
        if (dBxhdlHelper.tabIsExist("DALVENIX_APP_MESSAGE")) {
            String appDeviceID = dBxhdlHelper.queryAPPDeviceDescMessage();
            if (!appDeviceID.equals("")) {
                PublicData.AppDeviceID = appDeviceID;
            } else {

                String createAppDeviceId = Coder.createRandomCharData(64);
                dBxhdlHelper.insertAPPDeviceMessage(createAppDeviceId);
                PublicData.AppDeviceID = createAppDeviceId;
            }

        } else {
            String createAppDeviceId = Coder.createRandomCharData(64);
            dBxhdlHelper.insertAPPDeviceMessage(createAppDeviceId);
            PublicData.AppDeviceID = createAppDeviceId;
        }
        PublicData.appVersion = Utils.getVersionName(getApplicationContext());

    }

    //判断登录成功与否，登录成功跳转到用户界面
    private void checkLoginResult(String loginResult) {

        try {
            JSONObject jsonObj = new JSONObject(loginResult);
            Log.v("jsonObj", jsonObj.toString());
            // "data" is read before resultCode is tested, so a response without a data object
            // throws here and goes to the login screen even when resultCode is not 0.
            int resultCodeInt = jsonObj.getInt("resultCode");
            JSONObject dataJsonObj = jsonObj.getJSONObject("data");
            if (resultCodeInt == 0) {
                if (dataJsonObj.getBoolean("result")) {
                    JSONObject useInter = dataJsonObj.getJSONObject("userInfo");
                    // getString throws JSONException if any of these keys is missing, and the
                    // catch block then sends the user to login. A partly filled response never
                    // leads to navigation.
                    projectIDStr = useInter.getString("projectIDArray");
                    stationIDStr = useInter.getString("stationIDArray");
                    aorIDStr = useInter.getString("AORIDArray");
                    lineIDStr = useInter.getString("lineIDArray");
                    typeIDStr = useInter.getString("typeIDArray");
                    userPhoneStr = useInter.getString("phoneNumber");
                    userRealNameStr = useInter.getString("realName");

                    Common.USER_NAME = userRealNameStr;
                    Common.USER_PHONE_NUMBER = userPhoneStr;
                    // These two flags are saved before the empty-data check, so they are written
                    // even when the user then sees the no-data toast.
                    SharedHelper.getInstance(getApplicationContext()).savePS("is_first_enter",false);
                    SharedHelper.getInstance(getApplicationContext()).savePS("has_cloud_account", true);
                    // Only the four ID strings are tested, not typeIDStr. When all four are empty
                    // the method shows a toast and starts no activity, leaving the splash in
                    // place.
                    if (projectIDStr.equals("") && stationIDStr.equals("")
                            && aorIDStr.equals("") && lineIDStr.equals("")) {
                        Utils.makeToast(getApplicationContext(), "用户无可看数据");
                    } else {
                        // This intent is built here but only started for "05", either directly or
                        // from a picker. The "11" and "18" paths build their own intents.
                        Intent userInter = new Intent(SplashActivity.this, MainActivity.class);
                        userInter.putExtra("PROJECTIDARRAY", projectIDStr);
                        userInter.putExtra("STATIONIDARRAY", stationIDStr);
                        userInter.putExtra("AORIDARRAY", aorIDStr);
                        userInter.putExtra("LINEIDARRAY", lineIDStr);
                        // Exact matches are tested before substring matches. "18" alone opens the
                        // leakage screen at once, and the device type is passed along in the
                        // intent.
                        if (typeIDStr.equals("18")) {
                            Intent intent = new Intent(SplashActivity.this, LeakageProtectionMonitorActivity.class);
                            intent.putExtra("PROJECTIDARRAY", projectIDStr);
                            intent.putExtra("STATIONIDARRAY", stationIDStr);
                            intent.putExtra("AORIDARRAY", aorIDStr);
                            intent.putExtra("LINEIDARRAY", lineIDStr);
                            intent.putExtra("DEVICETYPEIDARRAY", typeIDStr);
                            startActivity(intent);
                            finish();

                        } else if ((typeIDStr.equals("05")) || (typeIDStr.equals("11"))) {
                            PublicData.devTypeID = typeIDStr;
                            if (typeIDStr.equals("11")) {

                                Intent intent = new Intent(SplashActivity.this, FullMainActivity.class);
                                intent.putExtra("USERNAME", Common.USER_NAME);
                                startActivity(intent);
                                finish();

                            } else {
                                userInter.putExtra("DEVICETYPEIDARRAY", typeIDStr);
                                startActivity(userInter);
                                finish();
                            }

                        } else if ((typeIDStr.indexOf("05") != -1) && (typeIDStr.indexOf("11") != -1)
                                && (typeIDStr.indexOf("18") != -1)) {
                            DeviceChoiceTDM(userInter);
                        } else if ((typeIDStr.indexOf("05") != -1) && (typeIDStr.indexOf("11") != -1)) {
                            DeviceChoiceTD(userInter);
                        } else if ((typeIDStr.indexOf("11") != -1) && (typeIDStr.indexOf("18") != -1)) {
                            DeviceChoiceDM(userInter);
                        } else if ((typeIDStr.indexOf("05") != -1) && (typeIDStr.indexOf("18") != -1)) {

                            DeviceChoiceTM(userInter);
                        } else {

                            // A type string that contains none of the handled combinations ends at
                            // the login screen.
                            enterLoginActivity();
                        }

                    }


                } else {
                    enterLoginActivity();
                }
            } else {
                enterLoginActivity();
            }

        } catch (JSONException exp) {
            enterLoginActivity();
        }

    }

    /**
     * Offers all three device types. The picker is used when typeIDStr contains "05", "11" and
     * "18".
     */
    public void DeviceChoiceTDM(final Intent userInter) {
        final String[] deviceTypeItem = {"低压监测", "跌落保险", "漏保监测"};
        AlertDialog deviceTypeDialog = new AlertDialog.Builder(this)
                .setTitle("关注的系统类型")
                .setIcon(R.mipmap.ic_launcher)
                .setSingleChoiceItems(deviceTypeItem, -1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Items are matched by their label text, so the strings in
                                // deviceTypeItem and in these tests must stay the same. Each
                                // choice sets deviceType and PublicData.devTypeID to the same code
                                // before its screen starts.
                                if (deviceTypeItem[which].equals("低压监测")) {
                                    deviceType = "05";
                                    PublicData.devTypeID = "05";
                                    userInter.putExtra("DEVICETYPEIDARRAY", deviceType);
                                    startActivity(userInter);
                                    // finish comes before dismiss, but both run in the same click
                                    // callback, so the dialog is closed even though the activity
                                    // is already finishing.
                                    finish();

                                    dialog.dismiss();
                                } else if (deviceTypeItem[which].equals("跌落保险")) {
                                    deviceType = "11";
                                    PublicData.devTypeID = "11";


                                    Intent intent = new Intent(SplashActivity.this, FullMainActivity.class);
                                    intent.putExtra("USERNAME", Common.USER_NAME);
                                    startActivity(intent);
                                    finish();

                                    dialog.dismiss();
                                } else if (deviceTypeItem[which].equals("漏保监测")) {

                                    deviceType = "18";
                                    PublicData.devTypeID = "18";
                                    Intent intent = new Intent(SplashActivity.this, LeakageProtectionMonitorActivity.class);
                                    intent.putExtra("PROJECTIDARRAY", projectIDStr);
                                    intent.putExtra("STATIONIDARRAY", stationIDStr);
                                    intent.putExtra("AORIDARRAY", aorIDStr);
                                    intent.putExtra("LINEIDARRAY", lineIDStr);
                                    intent.putExtra("DEVICETYPEIDARRAY", deviceType);
                                    startActivity(intent);
                                    finish();

                                    dialog.dismiss();
                                }

                            }
                        }).create();
        // Cancelling is turned off, so back and outside touches do not close the picker. The only
        // way forward is to pick a type.
        deviceTypeDialog.setCancelable(false);
        deviceTypeDialog.show();
    }

    /**
     * Two-item version of the picker, used when typeIDStr contains "05" and "11" but not "18".
     * Each choice behaves as in DeviceChoiceTDM.
     */
    public void DeviceChoiceTD(final Intent userInter) {
        final String[] deviceTypeItem = {"低压监测", "跌落保险"};
        AlertDialog deviceTypeDialog = new AlertDialog.Builder(this)
                .setTitle("关注的系统类型")
                .setIcon(R.mipmap.ic_launcher)
                .setSingleChoiceItems(deviceTypeItem, -1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (deviceTypeItem[which].equals("低压监测")) {
                                    deviceType = "05";
                                    PublicData.devTypeID = "05";
                                    userInter.putExtra("DEVICETYPEIDARRAY", deviceType);
                                    startActivity(userInter);
                                    finish();

                                    dialog.dismiss();
                                } else if (deviceTypeItem[which].equals("跌落保险")) {
                                    deviceType = "11";
                                    PublicData.devTypeID = "11";
                                    Intent intent = new Intent(SplashActivity.this, FullMainActivity.class);
                                    intent.putExtra("USERNAME", Common.USER_NAME);
                                    startActivity(intent);
                                    finish();

                                    dialog.dismiss();
                                }
                            }
                        }).create();
        deviceTypeDialog.setCancelable(false);
        deviceTypeDialog.show();
    }

    /**
     * Picker for the "05" and "18" combination. The "18" choice copies the four ID fields into the
     * leakage screen's intent.
     */
    public void DeviceChoiceTM(final Intent userInter) {
        final String[] deviceTypeItem = {"低压监测", "漏保监测"};
        AlertDialog deviceTypeDialog = new AlertDialog.Builder(this)
                .setTitle("关注的系统类型")
                .setIcon(R.mipmap.ic_launcher)
                .setSingleChoiceItems(deviceTypeItem, -1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (deviceTypeItem[which].equals("低压监测")) {
                                    deviceType = "05";
                                    PublicData.devTypeID = "05";
                                    userInter.putExtra("DEVICETYPEIDARRAY", deviceType);
                                    startActivity(userInter);
                                    finish();

                                    dialog.dismiss();
                                } else if (deviceTypeItem[which].equals("漏保监测")) {
                                    deviceType = "18";
                                    PublicData.devTypeID = "18";
                                    Intent intent = new Intent(SplashActivity.this, LeakageProtectionMonitorActivity.class);
                                    intent.putExtra("PROJECTIDARRAY", projectIDStr);
                                    intent.putExtra("STATIONIDARRAY", stationIDStr);
                                    intent.putExtra("AORIDARRAY", aorIDStr);
                                    intent.putExtra("LINEIDARRAY", lineIDStr);
                                    intent.putExtra("DEVICETYPEIDARRAY", deviceType);
                                    startActivity(intent);
                                    finish();

                                    dialog.dismiss();
                                }


                            }
                        }).create();
        deviceTypeDialog.setCancelable(false);
        deviceTypeDialog.show();
    }

    /**
     * Picker for the "11" and "18" combination. userInter is passed in but never started here,
     * because neither choice leads to MainActivity.
     */
    public void DeviceChoiceDM(final Intent userInter) {
        final String[] deviceTypeItem = {"跌落保险", "漏保监测"};
        AlertDialog deviceTypeDialog = new AlertDialog.Builder(this)
                .setTitle("关注的系统类型")
                .setIcon(R.mipmap.ic_launcher)
                .setSingleChoiceItems(deviceTypeItem, -1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (deviceTypeItem[which].equals("跌落保险")) {
                                    deviceType = "11";
                                    PublicData.devTypeID = "11";
                                    Intent intent = new Intent(SplashActivity.this, FullMainActivity.class);
                                    intent.putExtra("USERNAME", Common.USER_NAME);
                                    startActivity(intent);
                                    finish();

                                    dialog.dismiss();
                                } else if (deviceTypeItem[which].equals("漏保监测")) {
                                    deviceType = "18";
                                    PublicData.devTypeID = "18";
                                    Intent intent = new Intent(SplashActivity.this, LeakageProtectionMonitorActivity.class);
                                    intent.putExtra("PROJECTIDARRAY", projectIDStr);
                                    intent.putExtra("STATIONIDARRAY", stationIDStr);
                                    intent.putExtra("AORIDARRAY", aorIDStr);
                                    intent.putExtra("LINEIDARRAY", lineIDStr);
                                    intent.putExtra("DEVICETYPEIDARRAY", deviceType);
                                    startActivity(intent);
                                    finish();

                                    dialog.dismiss();
                                }


                            }
                        }).create();
        deviceTypeDialog.setCancelable(false);
        deviceTypeDialog.show();
    }


    //用户配置信息
    public void setUserMessage() {
        // Writes to the "data" preferences file that getUserMessage reads. commit writes
        // synchronously and blocks until the values are stored.
        SharedPreferences settings = getSharedPreferences("data", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("name", userName);
        editor.putString("pw", passWord);
        editor.putString("deviceType", deviceType);
        editor.commit();
    }

    //取出配置的用户信息
    public void getUserMessage() {
        // Missing keys come back as empty strings. deviceType is then set to "" and not to the
        // field's starting value.
        SharedPreferences settings = getSharedPreferences("data", MODE_PRIVATE);
        userName = settings.getString("name", "");
        passWord = settings.getString("pw", "");
        deviceType = settings.getString("deviceType", "");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) { //点击返回键，退出该页面跳转到登录页
            // Only the press opens the login screen; the release is consumed as well.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                enterLoginActivity();
            }
            // Returning true for both down and up means the default back handling never runs on
            // this screen.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
