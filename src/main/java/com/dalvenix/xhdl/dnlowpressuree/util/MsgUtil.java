/*
 * Decodes Bluetooth notifications from two kinds of device, chosen by a substring of the device
 * name, and passes the decoded values to one shared static BlueDataInterface. setBlueDataInterface
 * must install it first; otherwise each callback throws, and the exception is caught and logged.
 * For the first kind, each notification becomes a hex string that is checked against a fixed frame
 * length. A complete frame yields a status code through msgResp and then, for one characteristic
 * UUID, measurement or battery values. The second kind is parsed as one 22-character clamp frame.
 * dealMsgResp later turns a status code into Handler messages that cancel the pending send
 * timeout.
 */
package com.dalvenix.xhdl.dnlowpressuree.util;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalvenix.xhdl.dnlowpressuree.assistant.activity.MainConnectActivity;
import com.dalvenix.xhdl.dnlowpressuree.inter.BlueDataInterface;

import java.util.Arrays;
import java.util.UUID;

public class MsgUtil {
    private static String TAG = "MsgUtil";
    /**
     * The single receiver for every decoded value. It is static, so the last call to
     * setBlueDataInterface applies to all devices.
     */
    private static BlueDataInterface blueDataInterface;
    /**
     * Hex characters kept between notifications by dealData; null means none are held.
     */
    private static String stickyBagStr;

    public static void setBlueDataInterface(BlueDataInterface dataInterface){
        blueDataInterface = dataInterface;
    }

    public static BlueDataInterface getBlueDataInterface(){
        return blueDataInterface;
    }

