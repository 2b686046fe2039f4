/*
 * Holds the process-wide server addresses and client identity used by every request, and builds
 * the common JSON envelope each request body starts from. The static fields are read each time an
 * envelope is built, so AppDeviceID and appVersion must be assigned before requests are made.
 * Endpoint paths have no leading slash, so BaseAddressHttp must end with one.
 */
package com.dalvenix.xhdl.dnlowpressuree.network;

import android.os.Build;

import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicData {

    private static final String TAG = "PublicData";

    //服务器地址: 系统属性 dnlowpressuree.BaseAddressHttp 可另设
    public static String BaseAddressHttp = System.getProperty("dnlowpressuree.BaseAddressHttp", "http://203.0.113.16:1254/FYTCloudAPPServer/");

    //报表页面地址: 系统属性 dnlowpressuree.webURLHttp 可另设
    public static String webURLHttp = System.getProperty("dnlowpressuree.webURLHttp", "http://www.vendor.example");

    public static String devTypeID;

    //设备唯一标识
    public static String AppDeviceID;

    public static String appVersion;

    /**
     * 公共接口请求数据格式整合
     */
    public static JSONObject reqDataJSONObj() {
        JSONObject reqJson = new JSONObject();
        // Two seconds are taken off the device clock; e.g. if getTime() returns 10,000, timeStamp
        // is 8,000.
        long currentTime = (new Date().getTime()) - (1000 * 2);
        try {
            reqJson.put("iVersion", 1);//版本
            // If appVersion or AppDeviceID is still null, put removes that key, so the body lacks
            // appVersion or deviceIdentifier.
            reqJson.put("appVersion", appVersion);//版本
            reqJson.put("timeStamp", currentTime);//当前时间减2秒
            reqJson.put("osVersion", Build.VERSION.RELEASE);//操作系统版本
            reqJson.put("deviceType", 2);//平台类型
            reqJson.put("deviceIdentifier", AppDeviceID);//唯一设备标识
        } catch (JSONException e) {
            LogUtils.e(TAG, "reqDataJSONObj() JSONException : " + e.toString());
        }
        // A new object is built on every call, so each request adds its own keys without affecting
        // any other.
        return reqJson;
    }

}
