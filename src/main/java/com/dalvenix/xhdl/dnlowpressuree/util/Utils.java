/*
 * Static helpers for an Android app: network and version checks, screen and status-bar metrics,
 * dp-to-pixel conversion, date formatting and toasts. It also has parsers that turn device byte
 * frames and server JSON replies into events. The three frame parsers read a byte array from a
 * Message's Bundle, decode three phase currents and post a DeviceCallBean on the default EventBus,
 * tagged with a data-source code of 0, 1 or 2. The three tag-result parsers show a toast and, when
 * resultMsg is "Success", post an UploadEvent whose code tells subscribers which state was set. No
 * method keeps state between calls.
 */
package com.dalvenix.xhdl.dnlowpressuree.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dalvenix.xhdl.dnlowpressuree.event.UploadEvent;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceCallBean;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = "Utils";

    public static final String NETWORK_DISCONNECT = "网络连接断开，请检查网络";

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns false for a null context, a missing connectivity service or no active network;
        // true comes only from an active network that reports itself available.
        if (context != null) {
            //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            } else {
                //获取网络连接管理的对象
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    //判断当前网络是否已连接
                    return networkInfo.isAvailable();
                }
            }
        }
        return false;
    }

    /**
     * 获取当前版本号
     */
    public static String getVersionName(Context context) {
        // Fallback returned when the package lookup throws NameNotFoundException.
        String versionName = "2.0";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            // Flags 0 ask for no extra package data; only versionName is read.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "onCreate() NameNotFoundException : " + e.toString());
        }
        return versionName;
    }

    /**
     * 获取状态栏高度
     * 获取status_bar_height的值,即系统状态栏高度
     */
    public static int getStateHeight(Context activity) {
        int statusBarHeight = 0;
        Resources res = activity.getResources();
        // First source is the platform's public status_bar_height dimen resource; an id of 0 means
        // it was not found.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        if (statusBarHeight == 0) {
            try {
                // Second source, tried only when the first gave 0, is the internal R$dimen class
                // via reflection, where the static field's value is the resource id; any failure
                // is printed and the height stays 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Last resort is 20dp in pixels, rounded up, so at density 3.0 this gives 60.
        if (statusBarHeight == 0) {
            // 默认状态栏高度20dp
            statusBarHeight = (int) Math.ceil(20 * activity.getResources().getDisplayMetrics().density);
        }

        LogUtils.d(TAG, "getStateHeight statusBarHeight:" + statusBarHeight);
        return statusBarHeight;
    }

    /**
     * 简单封装Toast类，省去每次创建Toast对象和修改显示位置。
     */
    public static void makeToast(Context context, String toastText) {
        Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
        // The text is centred and shifted 50 pixels on the y axis; Toast needs a Looper thread, so
        // call this from the main thread.
        toast.setGravity(Gravity.CENTER, 0, 50);
        toast.show();
    }

    /**
     * Same as the two-argument form but with the caller's duration, normally Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void makeToast(Context context, String toastText, int length) {
        Toast toast = Toast.makeText(context, toastText, length);
        toast.setGravity(Gravity.CENTER, 0, 50);
        toast.show();
    }

    /**
     * Activity上下文
     */
    public static boolean isLiving(Activity context) {
        // True only when the activity is non-null and not finishing; each rejection is logged.
        if (context == null) {
            LogUtils.d("wisely", "activity == null");
            return false;
        }

        if (context.isFinishing()) {
            LogUtils.d("wisely", "activity is finishing");
            return false;
        }
        return true;
    }

    /**
     * 简单封装键盘类，隐藏键盘。
     *
     * @param anchor 可以用view控件或者InputMethodManager
     * @return 是否成功隐藏
     */
    public static boolean hideSoftInput(final View anchor, int flags) {
        // The anchor supplies both the context for the service and the window token; flags go
        // straight to hideSoftInputFromWindow, for example 0.
        final InputMethodManager imm = (InputMethodManager) anchor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.hideSoftInputFromWindow(anchor.getWindowToken(), flags);
        }
        return false;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Activity context) {
        // 获取屏幕分辨率宽度
        Display display = context.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        // getSize reports the app's usable display area, which can exclude system decorations such
        // as the navigation bar.
        display.getSize(point);
        return point.x;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Activity context) {
        // 获取屏幕分辨率高度
        Display display = context.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.y;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 成 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getDayTime() {
        // A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
        // the output is year-month-day in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

    public static long stringStampToLong(String timeStr) {
        // Parses year-month-day hour:minute:second in the default time zone into epoch
        // milliseconds; a ParseException is logged and yields 0, which callers can't tell apart
        // from the epoch itself.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date;
        try {
            date = format.parse(timeStr);
            return date.getTime();
        } catch (ParseException e) {
            LogUtils.d(TAG, "stringStampToLong() ParseException : " + e.toString());
            return 0;
        }
    }

    public static long getCurrenttimeSoe(String timeStr) {
        Date date = null;
        // Expects an underscore between date and time and hyphens inside the time, for example
        // 13-05-09 for 13:05:09; no Locale is given, so the default is used.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        try {
            date = format.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    public static long getTomorrowZeroSeconds() {
        // The result is the milliseconds elapsed since today's local midnight: the calendar is set
        // to 00:00:00.000 of the current day and subtracted from now, so at 01:30:00 it returns
        // 5,400,000.
        long currentTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return currentTime - calendar.getTimeInMillis();
    }

    public static String timeStampToDate(long timeStamp) {
        Date date = new Date(timeStamp);
        // Keeps only the time of day in the default time zone and drops the date part of the
        // stamp.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    public static double parseDouble(double num) {
        // Rounds half-up to two decimals, starting from the exact binary value of num, so 3.14159
        // gives 3.14 and 2.5 stays 2.5.
        return new BigDecimal(num).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 电流数据
     */
    public static void parseReceiveCallData(Message msg, String name) {
        // A null array or any length other than 9 is logged and dropped, and no event is posted.
        byte[] receiveData = msg.getData().getByteArray(name);
        LogUtils.d(TAG, "parseReceiveCallData receiveData = " + StringByteUtils.bytesToHexString(receiveData));
        if (receiveData == null || receiveData.length != 9) {
            LogUtils.e(TAG, "receiveData length error");
            return;
        }
        /**
         *   电流    2byte    实际电流=电流测量值/10     7777 - 跌落通信异常
         *   桥状态  1byte
         */
        // A相 电流
        DeviceCallBean deviceCallBean = new DeviceCallBean();
        // Each phase takes two bytes (A at 0, B at 2, C at 4); the hex text is then parsed as a
        // decimal number, so the digits a to f make Float.valueOf throw NumberFormatException.
        String Ia = StringByteUtils.bytesToHexString(StringByteUtils.subBytes(receiveData, 0, 2)).trim();
        String Ib = StringByteUtils.bytesToHexString(StringByteUtils.subBytes(receiveData, 2, 2)).trim();
        String Ic = StringByteUtils.bytesToHexString(StringByteUtils.subBytes(receiveData, 4, 2)).trim();
        // The 7777 marker becomes the fault text instead of a reading; any other value is divided
        // by 10, so text 0123 gives 12.3A.
        if (!TextUtils.equals(Ia, "7777")) {
            float IaFloat = Float.valueOf(Ia) / 10;
            deviceCallBean.setIa(String.valueOf(IaFloat) + "A");
        } else {
            deviceCallBean.setIa("跌落通信异常");
        }
        if (!TextUtils.equals(Ib, "7777")) {
            float IbFloat = Float.valueOf(Ib) / 10;
            deviceCallBean.setIb(String.valueOf(IbFloat) + "A");
        } else {
            deviceCallBean.setIb("跌落通信异常");
        }
        if (!TextUtils.equals(Ic, "7777")) {
            float IcFloat = Float.valueOf(Ic) / 10;
            deviceCallBean.setIc(String.valueOf(IcFloat) + "A");
        } else {
            deviceCallBean.setIc("跌落通信异常");
        }
        // Byte 8 holds the bridge states and bytes 6 and 7 are not read; of the last three
        // characters of the bit string, the last sets A, the middle sets B and the first sets C,
        // each true when it is 1.
        String bits = StringByteUtils.getBit(StringByteUtils.subBytes(receiveData, 8, 1)[0]);
        bits = bits.substring(bits.length() - 3);
        deviceCallBean.setAState(TextUtils.equals(String.valueOf(bits.charAt(2)), "1"));
        deviceCallBean.setBState(TextUtils.equals(String.valueOf(bits.charAt(1)), "1"));
        deviceCallBean.setCState(TextUtils.equals(String.valueOf(bits.charAt(0)), "1"));
        // 数据来源 0-电流数据 1-短数据 2-先导数据
        deviceCallBean.setDataFrom(0);
        LogUtils.d(TAG, "Call deviceCallBean = " + deviceCallBean);
        // 发送消息
        EventBus.getDefault().post(deviceCallBean);
    }

    /**
     * 短数据
     */
    public static void parseReceiveShortData(Message msg, String name) {
        byte[] receiveData = msg.getData().getByteArray(name);
        LogUtils.d(TAG, "parseReceiveShortData receiveData = " + StringByteUtils.bytesToHexString(receiveData));
        // Uses the same layout as the first six bytes of the current frame, but with no
        // bridge-state byte, so the A, B and C states are not set here.
        if (receiveData == null || receiveData.length != 6) {
            LogUtils.e(TAG, "receiveData length error");
            return;
        }
        // A相 电流
        DeviceCallBean deviceCallBean = new DeviceCallBean();
        String Ia = StringByteUtils.bytesToHexString(StringByteUtils.subBytes(receiveData, 0, 2)).trim();
        String Ib = StringByteUtils.bytesToHexString(StringByteUtils.subBytes(receiveData, 2, 2)).trim();
        String Ic = StringByteUtils.bytesToHexString(StringByteUtils.subBytes(receiveData, 4, 2)).trim();
        if (!TextUtils.equals(Ia, "7777")) {
            float IaFloat = Float.valueOf(Ia) / 10;
            deviceCallBean.setIa(String.valueOf(IaFloat) + "A");
        } else {
            deviceCallBean.setIa("跌落通信异常");
        }
        if (!TextUtils.equals(Ib, "7777")) {
            float IbFloat = Float.valueOf(Ib) / 10;
            deviceCallBean.setIb(String.valueOf(IbFloat) + "A");
        } else {
            deviceCallBean.setIb("跌落通信异常");
        }
        if (!TextUtils.equals(Ic, "7777")) {
            float IcFloat = Float.valueOf(Ic) / 10;
            deviceCallBean.setIc(String.valueOf(IcFloat) + "A");
        } else {
            deviceCallBean.setIc("跌落通信异常");
        }
        // 数据来源 0-电流数据 1-短数据 2-先导数据
        deviceCallBean.setDataFrom(1);
        LogUtils.d(TAG, "Short deviceCallBean = " + deviceCallBean);
        // 发送消息
        EventBus.getDefault().post(deviceCallBean);
    }

    /**
     * 先导数据
     */
    public static void parseReceivePilotData(Message msg, String name) {
        byte[] receiveData = msg.getData().getByteArray(name);
        LogUtils.d(TAG, "parseReceivePilotData receiveData = " + StringByteUtils.bytesToHexString(receiveData));
        // Same six-byte layout as short data; only the mA unit suffix and data source 2 differ.
        if (receiveData == null || receiveData.length != 6) {
            LogUtils.e(TAG, "receiveData length error");
            return;
        }
        // A相 电流
        DeviceCallBean deviceCallBean = new DeviceCallBean();
        String Ia = StringByteUtils.bytesToHexString(StringByteUtils.subBytes(receiveData, 0, 2)).trim();
        String Ib = StringByteUtils.bytesToHexString(StringByteUtils.subBytes(receiveData, 2, 2)).trim();
        String Ic = StringByteUtils.bytesToHexString(StringByteUtils.subBytes(receiveData, 4, 2)).trim();
        if (!TextUtils.equals(Ia, "7777")) {
            float IaFloat = Float.valueOf(Ia) / 10;
            deviceCallBean.setIa(String.valueOf(IaFloat) + "mA");
        } else {
            deviceCallBean.setIa("跌落通信异常");
        }
        if (!TextUtils.equals(Ib, "7777")) {
            float IbFloat = Float.valueOf(Ib) / 10;
            deviceCallBean.setIb(String.valueOf(IbFloat) + "mA");
        } else {
            deviceCallBean.setIb("跌落通信异常");
        }
        if (!TextUtils.equals(Ic, "7777")) {
            float IcFloat = Float.valueOf(Ic) / 10;
            deviceCallBean.setIc(String.valueOf(IcFloat) + "mA");
        } else {
            deviceCallBean.setIc("跌落通信异常");
        }
        // 数据来源 0-电流数据 1-短数据 2-先导数据
        deviceCallBean.setDataFrom(2);
        LogUtils.d(TAG, "Pilot deviceCallBean = " + deviceCallBean);
        // 发送消息
        EventBus.getDefault().post(deviceCallBean);
    }

    /**
     * 挂牌解析
     */
    public static void parseHaulDeviceResult(Context context, String result) {
        // A null or empty reply counts as failure.
        if (TextUtils.isEmpty(result)) {
            makeToast(context, "挂牌操作失败");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString throws JSONException when resultMsg is missing, which lands in the failure
            // branch; any value other than exactly Success, case included, also fails.
            if ("Success".equals(jsonObject.getString("resultMsg"))) {
                // On success the UploadEvent code is 1 here, 2 in the stop variant and 0 for
                // cancel.
                makeToast(context, "线路设置检修态成功");
                // 通知修改数据库、页面刷新
                EventBus.getDefault().post(new UploadEvent(true, 1));
            } else {
                makeToast(context, "挂牌操作失败");
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "parseHaulLineResult() JSONException : " + e.toString());
            makeToast(context, "挂牌操作失败");
        }
    }

    /**
     * 挂牌，线路停运态解析
     */
    public static void parseHaulDeviceStopResult(Context context, String result) {
        // Same flow as parseHaulDeviceResult, with its own success text and event code 2.
        if (TextUtils.isEmpty(result)) {
            makeToast(context, "挂牌操作失败");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            if ("Success".equals(jsonObject.getString("resultMsg"))) {
                makeToast(context, "线路设置停运态成功");
                // 通知修改数据库、页面刷新
                EventBus.getDefault().post(new UploadEvent(true, 2));
            } else {
                makeToast(context, "挂牌操作失败");
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "parseHaulLineResult() JSONException : " + e.toString());
            makeToast(context, "挂牌操作失败");
        }
    }

    /**
     * 取消挂牌解析
     */
    public static void parseCancelHaulDeviceResult(Context context, String result) {
        // Same flow again, with cancel texts and event code 0.
        if (TextUtils.isEmpty(result)) {
            makeToast(context, "取消挂牌操作失败");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            if ("Success".equals(jsonObject.getString("resultMsg"))) {
                makeToast(context, "取消挂牌操作成功");
                // 通知修改数据库、页面刷新
                EventBus.getDefault().post(new UploadEvent(true, 0));
            } else {
                makeToast(context, "取消挂牌操作失败");
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "parseCancelHaulLineResult() JSONException : " + e.toString());
            makeToast(context, "取消挂牌操作失败");
        }
    }
}
