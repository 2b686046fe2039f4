/*
 * Two static toast helpers both go through runOnMain. runOnMain runs the work inline when already
 * on the main looper and otherwise posts it to a Handler bound to that looper. showToast delegates
 * to Utils.makeToast. showToastFast keeps the last Toast in a static field and cancels it before
 * showing the next, so rapid calls replace rather than queue.
 */
package com.dalvenix.xhdl.dnlowpressuree.View;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

/**
 * 公共的Toast。可在任意线程调用（蓝牙回调），显示总在主线程。
 */
public class MyToast {

    private static Toast fastToast;

    public static void showToast(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Utils.makeToast(context, msg);
            }
        });
    }

    /**
     * 短Toast，替换上一次showToastFast显示的内容。
     */
    public static void showToastFast(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (fastToast != null) {
                    fastToast.cancel();
                }
                fastToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                fastToast.show();
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
