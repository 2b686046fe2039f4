/*
 * Signs a user in and hands the server's reply to the next screen. onCreate opens the local
 * DBxhdlHelper store, prefills the first saved user name and password, sets up the password eye
 * toggle, and makes sure a persistent random app device ID is in PublicData. Pressing the login
 * button sends the trimmed user name and password through NetWorkUtils.reqLogin behind a progress
 * dialog. The reply arrives on LoginHandler, which closes the dialog and calls checkLoginResult.
 * On success, that method saves or clears the credentials according to the checkbox, then starts
 * ChoseEnterActivity with the returned data.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalvenix.xhdl.dnlowpressuree.activity.ChoseEnterActivity;
import com.dalvenix.xhdl.dnlowpressuree.db.DBxhdlHelper;
import com.dalvenix.xhdl.dnlowpressuree.model.User;
import com.dalvenix.xhdl.dnlowpressuree.network.Coder;
import com.dalvenix.xhdl.dnlowpressuree.network.NetWorkUtils;
import com.dalvenix.xhdl.dnlowpressuree.network.PublicData;
import com.dalvenix.xhdl.dnlowpressuree.util.Common;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity  implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	private Handler loginHandler;
	private static final int MSG_LOGIN_RESULT = 0;                  //登陆返回信息
    private static final int MSG_LOGIN_TIMEOUT = 1000;              //登陆请求超时信息

	/**
	 * Starts true to match the field's initially masked state; each tap on the eye icon flips it.
	 */
	private boolean isHidePwd = true;
	private String userNameStr = "";
	private String userPWStr = "";
	private DBxhdlHelper dBxhdlHelper;
	/**
	 * Stays null when the user table does not exist, which the prefill check in onCreate guards
	 * against.
	 */
	List<User> userList = null;
	ProgressDialog m_pDialog;                                      // 提示加载

	private CheckBox userCheckBox;
	private EditText userNameET;
	private EditText userPWET ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		dBxhdlHelper = new DBxhdlHelper(this);	
		loginHandler = new LoginHandler(LoginActivity.this);
		// Checking the table first avoids querying a table that has not been created yet.
		if(dBxhdlHelper.tabIsExist("DALVENIX_APP_USER")) {
			userList = dBxhdlHelper.queryUserDescMessage();
		}
		userNameET = findViewById(R.id.login_user_Name);
		userPWET = findViewById(R.id.login_Pwd);
		userCheckBox = findViewById(R.id.user_check_Box);
		// Checked by default, so credentials are saved after a successful login unless the user
		// unticks it.
		userCheckBox.setChecked(true);
		Button loginButton = findViewById(R.id.LoginButton);
		if(userList != null && userList.size() > 0) {
			// Only the first returned user is used; the password is read back from the userPhone
			// field, where checkLoginResult stores it.
			userNameET.setText(userList.get(0).getUserName());
			userPWET.setText(userList.get(0).getUserPhone());
		}
		passwordUI();
		loginButton.setOnClickListener(this);

		// Runs on every start, so PublicData.AppDeviceID is set before any login request is made.
		createAppDeviceId();
	}
	private void createAppDeviceId() {
		if(dBxhdlHelper.tabIsExist("DALVENIX_APP_MESSAGE")) {
			String appDeviceID = dBxhdlHelper.queryAPPDeviceDescMessage();
			// An empty result means no ID has been stored yet, so a new one is generated and
			// saved.
			if(!appDeviceID.equals("")) {
				PublicData.AppDeviceID = appDeviceID;
			}
			else {
				// Creates a 64-character random ID, stores it so later starts reuse it, and
				// publishes it.
				String appDevice = Coder.createRandomCharData(64);
				dBxhdlHelper.insertAPPDeviceMessage(appDevice);
				PublicData.AppDeviceID = appDevice;
			}
		}
		else {
			String appDevice = Coder.createRandomCharData(64);
			dBxhdlHelper.insertAPPDeviceMessage(appDevice);
			PublicData.AppDeviceID = appDevice;
		}
		// The app version name is published alongside the device ID, whichever branch ran.
		PublicData.appVersion = Utils.getVersionName(LoginActivity.this.getApplicationContext());
	}
	@Override  
    protected void onDestroy() {  
        super.onDestroy();  
    }  
    /**
     * description：查看用户登录信息是否正确，不正确进行窗口提示
     * @param loginResult
     */
	private void checkLoginResult(String loginResult) {
		LogUtils.d(TAG, "respMsg = " + loginResult);
		try{
			JSONObject jsonObject = new JSONObject(loginResult);
			// Both resultCode and data are read before either is checked, so a reply without a
			// data object throws and is only logged, even on failure.
			int resultCode = jsonObject.getInt("resultCode");
			JSONObject dataJsonObject = jsonObject.getJSONObject("data");
			if(resultCode == 0)   //成功
			{
				if(dataJsonObject.getBoolean("result"))  //判断用户是否正确
				{
					// The user name and password are read again from the fields; the password is
					// saved in the User record's phone field.
					if(userCheckBox.isChecked()) {
						userNameStr = userNameET.getText().toString().trim();
						userPWStr = userPWET.getText().toString().trim();
						User dUser = new User();
						dUser.setUserName(userNameStr);
						dUser.setUserPhone(userPWStr);
						dBxhdlHelper.insertUserMessage(dUser);
						Common.USER_NAME = userNameStr;
					}
					else {
						// Unticking the box clears every saved user, so the next start shows empty
						// fields.
						dBxhdlHelper.deleteTableData("DALVENIX_APP_USER");
					}

					Intent intent = new Intent(LoginActivity.this, ChoseEnterActivity.class);
					// The whole data object is passed on as a JSON string for ChoseEnterActivity
					// to parse.
					intent.putExtra("chose_enter", dataJsonObject.toString());
					startActivity(intent);
					LoginActivity.this.finish();
				}
				else
				{
					Utils.makeToast(LoginActivity.this.getApplicationContext(), "用户信息有误");
					// These early returns skip the dismiss at the end; LoginHandler has already
					// closed the dialog before calling this method.
					return;
				}
			}
			else
			{
				Utils.makeToast(LoginActivity.this.getApplicationContext(), "登陆失败");
				return;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, "checkLoginResult() JSONException : " + e.toString());
		}
		// Reached after a successful login or after a JSON error.
		m_pDialog.dismiss() ;
	}

	private static class LoginHandler extends Handler {
		private LoginActivity activity;

        private LoginHandler(LoginActivity activity){
            WeakReference<LoginActivity> weakReference = new WeakReference<LoginActivity>(activity);
            this.activity = weakReference.get();
        }
        @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
            case MSG_LOGIN_RESULT:
            	// The dialog is closed before the result is checked, so it is gone even if parsing
            	// fails.
            	activity.disDialog();
            	activity.checkLoginResult((String) msg.obj);
                break;
            case MSG_LOGIN_TIMEOUT:
            	activity.disDialog();
            	Utils.makeToast(activity.getApplicationContext(), "登录请求超时");
            	break;
            default:
                break;
        	}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LoginButton:                     //登录
			userNameStr = userNameET.getText().toString().trim();
			userPWStr = userPWET.getText().toString().trim();
			// Both values are trimmed first, so a name or password made only of spaces counts as
			// empty.
			if(!userNameStr.equals("") && !userPWStr.equals(""))
			{
            	if(Utils.isNetworkConnected(LoginActivity.this.getApplicationContext()))
            	{
            		// The dialog is shown before the request and closed by LoginHandler on either
            		// a result or a timeout.
            		progressDialog("正在登录中，请耐心等待...");
            		NetWorkUtils.reqLogin(loginHandler, userNameStr, userPWStr, MSG_LOGIN_RESULT);
            	}
            	else
            	{
            		Utils.makeToast(LoginActivity.this.getApplicationContext(), "网络连接断开，请检查网络");
            	}
			}
		   else
		   {
			   Utils.makeToast(LoginActivity.this.getApplicationContext(), "用户名和密码不能为空");
		   }
		default:
			break;
		}
	}
	/**
	 * description：用户登录密码是否显示
	 */
	private void passwordUI() {
		//获取用编辑框添加的小眼睛的宽度
		int eyeWidth = userPWET.getCompoundDrawablesRelative()[2].getBounds().width();
		// The lock icon stays at the start in both states; only the end icon changes.
		Drawable drawableLock = getResources().getDrawable(R.mipmap.icon_pass_word,null);
		//设置明文状态下的图片
		final Drawable drawableEyeOpen = getResources().getDrawable(R.mipmap.display,null);
		// Bounds are set to each icon's minimum size so it has a size to draw at.
		drawableEyeOpen.setBounds(0,0,drawableEyeOpen.getMinimumWidth(),drawableEyeOpen.getMinimumHeight());
		//设置不明文状态下的图片
		final Drawable drawableEyeclose = getResources().getDrawable(R.mipmap.hidden,null);
		drawableEyeclose.setBounds(0,0,drawableEyeclose.getMinimumWidth(),drawableEyeclose.getMinimumHeight());
		//为编辑框设置触摸监听
		userPWET.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					//小眼睛区域的左边界
					float eyeStart = v.getWidth() - eyeWidth - userPWET.getPaddingRight();
					//获取当前控件的宽度
					float eyeEnd = v.getWidth();

					//控件顶部
					float eyeTop = 0;
					//控件底部
					float eyeBottom = v.getHeight();

					float eventX = event.getX();
					float eventY = event.getY();

					// The tap counts only inside the strip from eyeStart to the right edge across
					// the full height. For example, with width 600, eyeWidth 48 and paddingRight
					// 12, x must fall between 540 and 600.
					if(eventX < eyeEnd  && eventX > eyeStart  && eventY > eyeTop  && eventY < eyeBottom) {
						isHidePwd = !isHidePwd;
						if (!isHidePwd) {
							//显示密码，设为明文
							userPWET.setCompoundDrawablesWithIntrinsicBounds(drawableLock, null, drawableEyeOpen, null);
							userPWET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						} else {
							//隐藏密码,设为密码形式
							userPWET.setCompoundDrawablesWithIntrinsicBounds(drawableLock, null, drawableEyeclose, null);
							userPWET.setTransformationMethod(PasswordTransformationMethod.getInstance());
						}
					}
				}
				// Returning false lets the EditText still handle the touch, so focus and cursor
				// placement keep working.
				return false;
			}
		});
	}

	public void progressDialog(String msg){
        // A new dialog is created on every call and replaces the reference, so disDialog only
        // closes the latest one.
        m_pDialog = new ProgressDialog(this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条风格，风格为圆形，旋转的
        m_pDialog.setTitle("提示");// 设置ProgressDialog 标题
        m_pDialog.setMessage(msg);// 设置ProgressDialog 提示消息
        m_pDialog.setCancelable(true);// 设置ProgressDialog 是否可以取消
        m_pDialog.setIndeterminate(false);// 设置ProgressDialog 的进度条是否不明确
        m_pDialog.show();// 让ProgressDialog显示

    }
    public void disDialog()
    {
        // m_pDialog is null until the first login attempt, so the check avoids dismissing a dialog
        // that was never created.
        if(m_pDialog!=null)
        {
            m_pDialog.dismiss();
        }
    }

}
