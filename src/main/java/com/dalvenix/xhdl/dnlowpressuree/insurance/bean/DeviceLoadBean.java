/*
 * Parcelable record of one device's three phase loads as doubles, with its timestamp string,
 * device code and pole name. The Parcel constructor reads fields in the same order writeToParcel
 * writes them, and CREATOR uses that constructor, which is package-private, to rebuild instances.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceLoadBean implements Parcelable {

    private String updateDate;     // 时间
    private double ia;  // A相负荷
    private double ib;  // B相负荷
    private double ic;  // C相负荷
    private String deviceCode;     // 设备编号
    private String poleName;       // 杆号

    /**
     * Reads updateDate, the three doubles, then deviceCode and poleName, exactly as writeToParcel
     * writes them; a change to one side must be made on the other.
     */
    DeviceLoadBean(Parcel in) {
        updateDate = in.readString();
        ia = in.readDouble();
        ib = in.readDouble();
        ic = in.readDouble();
        deviceCode = in.readString();
        poleName = in.readString();
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public double getIa() {
        return ia;
    }

    public void setIa(double ia) {
        this.ia = ia;
    }

    public double getIb() {
        return ib;
    }

    /**
     * The int argument is widened to double on assignment, so passing 5 makes getIb return 5.0;
     * setIa, by contrast, takes a double directly.
     */
    public void setIb(int ib) {
        this.ib = ib;
    }

    public double getIc() {
        return ic;
    }

    /**
     * Same widening as setIb: an int such as 12 is stored and returned as 12.0.
     */
    public void setIc(int ic) {
        this.ic = ic;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getPoleName() {
        return poleName;
    }

    public void setPoleName(String poleName) {
        this.poleName = poleName;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order is the only link to the constructor's read order.
        parcel.writeString(updateDate);
        parcel.writeDouble(ia);
        parcel.writeDouble(ib);
        parcel.writeDouble(ic);
        parcel.writeString(deviceCode);
        parcel.writeString(poleName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DeviceLoadBean{" +
                "updateDate='" + updateDate + '\'' +
                ", ia=" + ia +
                ", ib=" + ib +
                ", ic=" + ic +
                ", deviceCode='" + deviceCode + '\'' +
                ", poleName='" + poleName + '\'' +
                '}';
    }

    /**
     * Found by the Parcelable framework through this exact public static final name.
     */
    public static final Creator<DeviceLoadBean> CREATOR = new Creator<DeviceLoadBean>() {
        @Override
        public DeviceLoadBean createFromParcel(Parcel in) {
            return new DeviceLoadBean(in);
        }

        @Override
        public DeviceLoadBean[] newArray(int size) {
            return new DeviceLoadBean[size];
        }
    };
}
