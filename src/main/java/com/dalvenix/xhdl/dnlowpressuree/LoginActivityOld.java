/*
 * Runs the login screen: it restores a saved user name and password from the local database, lets
 * the user toggle password saving and password visibility, and posts the credentials as JSON to
 * the account login endpoint. The click handler builds the request and a main-thread Handler, then
 * starts a LoginThread that does the HTTP POST and always reports back to that Handler through a
 * Message bundle. The Handler parses the reply, saves or clears the stored user, copies the user's
 * ID lists and profile into shared fields, and opens one screen or a chooser dialog depending on
 * the returned type IDs. onCreate also sets up the persistent device ID and app version in
 * PublicData and may ask first-time users whether they have an account.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvenix.xhdl.dnlowpressuree.View.MyDialogAssistant;
import com.dalvenix.xhdl.dnlowpressuree.assistant.activity.MainConnectActivity;
import com.dalvenix.xhdl.dnlowpressuree.db.DBxhdlHelper;
import com.dalvenix.xhdl.dnlowpressuree.insurance.activity.FullMainActivity;
import com.dalvenix.xhdl.dnlowpressuree.inter.DialogListener;
import com.dalvenix.xhdl.dnlowpressuree.model.User;
import com.dalvenix.xhdl.dnlowpressuree.network.Coder;
import com.dalvenix.xhdl.dnlowpressuree.network.PublicData;
import com.dalvenix.xhdl.dnlowpressuree.util.Common;
import com.dalvenix.xhdl.dnlowpressuree.util.SharedHelper;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivityOld extends Activity {
    /**
     * Opened in onCreate and used both at startup and in the login reply handler to read and write
     * the stored user and device ID.
     */
    private DBxhdlHelper dBxhdlHelper;
    /**
     * Replaced on every valid login click, before the worker thread starts; LoginThread posts its
     * result to whichever Handler this field holds when it finishes.
     */
    private Handler loginHandler;
    private static final String TAG = "LoginActivityOld";
    private EditText userNameET;
    private EditText userPWET;
    private Button loginButton;
    /**
     * isHidePwd starts true to match the masked password field; isSavePassWord is overwritten in
     * onCreate from the "is_save_password" preference, which defaults to true.
     */
    private boolean isHidePwd = true, isSavePassWord;
    private String userNameStr = "", userPWStr = "";
    /**
     * Set by the chooser dialogs to "05", "11" or "18" and mirrored into PublicData.devTypeID
     * before the next screen starts.
     */
    private String deviceType = "05";
    /**
     * Created by progressDialog on each login attempt and dismissed at the end of every handled
     * reply.
     */
    ProgressDialog m_pDialog;
    /**
     * Stays null when the user table does not exist; otherwise holds the rows used to prefill the
     * login fields.
     */
    List<User> userList = null;
    /**
     * Filled from the server's userInfo object on a successful login, then forwarded as extras to
     * the monitoring screens and read again by the chooser dialogs.
     */
    String projectIDStr = "", stationIDStr = "", aorIDStr = "", lineIDStr = "", typeIDStr = "", userPhoneStr = "", userRealNameStr = "";


    /**
     * Wires up the views, restores saved state and device identity, and may show the first-entry
     * dialog, all before any login request can be sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_1);
        RelativeLayout rootLayout = findViewById(R.id.root_layout);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping empty space on the root layout dismisses the soft keyboard.
                Utils.hideSoftInput(v, 0);
            }
        });

        // The table is checked before querying, so a fresh install leaves userList null instead of
        // querying a missing table.
        dBxhdlHelper = new DBxhdlHelper(this);
        if (dBxhdlHelper.tabIsExist("DALVENIX_APP_USER")) {
            userList = dBxhdlHelper.queryUserDescMessage();
        }
        userNameET = findViewById(R.id.login_user_Name);
        userPWET = findViewById(R.id.login_Pwd);
        loginButton = findViewById(R.id.LoginButton);

        // Each tap flips isSavePassWord, swaps the switch icon to match the new state and persists
        // it at once, so the choice holds even if the login never succeeds.
        final ImageView ivSwitch = findViewById(R.id.iv_switch);
        ivSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSavePassWord) {
                    ivSwitch.setImageResource(R.mipmap.icon_switch_close);
                } else {
                    ivSwitch.setImageResource(R.mipmap.icon_switch_open);
                }
                isSavePassWord = !isSavePassWord;
                SharedHelper.getInstance(getApplicationContext()).savePS("is_save_password",isSavePassWord);
            }
        });

        // Reads the saved switch state (true when never set) and sets the icon to match before any
        // tap can flip it.
        isSavePassWord = SharedHelper.getInstance(getApplicationContext()).readBooleanPS("is_save_password",true);
        if (isSavePassWord) {
            ivSwitch.setImageResource(R.mipmap.icon_switch_open);
        } else {
            ivSwitch.setImageResource(R.mipmap.icon_switch_close);

        }
        // Prefills from the first stored row; the password is kept in the User's phone field,
        // matching how the login handler writes it with setUserPhone.
        if (userList != null && userList.size() > 0) {
            userNameET.setText(userList.get(0).getUserName());
            userPWET.setText(userList.get(0).getUserPhone());
        }

        // Must run after userPWET is bound, because it measures the field's end drawable.
        passwordUI();
        loginButton.setOnClickListener(new LoginActivityOld.UserLoginButtonListener());

        // Reuses the stored device ID when one exists; if the table is missing or returns an empty
        // string, a new 64-character random ID is generated, stored and published, so
        // PublicData.AppDeviceID is always set once onCreate finishes.
        if (dBxhdlHelper.tabIsExist("DALVENIX_APP_MESSAGE")) {
            String deviceIDstr = dBxhdlHelper.queryAPPDeviceDescMessage();
            if (!deviceIDstr.equals("")) {
                PublicData.AppDeviceID = deviceIDstr;
            } else {
                deviceIDstr = Coder.createRandomCharData(64);
                dBxhdlHelper.insertAPPDeviceMessage(deviceIDstr);
                PublicData.AppDeviceID = deviceIDstr;
            }

        } else {
            String deviceIDstr = Coder.createRandomCharData(64);
            dBxhdlHelper.insertAPPDeviceMessage(deviceIDstr);
            PublicData.AppDeviceID = deviceIDstr;
        }
        // Publishes the installed version name, or the fixed fallback from getVersion when the
        // package lookup fails.
        PublicData.appVersion = getVersion();
        Intent intent = getIntent();
        // The extra defaults to false, so a plain launch counts as not coming from the assistant
        // screen.
        boolean isFromAssistant = intent.getBooleanExtra("is_enter_login_from_assistant",false);
        // 首次进入且不是从巡查助手来的，询问是否拥有账号
        if (!isFromAssistant && SharedHelper.getInstance(getApplicationContext()).readBooleanPS("is_first_enter", true)) {
            createChoseDialog();
        }
    }

    /**
     * Both buttons dismiss the dialog. The positive one also records that there is no cloud
     * account, clears the first-entry flag and hands over to MainConnectActivity, finishing this
     * screen; the negative one only dismisses, keeping the user here to log in.
     */
    private void createChoseDialog() {
        MyDialogAssistant.Builder builder = new MyDialogAssistant.Builder(this)
                .setTitle("提示")
                .setMessage("您是否拥有T-Cloud账号？")
                .setPositiveButton("暂无", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String value) {
                        dialog.dismiss();
                        SharedHelper.getInstance(getApplicationContext()).savePS("has_cloud_account",false);
                        // Clearing "is_first_enter" here stops the dialog from reappearing on the
                        // next launch; a successful login clears the same flag.
                        SharedHelper.getInstance(getApplicationContext()).savePS("is_first_enter",false);
                        Intent intent = new Intent(LoginActivityOld.this.getApplicationContext(), MainConnectActivity.class);
                        LoginActivityOld.this.startActivity(intent);
                        LoginActivityOld.this.finish();
                    }


                }).setNegativeButton("拥有", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String value) {
                        dialog.dismiss();
                    }
                });
        builder.create2().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks the PackageManager for this package's versionName; any exception is logged and the
     * fixed string "1.2" is returned instead.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.2";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    /**
     * The settings item is reported as handled but performs no action; other items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the user tap the eye icon at the end of the password field to switch between masked and
     * plain text. The three drawables are loaded once and captured by the touch listener.
     */
    private void passwordUI() {
        // The width of the end (index 2) compound drawable sets the size of the tap target used in
        // the listener below.
        final int ivEyeWidth = userPWET.getCompoundDrawablesRelative()[2].getBounds().width();
        final Drawable passwordDrawable = getResources().getDrawable(R.mipmap.icon_pass_word, null);
        final Drawable ivEyeOpen = getResources().getDrawable(R.mipmap.display, null);
        ivEyeOpen.setBounds(0, 0, ivEyeOpen.getMinimumWidth(), ivEyeOpen.getMinimumHeight());
        final Drawable ivEyeClose = getResources().getDrawable(R.mipmap.hidden, null);
        ivEyeClose.setBounds(0, 0, ivEyeClose.getMinimumWidth(), ivEyeClose.getMinimumHeight());
        userPWET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                // Only the finger-up event is checked, so one tap toggles once rather than on both
                // down and up.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The hit area runs from the eye icon's left edge to the view's right edge
                    // across the full height; for example, a 600px field with a 48px icon and 20px
                    // right padding reacts to taps with x between 532 and 600.
                    float left = v.getWidth() - ivEyeWidth - userPWET.getPaddingRight();
                    float right = v.getWidth();
                    float bottom = v.getHeight();
                    float top = 0;
                    float x = event.getX();
                    float y = event.getY();

                    // Each hit flips isHidePwd and sets both the icon and the transformation
                    // method from the new value, so the eye image and the masking always change
                    // together.
                    if (x < right && x > left && y > top && y < bottom) {
                        isHidePwd = !isHidePwd;
                        if (isHidePwd) {
                            userPWET.setCompoundDrawablesWithIntrinsicBounds(passwordDrawable, null, ivEyeClose, null);
                            userPWET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        } else {
                            userPWET.setCompoundDrawablesWithIntrinsicBounds(passwordDrawable, null, ivEyeOpen, null);
                            userPWET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }
                        consumed = false;
                    }
                }
                return consumed;
            }
        });

    }

    /**
     * Shows a short toast with the given text, shifted 50px along y, on the application context so
     * it does not depend on this activity's window.
     */
    public void loginToast(String text) {
        Toast mToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        mToast.setGravity(8, 0, 50);
        mToast.show();
    }

    /**
     * Offers all three system types after a login whose typeIDArray includes "05", "11" and "18".
     * Choosing "05" starts the prepared MainActivity intent, "11" opens FullMainActivity with the
     * user's real name, and "18" opens LeakageProtectionMonitorActivity with the four ID lists.
     * This screen finishes in every case.
     */
    public void DeviceChoiceTDM(final Intent userInter) {

        // The branches below compare the chosen label text, so these labels and the ones in the if
        // conditions must match exactly.
        final String[] deviceTypeItem = {"低压监测", "跌落保险", "漏保监测"};
        new AlertDialog.Builder(this).setTitle("关注的系统类型")
                .setIcon(R.mipmap.ic_launcher)
                .setSingleChoiceItems(
                        deviceTypeItem,// 列表
                        -1,// 初始化选择项   -1：都不选  0：第一个选中 1:第二个
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The selected type is stored both in the field and in
                                // PublicData.devTypeID before the next activity starts, so the new
                                // screen sees the current type.
                                if (deviceTypeItem[which].equals("低压监测")) {
                                    deviceType = "05";
                                    PublicData.devTypeID = deviceType;
                                    // Only this path adds DEVICETYPEIDARRAY to the caller's
                                    // MainActivity intent, which already carries the four ID-list
                                    // extras.
                                    userInter.putExtra("DEVICETYPEIDARRAY", deviceType);
                                    startActivity(userInter);
                                    finish();
                                    dialog.dismiss();
                                } else if (deviceTypeItem[which].equals("跌落保险")) {
                                    deviceType = "11";
                                    PublicData.devTypeID = deviceType;
                                    Intent intent = new Intent(LoginActivityOld.this, FullMainActivity.class);
                                    intent.putExtra("USERNAME", Common.USER_NAME);
                                    startActivity(intent);
                                    finish();
                                    dialog.dismiss();
                                } else if (deviceTypeItem[which].equals("漏保监测")) {
                                    // The leakage monitor screen is given the ID lists straight
                                    // from the fields, which the login handler filled before this
                                    // dialog could be shown.
                                    deviceType = "18";
                                    PublicData.devTypeID = deviceType;
                                    Intent intent = new Intent(LoginActivityOld.this, LeakageProtectionMonitorActivity.class);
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
                        }).create().show();
    }

    /**
     * Two-choice variant for type lists containing "05" and "11" but not "18"; its branches behave
     * like the matching ones in DeviceChoiceTDM.
     */
    public void DeviceChoiceTD(final Intent userInter) {

        final String[] deviceTypeItem = {"低压监测", "跌落保险"};
        new AlertDialog.Builder(this).setTitle("关注的系统类型")
                .setIcon(R.mipmap.ic_launcher)
                .setSingleChoiceItems(
                        deviceTypeItem,// 列表
                        -1,// 初始化选择项   -1：都不选  0：第一个选中 1:第二个
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (deviceTypeItem[which].equals("低压监测")) {
                                    deviceType = "05";
                                    PublicData.devTypeID = deviceType;
                                    userInter.putExtra("DEVICETYPEIDARRAY", deviceType);
                                    startActivity(userInter);
                                    finish();
                                    dialog.dismiss();
                                } else if (deviceTypeItem[which].equals("跌落保险")) {
                                    deviceType = "11";
                                    PublicData.devTypeID = deviceType;
                                    Intent intent = new Intent(LoginActivityOld.this, FullMainActivity.class);
                                    intent.putExtra("USERNAME", Common.USER_NAME);
                                    startActivity(intent);
                                    finish();
                                    dialog.dismiss();
                                }
                            }
                        }).create().show();
    }

    /**
     * Two-choice variant for type lists containing "05" and "18" but not "11"; its branches behave
     * like the matching ones in DeviceChoiceTDM.
     */
    public void DeviceChoiceTM(final Intent userInter) {

        final String[] deviceTypeItem = {"低压监测", "漏保监测"};
        new AlertDialog.Builder(this).setTitle("关注的系统类型")
                .setIcon(R.mipmap.ic_launcher)
                .setSingleChoiceItems(
                        deviceTypeItem,// 列表
                        -1,// 初始化选择项   -1：都不选  0：第一个选中 1:第二个
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (deviceTypeItem[which].equals("低压监测")) {
                                    deviceType = "05";
                                    PublicData.devTypeID = deviceType;
                                    userInter.putExtra("DEVICETYPEIDARRAY", deviceType);
                                    startActivity(userInter);
                                    finish();
                                    dialog.dismiss();
                                } else if (deviceTypeItem[which].equals("漏保监测")) {
                                    deviceType = "18";
                                    PublicData.devTypeID = deviceType;
                                    Intent intent = new Intent(LoginActivityOld.this, LeakageProtectionMonitorActivity.class);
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
                        }).create().show();
    }

    /**
     * Two-choice variant for type lists containing "11" and "18" but not "05". The MainActivity
     * intent passed in is not used here, because neither choice leads to it.
     */
    public void DeviceChoiceDM(final Intent userInter) {

        final String[] deviceTypeItem = {"跌落保险", "漏保监测"};
        new AlertDialog.Builder(this).setTitle("关注的系统类型")
                .setIcon(R.mipmap.ic_launcher)
                .setSingleChoiceItems(
                        deviceTypeItem,// 列表
                        -1,// 初始化选择项   -1：都不选  0：第一个选中 1:第二个
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (deviceTypeItem[which].equals("跌落保险")) {
                                    deviceType = "11";
                                    PublicData.devTypeID = deviceType;
                                    Intent intent = new Intent(LoginActivityOld.this, FullMainActivity.class);
                                    intent.putExtra("USERNAME", Common.USER_NAME);
                                    startActivity(intent);
                                    finish();
                                    dialog.dismiss();
                                } else if (deviceTypeItem[which].equals("漏保监测")) {
                                    deviceType = "18";
                                    PublicData.devTypeID = deviceType;
                                    Intent intent = new Intent(LoginActivityOld.this, LeakageProtectionMonitorActivity.class);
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
                        }).create().show();
    }

    /**
     * On a click it validates the inputs, shows the progress dialog, creates the reply Handler and
     * starts the network thread; the Handler must be assigned before the thread starts, because
     * the thread posts to the loginHandler field when it finishes.
     */
    class UserLoginButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both inputs are trimmed, so input made only of spaces counts as empty and is
            // rejected below.
            userNameStr = userNameET.getText().toString().trim();
            userPWStr = userPWET.getText().toString().trim();
            final User userMsg = new User();
            userMsg.setUserName(userNameStr);
            // The password is stored in the User's phone field; onCreate reads it back from the
            // same field to prefill the password box.
            userMsg.setUserPhone(userPWStr);

            // Set on every click, even when validation then rejects the input.
            Common.USER_NAME_STR = userNameStr;
            // The request object is built before the empty check, but it is only sent when both
            // fields are non-empty.
            final JSONObject reqDataObj = reqJSONObjData(userNameStr, userPWStr);
            if (!userNameStr.equals("") && !userPWStr.equals("")) {
                progressDialog("正在登录中，请耐心等待...");
                loginHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Bundle b = msg.getData();
                        boolean req = b.getBoolean("req");
                        String respMsg = b.getString("respJson");
                        if (req) {
                            try {
                                JSONObject jsonObj = new JSONObject(respMsg);
                                Log.v("jsonObj", jsonObj.toString());
                                // A missing resultCode, data or userInfo key throws JSONException,
                                // which ends in the generic failure toast rather than a crash.
                                int loginStatus = jsonObj.getInt("resultCode");
                                JSONObject loginMsg = jsonObj.getJSONObject("data");
                                // A reply counts as a successful login only when resultCode is 0
                                // and data.result is true; each failure level shows its own toast.
                                if (loginStatus == 0) {
                                    if (loginMsg.getBoolean("result")) {
                                        // The stored user is updated only after the server accepts
                                        // the login. With saving turned off, the whole user table
                                        // is cleared, so nothing is prefilled on the next launch.
                                        if (isSavePassWord) {
                                            dBxhdlHelper.insertUserMessage(userMsg);
                                        } else {
                                            dBxhdlHelper.deleteTableData("DALVENIX_APP_USER");
                                        }
                                        JSONObject userInfo = loginMsg.getJSONObject("userInfo");
                                        projectIDStr = userInfo.getString("projectIDArray");
                                        stationIDStr = userInfo.getString("stationIDArray");
                                        aorIDStr = userInfo.getString("AORIDArray");
                                        lineIDStr = userInfo.getString("lineIDArray");
                                        typeIDStr = userInfo.getString("typeIDArray");
                                        userPhoneStr = userInfo.getString("phoneNumber");
                                        userRealNameStr = userInfo.getString("realName");
                                        // These shared static fields carry the user's real name
                                        // and phone number to later screens; FullMainActivity is
                                        // also given the name as an extra.
                                        Common.USER_NAME = userRealNameStr;
                                        Common.USER_PHONE_NUMBER = userPhoneStr;
                                        // A successful login also marks that the user has a cloud
                                        // account and suppresses the first-entry dialog.
                                        SharedHelper.getInstance(getApplicationContext()).savePS("is_first_enter",false);
                                        SharedHelper.getInstance(getApplicationContext()).savePS("has_cloud_account",true);
                                        // The user needs at least one non-empty project, station,
                                        // AOR or line list to continue; if all four are empty, a
                                        // toast reports that there is no data to view.
                                        if (!projectIDStr.equals("") || !stationIDStr.equals("") || !aorIDStr.equals("") || !lineIDStr.equals("")) {
                                            Intent userInter = new Intent(LoginActivityOld.this, MainActivity.class);
                                            userInter.putExtra("PROJECTIDARRAY", projectIDStr);
                                            userInter.putExtra("STATIONIDARRAY", stationIDStr);
                                            userInter.putExtra("AORIDARRAY", aorIDStr);
                                            userInter.putExtra("LINEIDARRAY", lineIDStr);
                                            // Exact single types are checked first: "18" alone
                                            // opens the leakage monitor, and "05" or "11" alone
                                            // opens MainActivity or FullMainActivity. Mixed lists
                                            // are matched by substring with the three-type case
                                            // first. For example, a typeIDArray containing "05"
                                            // and "18" but not "11" fails the two earlier
                                            // combination tests and reaches DeviceChoiceTM.
                                            if (typeIDStr.equals("18")) {
                                                Intent intent = new Intent(LoginActivityOld.this, LeakageProtectionMonitorActivity.class);
                                                intent.putExtra("PROJECTIDARRAY", projectIDStr);
                                                intent.putExtra("STATIONIDARRAY", stationIDStr);
                                                intent.putExtra("AORIDARRAY", aorIDStr);
                                                intent.putExtra("LINEIDARRAY", lineIDStr);
                                                intent.putExtra("DEVICETYPEIDARRAY", typeIDStr);
                                                startActivity(intent);
                                            } else if (typeIDStr.equals("05") || typeIDStr.equals("11")) {
                                                // Only the single "05" or "11" case sets devTypeID
                                                // here; the chooser dialogs set it themselves once
                                                // the user picks.
                                                PublicData.devTypeID = typeIDStr;
                                                if (typeIDStr.equals("11")) {
                                                    Intent intent = new Intent(LoginActivityOld.this, FullMainActivity.class);
                                                    intent.putExtra("USERNAME", Common.USER_NAME);
                                                    startActivity(intent);
                                                    finish();
                                                } else {
                                                    userInter.putExtra("DEVICETYPEIDARRAY", typeIDStr);
                                                    startActivity(userInter);
                                                    finish();
                                                }
                                            } else if (typeIDStr.indexOf("05") != -1 && typeIDStr.indexOf("11") != -1 && typeIDStr.indexOf("18") != -1) {
                                                DeviceChoiceTDM(userInter);
                                            } else if (typeIDStr.indexOf("05") != -1 && typeIDStr.indexOf("11") != -1) {
                                                DeviceChoiceTD(userInter);
                                            } else if (typeIDStr.indexOf("11") != -1 && typeIDStr.indexOf("18") != -1) {
                                                DeviceChoiceDM(userInter);
                                            } else if (typeIDStr.indexOf("05") != -1 && typeIDStr.indexOf("18") != -1) {
                                                DeviceChoiceTM(userInter);
                                            } else {
                                                loginToast("系统组合有误");
                                            }
                                        } else {
                                            loginToast("用户无可看数据");
                                        }
                                    } else {
                                        loginToast("用户信息有误");
                                    }
                                } else {
                                    loginToast("登录失败");
                                }
                            } catch (JSONException e) {
                                loginToast("登录失败");
                            }
                        } else {
                            loginToast("请求失败，请稍后重试");
                        }
                        // Reached after every outcome, including caught JSONException, so the
                        // progress dialog never outlives the request.
                        m_pDialog.dismiss();
                    }
                };
                // The blocking HTTP call runs on its own thread, and the result comes back only
                // through loginHandler.
                new Thread(new LoginThread(reqDataObj)).start();
            } else {
                loginToast("用户名和密码不能为空");
            }

        }

        /**
         * Starts from the common request object from PublicData, then adds the current time in
         * epoch milliseconds, the user name and the password; if a put fails, the error is printed
         * and the object is returned as filled so far.
         */
        private JSONObject reqJSONObjData(String userNameStr, String userPasswordStr) {
            JSONObject reqDataObj = PublicData.reqDataJSONObj();
            long timeStamp = new Date().getTime();
            try {
                reqDataObj.put("timeStamp", timeStamp);
                reqDataObj.put("userName", userNameStr);
                reqDataObj.put("userPassword", userPasswordStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return reqDataObj;
        }

        /**
         * Creates a new spinner dialog for each login and stores it in m_pDialog, where the reply
         * handler dismisses it. Because it is cancelable, the user can close it with Back while
         * the request is still running.
         */
        public void progressDialog(String title) {

            m_pDialog = new ProgressDialog(LoginActivityOld.this);
            // 设置进度条风格，风格为圆形，旋转的
            m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // 设置ProgressDialog 标题
            m_pDialog.setTitle("提示");
            // 设置ProgressDialog 提示信息
            m_pDialog.setMessage(title);
            // 设置ProgressDialog 是否可以按退回按键取消
            m_pDialog.setCancelable(true);
            // 设置ProgressDialog 的进度条是否不明确
            m_pDialog.setIndeterminate(false);
            // 让ProgressDialog显示
            m_pDialog.show();
        }

    }

    /**
     * Holds the request body and the outcome for one login attempt. run() leaves req false and
     * respMsg empty unless the server answers HTTP 200.
     */
    public class LoginThread implements Runnable {

        String respMsg = "";
        Boolean req = false;
        private JSONObject reqDataObj;

        public LoginThread(JSONObject reqDataJSONObj) {
            reqDataObj = reqDataJSONObj;
        }

        @Override
        public void run() {
            // The endpoint is the shared base address from PublicData with the fixed
            // "account/api/login" path appended.
            String urlPath = PublicData.BaseAddressHttp + "account/api/login";
            Log.v("loginMessageHttp", urlPath);
            StringBuilder sb = new StringBuilder();
            HttpURLConnection conn = null;
            try {
                // 1.利用地址url创建一个HttpURLConnection对象
                URL url = new URL(urlPath);
                conn = (HttpURLConnection) url.openConnection();
                // 2.设置请求方式
                conn.setRequestMethod("POST");
                // 3.设置请求参数等
                // 设置连接超时时间和读取超时时间
                conn.setReadTimeout(8000);
                // Connect and read each time out after 8000 ms; a timeout throws and is reported
                // as a failed request.
                conn.setConnectTimeout(8000);
                // 设置是否允许输出
                conn.setDoOutput(true);
                // 设置是否允许输入
                conn.setDoInput(true);
                // 设置是否用缓存
                conn.setUseCaches(false);

                // 发送json数据
                String reqDataJsonStr = reqDataObj.toString();
                // The JSON is sent as the raw POST body in the platform default charset; writing
                // to the output stream is what actually starts the request.
                OutputStream os = conn.getOutputStream();
                os.write(reqDataJsonStr.getBytes());
                os.flush();
                os.close();

                // 4.获取服务器返回的状态码
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // 5.如果状态码为200就是正常返回
                    // 获取返回输入流
                    InputStream inputStream = conn.getInputStream();
                    // 6.处理输入流
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Reads the body in 1024-byte chunks until end of stream, so a reply of any
                    // length is collected in full before it is decoded.
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }

                    inputStream.close();
                    baos.close();
                    // The collected bytes are decoded with the platform default charset, and req
                    // is set true only after the full body has been read.
                    respMsg = new String(baos.toByteArray());
                    req = true;

                }


            } catch (Exception e) {
                // Any exception in connecting, writing or reading ends here; the handler checks
                // only req, so this text is never parsed as JSON.
                respMsg = "请求失败 请稍后再试";
                req = false;
            } finally {
                // The connection is released whether the request succeeded, got a non-200 status
                // or threw.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // A result is posted on every path, so the handler always runs and always dismisses
            // the progress dialog.
            Message msg = new Message();
            Bundle b = new Bundle();


            b.putString("respJson", respMsg);
            b.putBoolean("req", req);
            msg.setData(b);
            // Posts to the Handler held in the field at this moment; if the button was clicked
            // again meanwhile, that newer Handler receives this reply.
            loginHandler.sendMessage(msg);
        }

    }

}
