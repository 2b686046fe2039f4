/*
 * Shared names and codes: string keys for extras or stored settings, the positions for full, short
 * and pilot call, receive-state codes and result status codes. It also holds three mutable static
 * user fields that any class can set and read.
 */
package com.dalvenix.xhdl.dnlowpressuree.util;

public class Common {
    public final static String LOAD_DATA_LIST="load_data_list";
    public final static int POSITION_FULL_CALL = 0;//全呼
    public final static int POSITION_SHORT_CALL = 1;//短路
    public final static int POSITION_PILOT_CALL = 2;//导频

    public static final int STATE_RECEIVE_DATA_CALL = 10;
    public static final int STATE_RECEIVE_DATA_SHORT = 20;
    public static final int STATE_RECEIVE_DATA_PILOT = 30;
    public static final int STATE_RECEIVE_DATA_OTHER = 30;

    public static final String HAS_CLOUD_ACCOUNT="has_cloud_account";
    public static final String IS_FIRST_ENTER = "is_first_enter";
    public static final String USERNAME="user_name";
    public static final String IS_SAVE_PASSWORD="is_save_password";
    /**
     * The result codes follow HTTP-style numbers: 200 for success, 400 for failure and 500 for a
     * failed value set.
     */
    public final static int STATE_SUCCESS = 200;
    public final static int STATE_FAILED = 400;
    public final static int STATE_SET_VALUE_FAILED = 500;
    public final static String SUCCESS="Success";
    /**
     * These are not final and start as null, so readers must handle null until some code assigns
     * them.
     */
    public static  String USER_PHONE_NUMBER;
    public static  String USER_NAME_STR;
    public static  String USER_NAME;
    public static final String DEVICE_CODE = "DeviceCode";

    public static final String IS_ENTER_ASSISTANT_FROM_FAULT = "is_enter_assistant_from_fault";
    public static final String IS_ENTER_LOGIN_FROM_ASSISTANT = "is_enter_login_from_assistant";

    public static final String ACTIVITY_ENTER_FROM = "enter_activity_from";//从哪个里面进去的
    public static final String ACTIVITY_DEVICE_BEAN = "enter_activity_device_bean";
    public static final String ACTIVITY_DEVICE_LINE_BEAN = "enter_activity_device_line_bean";

    public static final String CLICK_STATION_NAME = "click_station_name";//点击站点名字
    public static final String CLICK_LINE_NAME = "click_line_name";//支线名字
    public static final String CLICK_LINE_ITEM = "click_line_item";  //支线号


}
