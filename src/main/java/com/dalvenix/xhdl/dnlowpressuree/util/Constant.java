/*
 * Shared constants for the Bluetooth device link. They cover Handler message codes, the 12-byte
 * command frames sent to the signal device, the response and message-type strings matched against
 * received hex text, send states, device names and GATT UUIDs, and database column names.
 * Screen_Height is the only mutable field; it starts at 0, and AssistantUtils.makeText reads it.
 */
package com.dalvenix.xhdl.dnlowpressuree.util;

public class Constant {
    /**
     * Must be set to the real height in pixels before toasts are placed relative to it; 0 means
     * unknown.
     */
    public static int Screen_Height = 0;
    public static final int HANDLE_SCAN_RESULT_OK = 0;
    public static final int HANDLE_UPDATE_LISTVIEW = 1;

    public static final int HANDLE_STOP_AND_CONN_XINHAO = 20;
    public static final int HANDLE_XINHAO_START_CONN = 21;
    public static final int HANDLE_XINHAO_CONN_CHANGE = 22;  //信号连接状态改变
    public static final int HANDLE_STOP_AND_CONN_QIAN = 30;
    public static final int HANDLE_QIAN_CONN_SUC = 31;
    /**
     * 信号命令
     *@value HEX_STR_LENGTH 命令长度
     * 命令帧: 0xAA 帧头, 命令字节, 0x55 帧尾
     */
    public static final int HEX_STR_LENGTH = 24;
    /**
     * Each frame is 12 bytes: 0xAA, a command byte, ten zero bytes and 0x55. Encoded with
     * bytesToHex1 that is 24 characters, which matches HEX_STR_LENGTH.
     */
    public static final byte[] SignalHeartbyte={(byte) 0xaa,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,(byte) 0x55};
    public static final byte[] SignalModeSTARTbyte = {(byte) 0xaa,0x01,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,(byte) 0x55};
    public static final byte[] SignalModeSTOPbyte = {(byte) 0xaa,0x02,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,(byte) 0x55};
    public static final byte[] ImpedanceModeSTARTbyte = {(byte) 0xaa,0x03,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,(byte) 0x55};
    public static final byte[] ImpedanceModeSTOPbyte = {(byte) 0xaa,0x04,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,(byte) 0x55};
    public static final byte[] OutputStateSTARTbyte = {(byte) 0xaa,0x05,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,(byte) 0x55};
    public static final byte[] OutputStateSTOPbyte = {(byte) 0xaa,0x06,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,(byte) 0x55};
    /**
     * Frames whose command byte is 0xF5 or 0xF6; in uppercase hex these bytes read "F5" and "F6",
     * the same text as MSG_RESP_EXCEPTION_F5 and MSG_RESP_EXCEPTION_F6.
     */
    public static final byte[] OutputopencircuitERROR1byte={(byte) 0xaa,(byte) 0xf5,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,(byte) 0x55};
    public static final byte[]  OutputopencircuitERROR2byte={(byte) 0xaa,(byte) 0xf6,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,(byte) 0x55};


    /**
     *@value MSG_WHICH_SIGNAL_START 启动信号命令
     *@value MSG_WHICH_SIGNAL_STOP 停止信号命令
     * @value MSG_WHICH_IMPEDANCE_START 启动阻抗命令
     * @value MSG_WHICH_IMPEDANCE_STOP 停止阻抗命令
     * @value MSG_MODE_SIGNAL 信令模式
     * @value MSG_MODE_IMPE 阻抗模式
     * @value MSG_RESP_* * 上传返回的命令状态
     *
     */
    public static final int MSG_WHICH_SIGNAL_START = 0;
    /**
     * Numeric command selectors, separate from the string codes below, which match two-digit
     * uppercase hex text.
     */
    public static final int MSG_WHICH_SIGNAL_STOP = 1;
    public static final int MSG_WHICH_IMPEDANCE_START = 2;
    public static final int MSG_WHICH_IMPEDANCE_STOP = 3;
    /**
     * Mode strings equal the MSGTYPE_ values with the same meaning: "12" for signal and "14" for
     * impedance.
     */
    public static final String MSG_MODE_SIGNAL = "12";
    public static final String MSG_MODE_IMPE = "14";
    /**
     * Each response code is the frame's command byte written as two uppercase hex digits, e.g.
     * 0x05 as "05", as bytesToHex1 would render it.
     */
    public static final String MSG_RESP_SIGNAL_START = "01";
    public static final String MSG_RESP_SIGNAL_STOP = "02";
    public static final String MSG_RESP_IMPEDANCE_START = "03";
    public static final String MSG_RESP_IMPEDANCE_STOP = "04";
    public static final String MSG_RESP_START = "05";//启动输出
    public static final String MSG_RESP_STOP = "06";//停止输出
    public static final String MSG_RESP_EXCEPTION_F5="F5";//开路异常
    public static final String MSG_RESP_EXCEPTION_F6="F6";//短路异常
    /**
     *@value MODE_SIGNAL 信号模式
     *@value MODE_IMPEDANCE 阻抗模式
     * @value MSGTYPE_SIGNAL 信号消息类型
     * @value MSGTYPE_IMPEDANCE 阻抗消息类型
     * @value MSGTYPE_BATTERY 电池消息类型
     */
    public final static int MODE_SIGNAL = 0;
    /**
     * The HANDLE_ codes in this class are all distinct from one another, so a Handler can switch
     * on them; any new one must avoid the values already used.
     */
    public final static int MODE_IMPEDANCE = 1;
    public final static int HANDLE_SIGNAL_DEV_STOP = 80;
    public final static int HANDLE_IMPEDANCE_DEV_STOP = 81;
    public final static String MSGTYPE_SIGNAL = "12";
    public final static String MSGTYPE_IMPEDANCE = "14";
    public final static String MSGTYPE_BATTERY = "16";
    //开始输出和结束输出
    public final static String OUTPUT_START = "启动";
    public final static String OUTPUT_STOP = "终止";
    public final static int HANDLE_OUTPUT_START_SUC = 70;
    public final static int HANDLE_OUTPUT_STOP_SUC = 71;

