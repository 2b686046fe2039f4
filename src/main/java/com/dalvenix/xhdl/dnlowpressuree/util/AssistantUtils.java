/*
 * Static helpers used across the app. They turn Bluetooth GATT permission and property flag values
 * into readable names, convert bytes to hex text and back to characters, format numbers and dates,
 * convert dp to pixels, find the status-bar height and show toasts. The three flag tables are
 * filled by static initializers before any getter runs. getCharPermission, getCharProperty and
 * getDescPermission all go through getHashMapValue, which splits a value with no entry of its own
 * into its set bits via getElement. makeText reads Constant.Screen_Height, so where its toast
 * appears depends on that field being set beforehand.
 */
package com.dalvenix.xhdl.dnlowpressuree.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.dalvenix.xhdl.dnlowpressuree.MyApplication;
import com.dalvenix.xhdl.dnlowpressuree.View.MyToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AssistantUtils {
    private static String TAG="AssistantUtils";
    private static HashMap<Integer, String> serviceTypes = new HashMap();
    static {
        serviceTypes.put(0, "PRIMARY");
        serviceTypes.put(1, "SECONDARY");
    }
    /**
     * Plain map lookup, so a type other than 0 or 1 returns null rather than an empty string.
     */
    public static String getServiceType(int type) {
        return AssistantUtils.serviceTypes.get(type);
    }
    /**
     * Each key is a single permission bit; 0 has its own entry, so getCharPermission(0) returns
     * "UNKNOW" instead of an empty string.
     */
    private static HashMap<Integer, String> charPermissions = new HashMap();
    static {
        charPermissions.put(0, "UNKNOW");
        charPermissions.put(1, "READ");
        charPermissions.put(2, "READ_ENCRYPTED");
        charPermissions.put(4, "READ_ENCRYPTED_MITM");
        charPermissions.put(16, "WRITE");
        charPermissions.put(32, "WRITE_ENCRYPTED");
        charPermissions.put(64, "WRITE_ENCRYPTED_MITM");
        charPermissions.put(128, "WRITE_SIGNED");
        charPermissions.put(256, "WRITE_SIGNED_MITM");
    }

    public static String getCharPermission(int key) {
        return AssistantUtils.getHashMapValue(charPermissions, key);
    }

    /**
     * Property keys are single bits with no entry for 0, so getCharProperty(0) finds nothing,
     * yields no bits and returns "".
     */
    private static HashMap<Integer, String> charProperties = new HashMap();
    static {
        charProperties.put(1, "BROADCAST");
        charProperties.put(128, "EXTENDED_PROPS");
        charProperties.put(32, "INDICATE");
        charProperties.put(16, "NOTIFY");
        charProperties.put(2, "READ");
        charProperties.put(64, "SIGNED_WRITE");
        charProperties.put(8, "WRITE");
        charProperties.put(4, "WRITE_NO_RESPONSE");
    }

    public static String getCharProperty(int key) {
        return AssistantUtils.getHashMapValue(charProperties, key);
    }

    /**
     * Same keys and names as charPermissions, kept as a separate table for descriptors.
     */
    private static  HashMap<Integer, String> descPermissions = new HashMap();

    static {
        descPermissions.put(0, "UNKNOW");
        descPermissions.put(1, "READ");
        descPermissions.put(2, "READ_ENCRYPTED");
        descPermissions.put(4, "READ_ENCRYPTED_MITM");
        descPermissions.put(16, "WRITE");
        descPermissions.put(32, "WRITE_ENCRYPTED");
        descPermissions.put(64, "WRITE_ENCRYPTED_MITM");
        descPermissions.put(128, "WRITE_SIGNED");
        descPermissions.put(256, "WRITE_SIGNED_MITM");
    }

    public static String getDescPermission(int key) {
        return AssistantUtils.getHashMapValue(descPermissions, key);
    }

    /**
     * A direct hit is returned as is; otherwise the key is treated as a bit mask. For example,
     * charProperties with key 18 has no entry, getElement gives [2, 16], and the result is
     * "READ|NOTIFY|" with a trailing bar. A set bit that is not in the map is appended as the text
     * null.
     */
    private static  String getHashMapValue(HashMap<Integer, String> m, int key) {
        String value = m.get(key);
        if (!TextUtils.isEmpty(value))
            return value;
        List<Integer> lstKeys = AssistantUtils.getElement(key);
        value = "";
        for (int i = 0; i < lstKeys.size(); ++i)
            value += m.get(lstKeys.get(i)) + "|";
        return value;
    }

    /**
     * @param flags
     *
     * @return 置位的各个标志位
     */
    private static  List<Integer> getElement(int flags) {
        List<Integer> lst = new ArrayList<Integer>();
        for (int i = 0; i < 0x20; ++i) {
            int bit = 1 << i;
            // Bits are collected in ascending order. For i = 31 the bit is negative, so flags &
            // bit is never above zero and the sign bit is never reported.
            if ((flags & bit) > 0)
                lst.add(bit);
        }
        return lst;
    }


    /**
     * 获取状态栏高度
     * @param context
     *
     * @return 状态栏高度
     */
    public static int getStateHeight(Context context) {
        // Three fallbacks run in order and each applies only while the height is still 0: the
        // public "status_bar_height" dimen, then a reflective read of the internal dimen id, then
        // a fixed 20dp.
        int statusBarHeight = 0;
        //获取status_bar_height资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }

        //尝试用反射方式获取
        if (statusBarHeight == 0) {
            try { //根据类名及属性名获取属性Field对象
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                // Any failure here, such as the class or field being absent, is printed and leaves
                // the height at 0 for the last fallback.
                Object o = c.newInstance(); //获取该对象的属性
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (statusBarHeight == 0) {
            // 20dp rounded up to whole pixels; at density 2.5 this gives 50.
            statusBarHeight = (int) Math.ceil(20 * context.getResources().getDisplayMetrics().density);
        }
        Log.d(TAG,"getStateHeight statusBarHeight:"+statusBarHeight);
        return statusBarHeight;
    }

    /**
     *  将byte数组转换为16进制字符串
     */
    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        // Returns null, not "", for null or empty input; convertHexToString depends on this null
        // to return "". Output is lowercase, e.g. {0x0A, (byte) 0xFF} gives "0aff".
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 保留两位小数
     */
    public static  String formatFloat(float price) {
        // "#.00" always prints two decimals but drops a zero integer part, so 0.5 gives ".50" and
        // 3.14159 gives "3.14". DecimalFormat rounds half-even by default and uses the default
        // locale's decimal separator.
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(price);

    }


    /**
     * 公共的Toast
     */
    public static void makeText(String message) {
        try {
            Toast toast = Toast.makeText(MyApplication.getAppContext(), message, Toast.LENGTH_SHORT);
            // A Screen_Height of 0 is treated as unset and keeps the system's default toast
            // position; otherwise the toast sits a quarter of the screen height above the bottom,
            // e.g. 1920 gives 480.
            if (Constant.Screen_Height != 0)
                toast.setGravity(Gravity.BOTTOM, 0,  Constant.Screen_Height / 4);
            toast.show();
        }catch (Exception e){
            // Any failure while building or showing the toast is only logged as a warning, so
            // callers never see an exception.
            Log.w(TAG,"makeText() e:"+e.toString());
        }
    }

    /**
     * Same lowercase two-digit output as bytesToHexString, but an empty array gives "" and a null
     * array throws NullPointerException.
     */
    public static String bufferToStr(byte[] bytes) {
        int buf[] = new int[bytes.length];
        String str ="";
        for (int i = 0; i < buf.length; i++) {
            buf[i] = bytes[i] & 0xff;
            if (Integer.toHexString(buf[i]).toString().length() == 1){
                str = str + "0" + Integer.toHexString(buf[i]);
            }else{
                str = str + Integer.toHexString(buf[i]);
            }
        }
        return str;
    }

    public static int dip2px( Context context , float dpValue ) {
        final float scale = context.getResources().getDisplayMetrics().density ;
        // Adding 0.5 before the cast rounds non-negative results to the nearest pixel: 10dp at
        // density 2.75 is 27.5 + 0.5, which gives 28.
        return ( int ) (dpValue * scale + 0.5f );
    }


    /**
     * 16进制转换为ASCLL码值
     *  byte[] b 需要转换的数组
     *  String 转换结果
     */
    public static String convertHexToString(byte[] b){
        // Encodes the bytes to hex and parses each pair back, so each byte becomes one char with
        // code 0–255; {0x48, 0x69} gives "Hi".
        String str = bytesToHexString(b);
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        StringBuilder sb1 = new StringBuilder();
        // Steps two characters at a time; bytesToHexString always produces an even length, so no
        // pair is split.
        for (int i = 0; i < str.length() - 1; i = i + 2) {
            String output = str.substring(i, (i + 2));
            int decimal = Integer.parseInt(output, 16);
            sb.append((char) decimal);
            sb1.append(decimal);
        }


        return sb.toString();
    }


    public static void runOnUi(final Activity context, final String msg) {
        // The Activity is dereferenced at once to post to its UI thread; inside the runnable the
        // reference is read again when it runs, and that value is what MyToast.showToast receives.
        final WeakReference<Activity> activityReference = new WeakReference<>(context);
        activityReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyToast.showToast(activityReference.get(), msg);
            }
        });
}
    public static double roundData(double d, int n) {
        // valueOf goes through Double.toString, so 2.675 becomes the decimal 2.675 and
        // ROUND_HALF_UP gives 2.68 with n = 2.
        BigDecimal decimal = BigDecimal.valueOf(d);
        decimal = decimal.setScale(n, BigDecimal.ROUND_HALF_UP);
        return decimal.doubleValue();
    }

    /**
     * 保留一位小数
     * @param price
     * @return
     */
    public static String formatDouble4(double price){
        DecimalFormat df = new DecimalFormat("#.0");
        String text = df.format(price);
        // "#.0" drops a zero integer part, so 0.5 formats as ".5" and becomes "0.5". A negative
        // such as -0.5 formats as "-.5", does not start with ".", and is left as is.
        if (text.startsWith(".")) {
            if (text.lastIndexOf(".") == 0) {
                text = "0" + text;
            }
        }
        return text;
    }


    public static String getFormatData(long time) {
        // A new formatter on each call, with a two-digit year and a 24-hour clock, in the device's
        // default time zone.
        SimpleDateFormat sd = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
        return sd.format(new Date(time));
    }

    /**
     * Uppercase digits, so bytesToHex and bytesToHex1 produce uppercase text, unlike the lowercase
     * output of bytesToHexString and bufferToStr.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Output is spaced by spaceHexPairs, so {(byte) 0xAA, 0x01} gives "AA 01 " with a trailing space.
     * Any exception is logged and "" is returned.
     */
    public static String bytesToHex(byte[] bytes) {
        String strdata="";
        try{
            char[] hexChars = new char[bytes.length * 2];
            for ( int j = 0; j < bytes.length; j++ ) {
                // Masking removes sign extension: (byte) 0xAA is -86, & 0xFF gives 170, the high
                // nibble 170 >>> 4 is 10, giving 'A', and the low nibble 170 & 0x0F is 10, giving
                // 'A'.
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            strdata = new String(hexChars);
            strdata= spaceHexPairs(strdata);
        }catch (Exception e){
            Log.e(TAG,"bytesToHex Exception:"+e.toString());
        }
        return strdata;
    }
    //转换回完整数据
    public static String bytesToHex1(byte[] bytes) {
        // Unspaced form of bytesToHex: {(byte) 0xAA, 0x01} gives "AA01". A null array throws
        // inside the try, which logs the error and returns "".
        String strdata="";
        try{
            char[] hexChars = new char[bytes.length * 2];
            for ( int j = 0; j < bytes.length; j++ ) {
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            strdata = new String(hexChars);
        }catch (Exception e){
            Log.e(TAG,"bytesToHex Exception:"+e.toString());
        }
        return strdata;
    }
    private static String spaceHexPairs(String stvalue) {

        StringBuffer buffer = new StringBuffer();
        try {
            // Takes length / 2 pairs, so an odd trailing character is dropped; "AA01" gives "AA 01
            // ". Errors are logged under their own tag.
            for (int i = 0; i < stvalue.length() / 2; i++) {
                buffer.append(stvalue.substring(i * 2, (i + 1) * 2)).append(" ");
            }
        } catch (Exception e) {
            Log.d("DebugCheckActivity2", "myvalue Exception:" + e.toString());
        }
        return buffer.toString();
    }
}
