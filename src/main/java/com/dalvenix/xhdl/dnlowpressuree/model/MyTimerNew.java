/*
 * Sends a heartbeat write through the given XBleUtil from a java.util.Timer background thread.
 * start() schedules the write after a one-second delay and then every intervalTime milliseconds.
 * stop() cancels both the task and the Timer itself, so a stopped instance cannot be started
 * again, because Timer refuses new schedules once cancelled.
 */
package com.dalvenix.xhdl.dnlowpressuree.model;

import android.util.Log;

import com.dalvenix.xhdl.dnlowpressuree.assistant.bluetooth.XBleUtil;
import com.dalvenix.xhdl.dnlowpressuree.util.Constant;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description : 定时器
 */
public class MyTimerNew extends Timer {

    private String TAG = "MyTimerNew";

    private XBleUtil xBleUtil;
    private int intervalTime;

    public MyTimerNew(XBleUtil xBleUtil) {
        this.xBleUtil = xBleUtil;
        intervalTime = 500;
    }

    /**
     * Read only when start() schedules, so a new value affects only the next start(), not a
     * running task.
     */
    public void setIntervalTime(int time) {
        intervalTime = time;
    }

    private TimerTask timerTask;

    public void start() {
        Log.d(TAG, "startScan()");
        timerTask = new TimerTask() {
            @Override
            public void run() {
                xBleUtil.write(Constant.SignalHeartbyte, false);
            }
        };
        schedule(timerTask, 1000, intervalTime);
    }

    public void stop() {
        Log.d(TAG, "stop()");
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
            cancel();
        }
    }
}
