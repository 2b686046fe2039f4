package com.dalvenix.xhdl.dnlowpressuree.util;

import android.util.Log;

/**
 * Static state shared by every caller. Values stay false or 0 until set.
 */
public class StateUtils {
    private static String TAG = "StateUtils";
    private static boolean outputState;

    private static boolean bluLinkConnected; //蓝牙连接      true 连接    false 断开连接

    private static int msgWhich = 0;
    private static boolean isTimeOut = false;

    private  static int sendState;

    public static boolean isOutputState() {
        return outputState;
    }

    /**
     * 设置输出状态
     * @param outputState2
     */
    public static void setOutputState(boolean outputState2) {
        // Every output state change is logged.
        Log.d(TAG, "setOutputState outputState:" + outputState2);
        outputState = outputState2;
    }

    public static boolean isBluLinkConnected() {
        return bluLinkConnected;
    }

    public static void setBluLinkConnected(boolean bluLinkConnected1) {
        bluLinkConnected = bluLinkConnected1;
    }

    public static int getMsgWhich() {
        return msgWhich;
    }

    public static void setMsgWhich(int msgWhich1) {
        msgWhich = msgWhich1;
    }

    public static boolean isIsTimeOut() {
        return isTimeOut;
    }

    public static void setIsTimeOut(boolean isTimeOut1) {
        isTimeOut = isTimeOut1;
    }

    public static int getSendState() {
        return sendState;
    }

    public static void setSendState(int sendState1) {
        sendState = sendState1;
    }



}
