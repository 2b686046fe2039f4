/*
 * Presents contact rows, each opening a confirmation dialog before acting: two place phone calls,
 * one opens a web page, and two copy an account id to the clipboard and launch WeChat. A call
 * passes through two dialogs. The row's confirm calls callPhone with a number and a code, and
 * callPhone's own confirm checks the CALL_PHONE runtime permission on API 23 and up. When that
 * permission is missing, the code becomes the request code, and onRequestPermissionsResult maps it
 * back to the same number and reopens callPhone. The codes used in the listeners and in that
 * callback must stay in step.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.myself;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.View.MyDialogAssistant;
import com.dalvenix.xhdl.dnlowpressuree.inter.DialogListener;

public class MyselfContactActivity   extends Activity
{
	private Handler appVersionHandler;
	private static final int MULTI_CHOICE_DIALOG = 0;

	private String titleText = "帮助中心";// Define the name of the interface

	private TextView  titleView;      //头布局TextView
	private Button returnButton;

	private LinearLayout linearLayoutCustomerService;    //Customer telephone
	private LinearLayout linearLayoutBeonDuty;           //Service after-sales phone
	private LinearLayout linearLayoutOfficialnetwork;    //Official website
	private LinearLayout linearLayoutWeChat;             //Official WeChat
	private LinearLayout linearLayoutWeChatData;         //Data Service Center WeChat

	/**
	 * Set at the end of onCreate. The browser and clipboard paths read it, which works because
	 * they run only from clicks after onCreate has returned.
	 */
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the custom title layout is attached right after the
		// content view.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_myself_contact);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		titleView = findViewById(R.id.Titletext);
		titleView.setText(titleText);           //  set the name

		returnButton = findViewById(R.id.returnButton);

		linearLayoutCustomerService = findViewById(R.id.my_CustomerService);
		linearLayoutBeonDuty = findViewById(R.id.my_BeonDuty);
		linearLayoutOfficialnetwork = findViewById(R.id.my_browser);
		linearLayoutWeChat = findViewById(R.id.my_wechat);
		linearLayoutWeChatData = findViewById(R.id.my_wechatdata);


		// Each row gets its own listener class; the two phone rows differ only in the number and
		// the code passed to callPhone.
		linearLayoutCustomerService.setOnClickListener(new ClickListenerCustomerServicePhone());
		linearLayoutBeonDuty.setOnClickListener(new ClickListenerBeonDutyPhone());
		linearLayoutOfficialnetwork.setOnClickListener(new ClickListenerBrowser());
		linearLayoutWeChat.setOnClickListener(new ClickListenerWeChat());
		linearLayoutWeChatData.setOnClickListener(new ClickListenerWeChatData());

		returnButton.setOnClickListener(new Returnlistener());

		context = this;
	}

	/**
	 * Implements customer service calls
	 * */
	private class ClickListenerCustomerServicePhone implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Confirming here does not dial. It hands the number to callPhone with code 1, which
			// shows a second dialog about the call permission; code 1 must match the first branch
			// of onRequestPermissionsResult.
			MyDialogAssistant.Builder builder = new MyDialogAssistant.Builder(MyselfContactActivity.this);
			builder.setTitle("温馨提示");
			builder.setMessage("您确认要拨打技术服务热线!");
			builder.setPositiveButton("确定", new DialogListener() {
				@Override
				public void onClick(DialogInterface dialog, String value) {
					callPhone("4000000001",1);   //Customer phone
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogListener() {
				@Override
				public void onClick(DialogInterface dialog, String value) {
					dialog.dismiss();
				}
			});
			builder.create2().show();

		}
	}

	/**
	 * Implement after-sale service phone calls
	 * */
	private class ClickListenerBeonDutyPhone implements View.OnClickListener{
		@Override
		public void onClick(View v) {   //Follow duty phone
			MyDialogAssistant.Builder builder = new MyDialogAssistant.Builder(MyselfContactActivity.this);
			builder.setTitle("温馨提示");
			builder.setMessage("你确认要拨打市场热线！");
			builder.setPositiveButton("确定", new DialogListener() {
				@Override
				public void onClick(DialogInterface dialog, String value) {
					// Code 2 ties this number to the second branch of onRequestPermissionsResult,
					// which reopens the permission dialog after the user answers the system
					// prompt.
					callPhone("02900000002",2);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", new DialogListener() {
				@Override
				public void onClick(DialogInterface dialog, String value) {
					dialog.dismiss();
				}
			}).create2().show();

		}
	}

	/**
	 * Access the official website
	 * */
	private class ClickListenerBrowser implements View.OnClickListener{

		@Override
		public void onClick(View v) {         //Official website
			MyDialogAssistant.Builder builder = new MyDialogAssistant.Builder(MyselfContactActivity.this);
			builder.setTitle("提示");
			builder.setMessage("是否继续访问链接:http://www.company.example/");
			builder.setPositiveButton("确定", new DialogListener() {
				@Override
				public void onClick(DialogInterface dialog, String value) {
					// A VIEW intent with an http URI lets the system choose an installed app that
					// handles web links. It is started from the activity context, so no new-task
					// flag is needed.
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse("http://www.company.example/"));
					context.startActivity(intent);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogListener() {
				@Override
				public void onClick(DialogInterface dialog, String value) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	class Returnlistener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			MyselfContactActivity.this.finish();
		}
	}

	/**
	 * WeChat public accounts are followed
	 * */
	private class ClickListenerWeChat implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			MyDialogAssistant.Builder builder = new MyDialogAssistant.Builder(MyselfContactActivity.this);
			builder.setTitle("提示");
			// Nothing is copied when this dialog appears; the copy and launch happen only on
			// confirm, in getWechatApi.
			builder.setMessage("微信号以成功复制，请前往微信搜索并关注。");
			builder.setPositiveButton("确定", new DialogListener() {
				@Override
				public void onClick(DialogInterface dialog, String value) {
					getWechatApi("Vendor_Support");
					dialog.dismiss(); //　Access to WeChat public accounts
				}
			});
			builder.setNegativeButton("取消", new DialogListener() {
				@Override
				public void onClick(DialogInterface dialog, String value) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	/**
	 * WeChat Data Service Center is opened.
	 * */
	private class ClickListenerWeChatData implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			MyDialogAssistant.Builder builder = new MyDialogAssistant.Builder(MyselfContactActivity.this);
			builder.setTitle("提示");
			builder.setMessage("微信号以成功复制，请前往微信搜索并关注。");
			builder.setPositiveButton("确定", new DialogListener() {
				@Override
				public void onClick(DialogInterface dialog, String value) {
					// Same flow as the other account row, with a different id placed on the
					// clipboard.
					getWechatApi("ExampleDataCenter");
					dialog.dismiss();//　Access to the WeChat public account of the Data Service Center
				}
			});
			builder.setNegativeButton("取消", new DialogListener() {
				@Override
				public void onClick(DialogInterface dialog, String value) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	/**
	 * Implements calling permissions
	 */

	private void callPhone(final String phone_number,final int which){

		// All work happens in the positive handler, and a null or empty number only closes the
		// dialog. On API 23 and up the call starts only if CALL_PHONE is already granted.
		// Otherwise checkReadPermission starts the system request and the flow resumes in
		// onRequestPermissionsResult. Below API 23 the manifest grants the permission at install,
		// so the call starts directly.
		MyDialogAssistant.Builder builder = new MyDialogAssistant.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("请确认是否开启拨打电话权限");
		builder.setPositiveButton("确定", new DialogListener() {
			@Override
			public void onClick(DialogInterface dialog, String value) {
				if (phone_number != null && !phone_number.equals("")) {
					if (Build.VERSION.SDK_INT >= 23) {
						if (checkReadPermission(Manifest.permission.CALL_PHONE,which)){
							// ACTION_CALL dials at once without the dialer's confirmation screen,
							// which is why CALL_PHONE is required, unlike ACTION_DIAL.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_number));
							MyselfContactActivity.this.startActivity(intent);
						}
					}else {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_number));
						MyselfContactActivity.this.startActivity(intent);
					}
				}

				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogListener() {
			@Override
			public void onClick(DialogInterface dialog, String value) {
				dialog.dismiss();
			}
		}).create().show();


	}
	/**
	 * Implement request permissions
	 */
	public boolean checkReadPermission(String permission, int requestCode) {
		// Returns true only when the permission is already granted. Otherwise it sends the system
		// request under requestCode and returns false at once; the user's answer arrives later in
		// onRequestPermissionsResult.
		int hasPermission = ContextCompat.checkSelfPermission(MyselfContactActivity.this, permission);
		boolean is_permission = true;
		if (hasPermission != PackageManager.PERMISSION_GRANTED) {
			//没有授权，进行授权
			String[] permissions = new String[1];
			permissions[0] = permission;
			ActivityCompat.requestPermissions(this, permissions, requestCode);
			is_permission = false;

		}
		return is_permission;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request codes match the which argument given to callPhone. grantResults is not read, so
		// the confirmation reappears whether the user allowed or denied. If allowed, confirming it
		// places the call; if denied, confirming asks again.
		if (requestCode == 1) {
			callPhone("4000000001",1);
		}else if (requestCode == 2) {
			callPhone("02900000002",2);
		}
	}

	/**
	 * 复制微信号至剪切板并打开微信
   	 */
	private void getWechatApi(String weChatId) {
		try {

			// The id is copied before the launch is tried, so it stays on the clipboard even when
			// the catch below runs.
			ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(weChatId);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// An explicit component naming WeChat's launcher screen. If that package or activity
			// isn't installed, startActivity throws ActivityNotFoundException and a toast is shown
			// instead.
			ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			startActivity(intent);

		} catch (ActivityNotFoundException e) {
			showToast("检查到您手机没有安装微信，请安装后使用该功能");
		}
	}
	/**
	 * Shows a short toast
	 */
	public void showToast(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg,
				Toast.LENGTH_SHORT);
		// Centered, then shifted 50 pixels down by the y offset.
		toast.setGravity(Gravity.CENTER, 0, 50);
		toast.show();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && keyCode == 0
				&& event.getRepeatCount() == 0) {

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
