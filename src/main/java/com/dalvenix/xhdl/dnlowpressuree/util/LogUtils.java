/*
 * Wraps android.util.Log so that every message is logged under the fixed tag "T-Cloud", with the
 * caller's tag prepended as "tag : msg". i, v, d and w log only when isDebuggable is true, while e
 * always logs.
 */
package com.dalvenix.xhdl.dnlowpressuree.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG="T-Cloud";


    public static void i(String tag, String msg) {
        if (isDebuggable())
            Log.i(TAG, tag+" : "+msg);
    }

    public static void v(String tag, String msg) {
        if (isDebuggable())
            Log.v(TAG, tag+" : "+msg);
    }

    public static void d(String tag, String msg) {
        if (isDebuggable())
            Log.d(TAG, tag+" : "+msg);
    }


    public static void w(String tag, String msg) {

        if (isDebuggable())
            Log.w(TAG, tag+" : "+msg);
    }

    public static void e(String tag, String msg) {
          Log.e(TAG, tag+" : "+msg);
    }

    /**
     * Hard-coded to false, so i, v, d and w print nothing.
     */
    private static boolean isDebuggable() {
        //改为true输出调试日志
        return false;
    }

}