    /**
     * Called once per notification. Any exception from the steps below is caught at the end, so a
     * bad packet is logged and skipped without affecting later ones.
     */
    public static void dealData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        try {
            String name = gatt.getDevice().getName();
            // The device name selects the decoder; a name that matches neither substring is
            // ignored.
            if(name.contains("XH_XHY")){
                String hexStr = AssistantUtils.bytesToHexString(characteristic.getValue());
                Log.d(TAG, "onCharacteristicChanged() hexStr:" + hexStr);

                UUID uuid = characteristic.getUuid();

                // Join a short packet with the remainder of the previous one
                if(hexStr.length() < Constant.HEX_STR_LENGTH && stickyBagStr != null){
                    hexStr = stickyBagStr + hexStr;
                }else if(hexStr.length() < Constant.HEX_STR_LENGTH && stickyBagStr == null){
                    Log.e(TAG, "onCharacteristicChanged error hexStr:" + hexStr);
                }


                // An over-long string is cut to its first HEX_STR_LENGTH characters so that the
                // frame test below can match.
                if(hexStr.length() > Constant.HEX_STR_LENGTH){
                    stickyBagStr = hexStr.substring(Constant.HEX_STR_LENGTH);
                    hexStr = hexStr.substring(0, Constant.HEX_STR_LENGTH);
                }


                if(hexStr.length() == Constant.HEX_STR_LENGTH) {
                    stickyBagStr = null;
                    // Characters 2-3 (the second byte) are the default type code, used when the
                    // raw bytes match none of the fixed status packets below.
                    String typeCode = hexStr.substring(2, 4);

                    // Status packets are recognised by comparing the raw notification bytes, not
                    // the hex frame, with fixed byte arrays. Each one maps to a two-character code
                    // that dealMsgResp checks.
                    if(Arrays.equals(Constant.OutputopencircuitERROR1byte, characteristic.getValue())){
                        blueDataInterface.msgResp(0, "F5");
                    }else if(Arrays.equals(Constant.OutputopencircuitERROR2byte, characteristic.getValue())){
                        blueDataInterface.msgResp(0, "F6");
                    }else if(Arrays.equals(Constant.SignalModeSTOPbyte, characteristic.getValue())){
                        blueDataInterface.msgResp(0, "02");
                    }else if(Arrays.equals(Constant.ImpedanceModeSTOPbyte, characteristic.getValue())){
                        blueDataInterface.msgResp(0, "04");
                    }else if(Arrays.equals(Constant.OutputStateSTARTbyte, characteristic.getValue())){
                        blueDataInterface.msgResp(0, "05");
                    }else if(Arrays.equals(Constant.OutputStateSTOPbyte, characteristic.getValue())){
                        blueDataInterface.msgResp(0, "06");
                    }else{
                        blueDataInterface.msgResp(0, typeCode);
                    }
                    // Every complete frame, whether a status packet or not, also goes to the
                    // measurement decoder.
                    dataDealSignal(hexStr, uuid);
                }else{
                    // A joined string still short of a frame becomes the new remainder.
                    if(stickyBagStr != null){
                        stickyBagStr = hexStr;
                    }
                    Log.d(TAG, "onCharacteristicChanged() end");
                }
            }else if(name.contains("xinghui")){
                String msg = AssistantUtils.bytesToHex1(characteristic.getValue());
                dataDealClampNew(msg);
            }
        } catch (Exception e) {
            Log.e(TAG, "dealData Exception:" + e.toString());
        }
    }

    /**
     * Expects exactly 22 hex characters (11 bytes) starting with 5AA5; any other message is
     * ignored without a log.
     */
    private static void dataDealClampNew(String msg) {
        try{
            if(msg.length() == 22 && msg.substring(0, 4).equalsIgnoreCase("5AA5")){
                boolean isOL = false;
                int Freq = 0;
                float elecValue = 0;
                String unit = null;
                String str_Freq = msg.substring(4, 6);
                // Frequency codes 00, 01 and 02 give 22, 50 and 60; any other code leaves 0.
                if(str_Freq.equals("00")){
                    Freq = 22;
                }else if(str_Freq.equals("01")){
                    Freq = 50;
                }else if(str_Freq.equals("02")){
                    Freq = 60;
                }
                String str_Unit = msg.substring(6, 8);

                // Unit code 00 is mA and 01 is A; any other code leaves the unit null.
                if(str_Unit.equals("00")){
                    unit = "mA";
                }else if(str_Unit.equals("01")){
                    unit = "A";
                }

                int elec  = Integer.parseInt(msg.substring(8, 12), 16); //整数数据
                int point = Integer.parseInt(msg.substring(12, 14), 16); //小数点位数
                // The reading is the 16-bit integer divided by ten to the power of the decimal
                // count. For example, 04D2 with 02 gives 1234 / 100 = 12.34. A zero integer leaves
                // 0.
                if(elec > 0 && point >= 0){
                    elecValue = (float) (elec * 1.0F / Math.pow(10.0D, point));
                }

                // The overload flag is set only when the byte at characters 14-15 equals 2.
                isOL = Integer.parseInt(msg.substring(14, 16), 16) == 2;

                Log.d(TAG, "dataDealClampNew isOL:" +  isOL + " freqData:" +  Freq+ " elecData:" +  elecValue + " elecUnit:" +  unit);
                // The first argument is always false on this path.
                blueDataInterface.setClampData(false, isOL, Freq, elecValue, unit);
            }
        }catch (Exception ex){
            Log.e(TAG, "dataDealClampNew Exception:" + ex.toString());
        }

    }

    /**
     * Only frames from one characteristic UUID are decoded. Types 12 and 14 carry voltage and
     * current, 16 carries battery, and other types are ignored.
     */
    private static void dataDealSignal(String hexStr, UUID uuid) {
        try{
            if("0000ffe1-0000-1000-8000-00805f9b34fb".equals(uuid.toString())) {
                String typeMsg = hexStr.substring(2, 4);
                                   if("12".equals(typeMsg) || "14".equals(typeMsg)){
                   // The mode label is updated only while MainConnectActivity reports an output
                   // value of 0.
                   if(MainConnectActivity.getIsOutput() == 0){
                       if("12".equals(typeMsg)){
                           blueDataInterface.setTvType(Constant.MODE_SIGNAL);
                       }else if("14".equals(typeMsg)){
                           blueDataInterface.setTvType(Constant.MODE_IMPEDANCE);
                       }

                   }
                    // Voltage is little-endian in bytes 2-3: characters 6-7 are placed before 4-5,
                    // so E8 03 gives 03E8 = 1000.
                    int FVoltage = Integer.parseInt(hexStr.substring(6, 8) + hexStr.substring(4, 6),16);//电压
                   float FElectricCur = 0;//电流
                    float impedance = 0;
                   try{
                       int point = Integer.parseInt(hexStr.substring(12, 14),16);// 小数点位数
                       // Current uses bytes 4-5, swapped the same way and divided by 100, so F4 01
                       // gives 500 / 100 = 5.0. If parsing fails, the current stays 0.
                       FElectricCur = Float.parseFloat(AssistantUtils.formatDouble4(Integer.parseInt(hexStr.substring(10, 12) + hexStr.substring(8, 10),16) * 1.0F / 100));
                       Log.d(TAG, "");
                   }catch (Exception ex){
                   }

                   // Impedance is voltage divided by current, for example 1000 / 5.0 = 200.
                   float rawImpedance = FVoltage / FElectricCur;
                   try{
                       impedance = Float.parseFloat(AssistantUtils.formatDouble4(rawImpedance));
                   }catch (Exception ex){

                   }
                               Log.d(TAG, "dataDealSignal() typeMsg:" +  typeMsg + " voltage:" +  FVoltage + " electricCur:" +   FElectricCur + " impedance : " + rawImpedance +" " + impedance);
                               blueDataInterface.setVoltageAndElectricCur(FVoltage, FElectricCur, impedance, typeMsg);
                           }else if("16".equals(typeMsg)){
                               // Battery uses the same swapped bytes as voltage, divided by 100,
                               // so 68 01 gives 360 / 100 = 3.6.
                               blueDataInterface.setBattery(Integer.parseInt(hexStr.substring(6, 8) + hexStr.substring(4, 6),16) * 1.0F / 100);
                           }
            }
        }catch (Exception ex){
            Log.e(TAG, "dataDealSignal Exception:" + ex.toString());
        }
    }


    /**
     * Status codes cancel pending HANDLE_SEND_TIME_OUT first. F5 and F6 post message 100 with text,
     * 06 posts HANDLE_OUTPUT_STOP_SUC, and 05 posts HANDLE_OUTPUT_START_SUC.
     */
    public static void dealMsgResp(String msgResp, Handler handler, Activity activity){
        if("F5".equalsIgnoreCase(msgResp)){
            Log.d(TAG, "dealMsgResp msgResp:" + msgResp);
            // Removing the pending timeout message first stops it from being delivered after a
            // reply has arrived.
            handler.removeMessages(Constant.HANDLE_SEND_TIME_OUT);
            // Message 100 carries its display text in obj, unlike the empty success messages
            // below.
            Message message = handler.obtainMessage(100);
                        message.obj = "\u8f93\u51fa\u5f00\u8def\uff0c\u8bf7\u68c0\u67e5\u56de\u8def";
            handler.sendMessage(message);
        }else if("F6".equalsIgnoreCase(msgResp)){
            Log.d(TAG, "dealMsgResp msgResp:" + msgResp);
            handler.removeMessages(Constant.HANDLE_SEND_TIME_OUT);
            Message message = handler.obtainMessage(100);
            message.obj = "\u88c5\u7f6e\u5de5\u4f5c\u5f02\u5e38";
            handler.sendMessage(message);
        }else if("06".equals(msgResp)){
            Log.d(TAG, "dealMsgResp msgResp:" + msgResp);
            handler.removeMessages(Constant.HANDLE_SEND_TIME_OUT);
            handler.sendEmptyMessage(Constant.HANDLE_OUTPUT_STOP_SUC);
            AssistantUtils.runOnUi(activity, "\u505c\u6b62\u8f93\u51fa\u4fe1\u53f7");
        }else if("05".equals(msgResp)){
            AssistantUtils.runOnUi(activity, "START msgResp:" + msgResp);
            handler.removeMessages(Constant.HANDLE_SEND_TIME_OUT);
            handler.sendEmptyMessage(Constant.HANDLE_OUTPUT_START_SUC);
            AssistantUtils.runOnUi(activity, "\u5f00\u59cb\u8f93\u51fa\u4fe1\u53f7");
        }else if("02".equals(msgResp)){
            // Mode stop responses need no handling
        }else if("04".equals(msgResp)){

        }

    }
}
