/*
 * Builds the JSON body for each server endpoint and hands it to HttpClientUtil. Every request
 * except the fault-detail one starts from PublicData.reqDataJSONObj(), which supplies the shared
 * version, timestamp and device fields. Each method then adds its own keys and posts or puts to a
 * relative path with a fixed timeout. The methods return before anything is sent; results arrive
 * later on the given Handler under the caller's what code, or 1000 on failure.
 */
package com.dalvenix.xhdl.dnlowpressuree.network;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkUtils {

    private static final String TAG = "NetWorkUtils";

    public static final String SUCCESS = "Success";


    /**
     * 登录
     *
     * @param handler      请求接口回调接口实例
     * @param userName     用户名
     * @param userPassword 用户密码
     * @param what         请求数据标识
     */
    public static void reqLogin(Handler handler, String userName,
                                String userPassword, int what) {
        // Starting from the common envelope means the credentials travel together with the app
        // version, timestamp and device identifier.
        JSONObject params = PublicData.reqDataJSONObj();
        try {
            // org.json removes a key whose value is null, so a null userName or userPassword is
            // left out of the body rather than sent as null.
            params.put("userName", userName);
            params.put("userPassword", userPassword);

        } catch (JSONException e) {
            LogUtils.e(TAG, "reqJSONObjData() JSONException : " + e.toString());
        }
        // 8000 ms for connect and read; a slower server leads to the code-1000 message.
        HttpClientUtil.getInstance().post("account/api/login",
                params, handler, what, 8000);
    }

    /**
     * 获取设备树信息
     *
     * @param handler       请求接口回调接口实例
     * @param typeId        设备类型ID
     * @param stationIds    站ID串
     * @param lineIds       线路ID串
     * @param projectIds    项目id字符串
     * @param aorIds        AOR id字符串
     * @param what          请求数据标识
     */
    public static void getLPMDeviceRequest(Handler handler, String typeId,
                                           String projectIds, String stationIds, String aorIds,
                                           String lineIds, int what) {
        JSONObject params = PublicData.reqDataJSONObj();
        try {
            // Each ID argument is sent as one string under its own *Array key, with no splitting
            // or checking here.
            params.put("typeIDArray", typeId);
            params.put("projectIDArray", projectIds);
            params.put("stationIDArray", stationIds);
            params.put("AORIDArray", aorIds);
            params.put("lineIDArray", lineIds);
        } catch (JSONException e) {
            LogUtils.e(TAG, "getLPMDeviceRequest() JSONException : " + e.toString());
        }
        // Same endpoint and body as getDeviceMsgRequest, but a timeout of 0 means no timeout,
        // whereas that method gives up after 8000 ms.
        HttpClientUtil.getInstance().post("display/api/getDeviceTree",
                params, handler, what, 0);
    }

    /**
     * 获取安全保用电设备的实时数据
     *
     * @param handler    回调接口
     * @param devUniCode 安全用电设备的UniCode
     */
    public static void getLPMDeviceMsgRequest(final Context context, Handler handler,
                                              String devUniCode, int what) {
        JSONObject params = PublicData.reqDataJSONObj();
        try {
            params.put("deviceCode", devUniCode);
        } catch (JSONException e) {
            LogUtils.e(TAG, "getLPMDeviceMsgRequest() JSONException : " + e.toString());
            // The toast appears only if building the body fails; network failures arrive later
            // through the handler as code 1000, not here.
            Utils.makeToast(context, "设备实时数据获取失败 请稍后再试");
        }
        HttpClientUtil.getInstance().post("display/api/getLPMonitorLoadInfo",
                params, handler, what, 0);
    }

    /**
     * 实现安全保用电设备远控
     *
     * @param handler       回调接口
     * @param devUniCode    安全用电设备的UniCode
     * @param controlStatus 状态
     * @return 请求的 timeStamp，服务器以 controlTime 返回
     */
    public static long getLPMDeviceONOFFRequest(final Context context, Handler handler, String devUniCode,
                                                int controlStatus, int what) {
        JSONObject params = PublicData.reqDataJSONObj();
        try {
            params.put("deviceCode", devUniCode);
            params.put("controlStatus", controlStatus);
        } catch (JSONException e) {
            LogUtils.e(TAG, "getLPMDeviceONOFFRequest() JSONException : " + e.toString());
            Utils.makeToast(context, "设备遥控指令下发失败 请稍后再试");
        }
        // Allows 2 * 15 * 1000 = 30000 ms for connect and read, the longest timeout in this class.
        HttpClientUtil.getInstance().post("control/api/ctrLPMonitorSwitch",
                params, handler, what, 2 * 15 * 1000);
        // Reads back the timeStamp that reqDataJSONObj put into this same body, i.e. the device
        // clock minus 2000 ms (a clock of 10,000 gives 8,000). It is returned whether or not the
        // request later succeeds, and optLong gives 0 if the key is absent.
        return params.optLong("timeStamp");
    }

    /**
     * 获取设备树信息
     *
     * @param handler       请求接口回调接口实例
     * @param typeId        设备类型ID
     * @param stationIds    站ID串
     * @param lineIds       线路ID串
     * @param projectIds    项目id字符串
     * @param aorIds        AOR id字符串
     * @param what          请求数据标识
     */
    public static void getDeviceMsgRequest(Handler handler, String typeId,
                                           String projectIds, String stationIds, String aorIds,
                                           String lineIds, int what) {
        JSONObject params = PublicData.reqDataJSONObj();
        try {
            params.put("typeIDArray", typeId);
            params.put("projectIDArray", projectIds);
            params.put("stationIDArray", stationIds);
            params.put("AORIDArray", aorIds);
            params.put("lineIDArray", lineIds);
        } catch (JSONException e) {
            LogUtils.e(TAG, "getDeviceMsgRequest() JSONException : " + e.toString());
        }
        HttpClientUtil.getInstance().post("display/api/getDeviceTree",
                params, handler, what, 8000);
    }

    /**
     * 获取保电任务信息
     *
     * @param handler  回调接口
     * @param deviceId 保电任务号
     * @param what     请求数据标识
     */
    public static void getDropInsuranceMsgRequest(Handler handler, String deviceId, int what) {
        JSONObject params = PublicData.reqDataJSONObj();
        try {
            // The deviceId argument is sent under the key userName.
            params.put("userName", deviceId);
        } catch (JSONException e) {
            LogUtils.e(TAG, "getDropInsuranceMsgRequest() JSONException : " + e.toString());
        }
        HttpClientUtil.getInstance().post("display/api/drops",
                params, handler, what, 8000);
    }

    /*---------获取数据-----------*/

    /**
     * 获取历史记录
     *
     * @param handler   回调接口
     * @param devUniqCd 设备唯一标识uniq_cd
     * @param queryDate 查询日期
     * @param allData   是否获取所有数据
     * @param what      请求数据标识
     */
    public static void getLoadMsgData(Handler handler, String devUniqCd, String queryDate,
                                      boolean allData, int what) {
        JSONObject params = PublicData.reqDataJSONObj();
        try {
            params.put("deviceId", devUniqCd);
            params.put("queryDate", queryDate);
            // allData is sent as the string "true" or "false", not as a JSON boolean.
            params.put("allData", String.valueOf(allData));
        } catch (JSONException e) {
            LogUtils.e(TAG, "getLoadMsgData() JSONException : " + e.toString());
        }
        // Same endpoint as getLPMDeviceMsgRequest but with different keys and a 5000 ms timeout.
        HttpClientUtil.getInstance().post("display/api/getLPMonitorLoadInfo",
                params, handler, what, 5000);
    }

    /*---------保电任务-----------*/

    //保电详情
    public static void getDropLoadMsgData(Handler handler, String deviceCode, String queryDate,
                                          int what) {
        JSONObject params = PublicData.reqDataJSONObj();
        try {
            params.put("deviceCode", deviceCode);
            // TextUtils.isEmpty treats both null and "" as empty, so in either case queryDate is
            // left out of the body.
            if (!TextUtils.isEmpty(queryDate)) {
                params.put("queryDate", queryDate);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "getLoadMsgData() JSONException : " + e.toString());
        }
        HttpClientUtil.getInstance().post("display/api/drop/load",
                params, handler, what, 0);
    }

    /**
     * 设备挂牌
     *
     * @param handler    请求句柄
     * @param deviceCode 设备标识
     * @param duration   时长
     * @param operation  操作
     * @param what       识别码
     */
    public static void getOverHaulDevice(Handler handler, String deviceCode, int duration, int operation, int what) {
        JSONObject params = PublicData.reqDataJSONObj();
        try {
            params.put("deviceCode", deviceCode);
            // operation is sent as a string. duration is added, as a number, only when operation
            // is 1; e.g. operation 2 sends deviceCode and operation with no duration.
            params.put("operation", String.valueOf(operation));
            if (operation == 1)
                params.put("duration", duration);
        } catch (JSONException e) {
            LogUtils.e(TAG, "getOverHaulLine() JSONException : " + e.toString());
        }
        // Goes through put, so the reply follows the same what/1000 convention via
        // putWithoutThread.
        HttpClientUtil.getInstance().put("display/api/hang-device",
                params, handler, what, 0);
    }

    /**
     * 设备取消挂牌
     */
    public static void getCancelOverHaulDevice(Handler handler, String deviceCode, int what) {
        JSONObject params = PublicData.reqDataJSONObj();
        try {
            params.put("deviceCode", deviceCode);
        } catch (JSONException e) {
            LogUtils.e(TAG, "getCancelOverHaulLine() JSONException : " + e.toString());
        }
        HttpClientUtil.getInstance().put("display/api/cancel-hang-device",
                params, handler, what, 0);
    }

    /**
     * 获取故障详细
     */
    public static void getinsuranceFaultMsgRequest(Handler handler, JSONObject params, int what) {
        // params is sent exactly as passed, with no common envelope added here; any shared fields
        // must already be in it.
        HttpClientUtil.getInstance().post("display/api/drop/faults",
                params, handler, what, 0);
    }

    /**
     * 保电反馈
     */
    public static void postinsurancefeedbackRequest(JSONObject params) {
        LogUtils.e(TAG, "postinsurancefeedbackRequest: " + params.toString());
        // Goes through postOne, so there is no handler, result or error report; the timeout of 0
        // leaves connect and read unbounded.
        HttpClientUtil.getInstance().postOne("display/api/feedback",
                params, 0);
    }

}
