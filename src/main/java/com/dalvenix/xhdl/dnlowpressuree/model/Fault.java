/*
 * Mutable holder for one fault record: six string fields (GPS text, data, description, type, id
 * and line name), each with a getter and a setter, plus three constructors that each fill a
 * different subset. No field is checked or converted, so values, including null, are kept exactly
 * as passed.
 */
package com.dalvenix.xhdl.dnlowpressuree.model;

public class Fault {
    private String FaultGps;
    private String FaultData;
    private String FaultDescribe;
    private String FaultType;
    private String FaultID;
    private String LineName;


    public String getFaultID() {
        return FaultID;
    }

    public void setFaultID(String faultID) {
        FaultID = faultID;
    }

    public String getFaultData() {
        return FaultData;
    }

    public void setFaultData(String faultData) {
        FaultData = faultData;
    }

    public String getFaultDescribe() {
        return FaultDescribe;
    }

    public void setFaultDescribe(String faultDescribe) {
        FaultDescribe = faultDescribe;
    }

    public String getFaultType() {
        return FaultType;
    }

    public void setFaultType(String faultType) {
        FaultType = faultType;
    }

    public String getLineName() {
        return LineName;
    }

    public void setLineName(String lineName) {
        LineName = lineName;
    }

    public String getFaultGps() {
        return FaultGps;
    }

    public void setFaultGps(String faultGps) {
        FaultGps = faultGps;
    }

    public Fault() {
    }

    /**
     * Sets data, description and type only; id, line name and GPS stay null.
     */
    public Fault(String faultData, String faultDescribe, String faultType) {
        FaultData = faultData;
        FaultDescribe = faultDescribe;
        FaultType = faultType;
    }

    /**
     * Adds the GPS string to the three-field form; id and line name stay null.
     */
    public Fault(String faultData, String faultDescribe, String faultType, String faultGps) {
        FaultData = faultData;
        FaultDescribe = faultDescribe;
        FaultType = faultType;
        FaultGps = faultGps;
    }

    /**
     * Fills id and line name but leaves FaultGps null, so no constructor sets all six fields at
     * once.
     */
    public Fault(String faultID, String faultData, String faultDescribe, String faultType,String lineName) {
        FaultID = faultID;
        FaultData = faultData;
        FaultDescribe = faultDescribe;
        FaultType = faultType;
        LineName =lineName;
    }
}
