/*
 * Callbacks that a screen implements to receive each kind of decoded reading through its own
 * method: response codes, voltage and current, battery, clamp data and a display type.
 */
package com.dalvenix.xhdl.dnlowpressuree.inter;

/**
 * What MsgUtil decodes from the Bluetooth devices, handed to the screen.
 */
public interface BlueDataInterface {
    void msgResp(int resultCode, String msg);

    void setVoltageAndElectricCur(int dn, float voltage, float elecCur, String type);

    void setBattery(float voltage);

    void setClampData(boolean isLowEle, boolean isSuperLarge, int freqType, float data, String unit);

    void setTvType(int type);
}
