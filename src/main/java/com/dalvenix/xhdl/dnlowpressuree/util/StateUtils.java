/*
 * Holds process-wide status in static fields: output state, Bluetooth link connection, a message
 * selector, a timeout flag and a send state. Any code can read and write them through plain
 * getters and setters. Fields start as false or 0 and are not synchronized.
 */
package com.dalvenix.xhdl.dnlowpressuree.util;

import android.util.Log;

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
     * @param state
     */
    public static void setOutputState(boolean state) {
        // This is the only setter that logs, so each change of output state leaves a trace.
        Log.d(TAG, "setOutputState outputState:" + state);
        outputState = state;
    }

    public static boolean isBluLinkConnected() {
        return bluLinkConnected;
    }

    public static void setBluLinkConnected(boolean connected) {
        bluLinkConnected = connected;
    }

    public static int getMsgWhich() {
        return msgWhich;
    }

    public static void setMsgWhich(int which) {
        msgWhich = which;
    }

    public static boolean isIsTimeOut() {
        return isTimeOut;
    }

    public static void setIsTimeOut(boolean timeOut) {
        isTimeOut = timeOut;
    }

    public static int getSendState() {
        return sendState;
    }

    public static void setSendState(int state) {
        sendState = state;
    }



}
