/*
 * Sends HTTP requests with a JSON body on ThreadPoolManager's pool and reports the results to an
 * Android Handler. The entry points post, postOne and put only queue a Runnable and return at
 * once. The worker methods prefix the path with PublicData.BaseAddressHttp, send params.toString()
 * as the body and read the whole response on HTTP 200. They then send a Message whose what is the
 * caller's code and whose obj is the response text, or 1000 with an empty string on any other
 * status or exception. postOne sends the same way but reports nothing.
 */
package com.dalvenix.xhdl.dnlowpressuree.network;

import android.os.Handler;
import android.os.Message;

import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class HttpClientUtil {

    private static final String TAG = "HttpClientUtil";

    /**
     * volatile makes the double-checked locking in getInstance see a fully constructed instance;
     * without it another thread could read a non-null reference before construction finishes.
     */
    private static volatile HttpClientUtil instance = null;

    private HttpClientUtil() {
    }

    /**
     * Package-private, so only classes in this package can obtain the client. The outer null check
     * skips locking once the instance exists; the inner check stops two threads that both saw null
     * from creating two instances.
     */
    static HttpClientUtil getInstance() {
        if (instance == null) {
            synchronized (HttpClientUtil.class) {
                if (instance == null) {
                    instance = new HttpClientUtil();
                }
            }
        }
        return instance;
    }

    public void get(String url, Map<String, String> params, Handler handler,
                    int what) {
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * Returns before the request starts. The url is relative to BaseAddressHttp, and the result
     * reaches handler later on that Handler's thread. handler must be non-null, because the worker
     * calls sendMessage on it outside its try block.
     */
    void post(String url, JSONObject params, Handler handler, final int what, final int waitTime) {
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                postRequestWithThread(url, params, handler, what, waitTime);
            }
        });
    }

    /**
     * Fire-and-forget form: there is no handler, so the caller learns nothing about success,
     * status or response.
     */
    void postOne(String url, JSONObject params, final int waitTime) {
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                postRequestWithThreadOne(url, params, waitTime);
            }
        });
    }

    /**
     * Same flow as post, but with the PUT method; the result reaches the handler under the same
     * what/1000 convention.
     */
    public void put(String url, JSONObject params, Handler handler, final int what, final int waitTime) {
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                putWithoutThread(url, params, handler, what, waitTime);
            }
        });
    }

    //异步使用的
    private void postRequestWithThread(String url, JSONObject params,
                                       Handler handler, int what, int waitTime) {
        String httpUrl = PublicData.BaseAddressHttp + url;
        LogUtils.d(TAG, "loginMessageHttp = " + httpUrl);
        // Obtained up front so that every path (success, non-200 or exception) fills this one
        // message and sends it after the finally block.
        Message msg = Message.obtain();

        HttpURLConnection httpURLConnection = null;
        try {
            URL requestUrl = new URL(httpUrl);
            httpURLConnection = (HttpURLConnection) requestUrl.openConnection();
            httpURLConnection.setRequestMethod("POST");
            // waitTime is in milliseconds and bounds both connecting and each read.
            // HttpURLConnection treats 0 as no timeout, so callers passing 0 can wait
            // indefinitely. A value of 8000 gives up after 8 seconds and lands in the catch with
            // what 1000.
            httpURLConnection.setReadTimeout(waitTime);
            httpURLConnection.setConnectTimeout(waitTime);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);

            // 请求体可能含登录密码，不写入日志
            String reqDataString = params.toString();
            OutputStream outputStream = httpURLConnection.getOutputStream();

            // getBytes() without an argument uses the platform default charset, and the response
            // is decoded with the same default below.
            outputStream.write(reqDataString.getBytes());
            outputStream.flush();
            outputStream.close();
            // Only exactly 200 counts as success; e.g. a 201 or 204 reply is reported as code 1000
            // with an empty string.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = httpURLConnection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte buffer[] = new byte[1024];
                int len = 0;
                // Copies the body in 1024-byte chunks until read returns -1, so the whole response
                // is held in memory before it becomes a String.
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                is.close();
                baos.close();
                String data = new String(baos.toByteArray());
                msg.obj = data;
                msg.what = what;
            } else {
                // 1000 is the shared failure code, so callers must choose what values other than
                // 1000 to tell success from failure.
                msg.what = 1000;
                msg.obj = "";
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "run() Exception : " + e.toString());
            msg.what = 1000;
            msg.obj = "";
        } finally {
            // Runs on every path, so the connection is released before the handler is notified.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        // Delivered through the caller's Handler, so the message is handled on the thread of that
        // Handler's Looper, not on the pool thread.
        handler.sendMessage(msg);
    }

    // 发送请求，不回传结果
    private void postRequestWithThreadOne(String url, JSONObject params, int waitTime) {
        // Uses the same request setup as postRequestWithThread, but there is no handler and the
        // result goes nowhere.
        String httpUrl = PublicData.BaseAddressHttp + url;
        LogUtils.d(TAG, "loginMessageHttp = " + httpUrl);
        Message.obtain();

        HttpURLConnection httpURLConnection = null;
        try {
            URL requestUrl = new URL(httpUrl);
            httpURLConnection = (HttpURLConnection) requestUrl.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setReadTimeout(waitTime);
            httpURLConnection.setConnectTimeout(waitTime);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);

            String reqDataString = params.toString();
            LogUtils.d(TAG, "reqData = " + reqDataString);
            OutputStream outputStream = httpURLConnection.getOutputStream();

            outputStream.write(reqDataString.getBytes());
            outputStream.flush();
            outputStream.close();
            // The body is read only on 200 and then discarded; reading it still waits for the full
            // response within the read timeout.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = httpURLConnection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte buffer[] = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                is.close();
                baos.close();
            }
        } catch (Exception e) {
            // Ends the method without logging or reporting the failure; the finally block still
            // disconnects.
            return;
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Same steps as postRequestWithThread except that the method is PUT and the request body is
     * written to the debug log.
     */
    private void putWithoutThread(String url, JSONObject params,
                                  Handler handler, int what, int waitTime) {
        String httpUrl = PublicData.BaseAddressHttp + url;
        LogUtils.d(TAG, "loginMessageHttp = " + httpUrl);
        Message msg = Message.obtain();

        HttpURLConnection httpURLConnection = null;
        try {
            URL requestUrl = new URL(httpUrl);
            httpURLConnection = (HttpURLConnection) requestUrl.openConnection();
            httpURLConnection.setRequestMethod("PUT");
            httpURLConnection.setReadTimeout(waitTime);
            httpURLConnection.setConnectTimeout(waitTime);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);

            String reqDataString = params.toString();
            LogUtils.d(TAG, "reqData = " + reqDataString);
            OutputStream outputStream = httpURLConnection.getOutputStream();

            outputStream.write(reqDataString.getBytes());
            outputStream.flush();
            outputStream.close();
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = httpURLConnection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte buffer[] = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                is.close();
                baos.close();
                String data = new String(baos.toByteArray());
                msg.obj = data;
                msg.what = what;
            } else {
                msg.what = 1000;
                msg.obj = "";
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "run() Exception : " + e.toString());
            msg.what = 1000;
            msg.obj = "";
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        handler.sendMessage(msg);
    }

}
