/*
 * Serializable row model that ResultsAdapter reads for each list entry: pole, three value strings,
 * a balance flag and a coordinate pair. The display strings default to an empty string, while the
 * coordinates default to null.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.bean;

import java.io.Serializable;

public class ResultData implements Serializable {
    /**
     * Empty-string defaults mean a ResultData built with the no-argument constructor gives the
     * adapter's setText calls empty text instead of null.
     */
    private String devPole = "";
    private String dataA = "";
    private String dataB = "";
    private String dataC = "";
    private String devCode = "";
    /**
     * Both coordinates stay null until set and are handed as-is to the adapter's click listener.
     */
    private String longitude;
    private String latitude;
    /**
     * A Boolean object, not a primitive: passing null through setBalance or the constructor stores
     * null, and ResultsAdapter then fails when it unboxes the value while binding the row.
     */
    private Boolean isBalance = false;

    public ResultData(){
    }

    /**
     * Leaves devCode as the empty string and both coordinates null; only the five passed values
     * change.
     */
    public ResultData(String pole, String dataA, String dataB, String dataC, Boolean isOk) {
        this.devPole = pole;
        this.dataA = dataA;
        this.dataB = dataB;
        this.dataC = dataC;
        this.isBalance = isOk;
    }

    public void setDevCode(String devCode) {
        this.devCode = devCode;
    }

    public void setDevPole(String pole) {
        this.devPole = pole;
    }

    public String getDevPole() {
        return devPole;
    }

    public void setDataA(String dataA) {
        this.dataA = dataA;
    }

    public String getDataA() {
        return dataA;
    }

    public void setDataB(String dataB) {
        this.dataB = dataB;
    }

    public String getDataB() {
        return dataB;
    }

    public void setDataC(String dataC) {
        this.dataC = dataC;
    }

    public String getDataC() {
        return dataC;
    }

    public void setBalance(Boolean balance) {
        isBalance = balance;
    }

    public Boolean getBalance() {
        return isBalance;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getDevCode() {
        return devCode;
    }

    @Override
    public String toString() {
        return "ResultData{" +
                "devCode='" + devCode + '\'' +
                "devPole='" + devPole + '\'' +
                ", dataA='" + dataA + '\'' +
                ", dataB='" + dataB + '\'' +
                ", dataC='" + dataC + '\'' +
                ", isBalance=" + isBalance +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                '}';
    }
}