    /**
     * 1000 × 60 × 2 = 120000 milliseconds.
     */
    public final static long MINUTES_2 = 1000 * 60 * 2;
    public final static float LOW_BATTERY = 24f; //电池低于24V
    /**
     * Send states for a request: none, waiting for a response, response received, timed out.
     */
    public static final int SEND_STATE_NONE = 0;
    public static final int SEND_STATE_WAIT_RSP = 1;
    public static final int SEND_STATE_GET_RSP =2;
    public static final int SEND_STATE_TIME_OUT=3;

    public static final int CHECK_BOX_CLOSE = 0;
    public static final int CHECK_BOX_OPEN = 1;

    public static final int SEGMENT_SIGNAL = 0;
    public static final int SEGMENT_IMPEDANCE = 1;

    //扫描 异常 连接
    public final static int HANDLE_SEND_TIME_OUT = 0x13;//发送超时
    /**
     * 0x13 above is 19, which does not clash with these decimal codes.
     */
    public final static int HANDLE_EXCEPTION_CONN = 100;
    public final static int HANDLE_USER_DISCONNECT = 110;
    public final static int HANDLE_DEV_DISCONNECT = 111;
    public final static int HANDLE_IS_MY_CONNECT_SIGNAL_0 = 120;
    public final static int HANDLE_IS_MY_CONNECT_SIGNAL_1 = 121;
    public final static int HANDLE_IS_MY_CONNECT_QIAN_0 = 122;
    public final static int HANDLE_IS_MY_CONNECT_QIAN_1 = 123;
    public final static int HANDLE_STOP_HEARTBEAT = 130;//停止心跳
    public final static int HANDLE_UPDATE_SIGNAL = 140;
    public final static int HANDLE_UPDATE_SIGNAL_BAT = 141;
    public final static int HANDLE_UPDATE_QIAN=142;
    public final static String OL = "OL";
    public final static String BAT_LOW = "Bat:Low";

    /**
     * Not expressed in a named unit here; callers decide how 500 is applied.
     */
    public final static int HEART_BEAT_INTERVAL = 500;
    public final static int HANDLE_SIGNAL_IS_CONNECT_SUC = 150;
    public final static int HANDLE_QIAN_IS_CONNECT_SUC = 151;
    public final static int HANDLE_SCAN_FOR_TIME = 60;
    /**
     * 0x8 is simply 8.
     */
    public final static int TIME_CANCEL_DISCOVERY = 0x8;
    public static final int HANDLE_UPDATE_SIGNAL_TYPE = 160;
    public static final int HANDLE_UPDATE_BLUE_RSSI = 170;
    public static final int HANDLE_SHOW_CONNECTED = 180;
    public static final int HANDLE_CONNECTING_DIALOG = 181;


    /**
     * Matched against advertised Bluetooth device names; the patrol device has a second accepted
     * name.
     */
    public static final String DEVICE_CLAMP_BLUE_NAME = "xinghui";//钳表蓝牙
    public static final String DEVICE_PATROL_BLUE_NAME = "XH_XHY";//单片机蓝牙
    public static final String DEVICE_PATROL_BLUE_NAME_DEV = "HC-08";//单片机蓝牙
    /**
     * Both are 16-bit UUIDs, 0xFFE0 and 0xFFE1, written on the standard Bluetooth base UUID.
     */
    public static final String DEVICE_UUID_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String DEVICE_UUID_CHARACTERISTIC = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String DEVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";

    public static final String ELEC_UNIT_MA = "mA";
    public static final String ELEC_UNIT_A = "A";
    /**
     * Column names for stored clamp readings and clamp groups; they must match the database schema
     * exactly.
     */
    public static final String CLAMPDATA_COLUMN_ELECUNIT = "elecUnit";
    public static final String CLAMPDATA_COLUMN_SAVETIME = "savetime";
    public static final String CLAMPDATA_COLUMN_GROUPINDEX = "groupIndex";
    public static final String CLAMPDATA_COLUMN_ELEC = "elec";
    public static final String CLAMPDATA_COLUMN_FREQ = "freq";
    public static final String CLAMPGROUP_COLUMN_ID = "id";
    public static final String CLAMPGROUP_COLUMN_NAME = "name";
    public static final String CLAMPGROUP_COLUMN_CREATETIME = "createTime";
    public static final String CLAMPGROUP_COLUMN_ISUSE = "isUse";
    public static final int DATA_DEAL_TYPE_SIGNAL = 0x00;
    public static final int DATA_DEAL_TYPE_CLAMP = 0x01;
    public static final int CLAMP_LIST_ADD_NUM=50;

    public static final int ROW_HEIGHT = 60;
    public static final int ROW_HEIGHT_CHOICE = 120;
}
