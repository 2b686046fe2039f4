/*
 * Performs one blocking HTTP POST per run and answers through the static MainActivity.handler, so
 * run it off the main thread and only after that handler is set. The reply body goes out as
 * msg.obj, or an empty string on a non-200 status or any exception.
 */
package com.dalvenix.xhdl.dnlowpressuree.util;

import android.os.Message;

import com.dalvenix.xhdl.dnlowpressuree.MainActivity;
import com.dalvenix.xhdl.dnlowpressuree.network.PublicData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * POSTs DATA as JSON text to PublicData.BaseAddressHttp + API_PATH and hands the reply text to
 * MainActivity.handler with what = KEY.
 */
public class WorkNetDataThread implements Runnable {
    private static final String TAG = "WorkNetDataThread";
    private String API_PATH;
    private JSONObject DATA;
    private int KEY;

    /**
     * KEY becomes the Message what field, which lets the handler route the reply to the matching
     * parser.
     */
    public WorkNetDataThread(String API_PATH, JSONObject DATA, int KEY) {
        this.API_PATH = API_PATH;
        this.DATA = DATA;
        this.KEY = KEY;
    }

    @Override
    public void run() {
        String httpUrl = PublicData.BaseAddressHttp + API_PATH;
        LogUtils.v(TAG, "loginMessageHttp = " + httpUrl);
        HttpURLConnection conn = null;
        try {
            URL url = new URL(httpUrl);
            conn = (HttpURLConnection) url.openConnection();
            // 设置请求方式为POST
            conn.setRequestMethod("POST");
            // 设置请求的超时时间
            conn.setReadTimeout(8000);
            // Allows eight seconds to connect and eight seconds per read; a timeout throws and
            // takes the catch path.
            conn.setConnectTimeout(8000);
            // 传递的数据
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            String reqData = this.DATA.toString();
            LogUtils.v(TAG, "reqData = " + reqData);

            // 获取输出流
            OutputStream out = conn.getOutputStream();
            // getBytes without a charset uses the platform default, which is UTF-8 on Android.
            out.write(reqData.getBytes());
            out.flush();
            out.close();

            // 请求失败时发送空字符串
            String msg = "";

            // Any status other than 200, including other 2xx codes, leaves msg empty.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {//请求成功
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int len;
                while ((len = inputStream.read(buff)) != -1) {
                    os.write(buff, 0, len);
                }
                inputStream.close();
                os.close();
                // Decoded with the default charset, matching how the request was encoded.
                msg = new String(os.toByteArray());
            }

            Message msgGo = new Message();
            msgGo.what = this.KEY;
            msgGo.obj = msg;
            MainActivity.handler.sendMessage(msgGo);
            LogUtils.v(TAG, "msg = " + msg);
        } catch (Exception e) {
            LogUtils.e(TAG, "run() Exception : " + e.toString());
            // A failed request is answered like a failed status: an empty string.
            MainActivity.handler.sendMessage(MainActivity.handler.obtainMessage(this.KEY, ""));
        } finally {
            // Also closes the reply stream when a read throws.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
