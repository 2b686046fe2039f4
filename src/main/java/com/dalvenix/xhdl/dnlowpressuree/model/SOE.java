/*
 * Mutable holder for five strings, SOEID, SOEData, Pole, SOEType and SOEDescribe, with getters and
 * setters, an empty constructor and one that sets all five in that order.
 */
package com.dalvenix.xhdl.dnlowpressuree.model;

public class SOE {
    private String SOEID;
    private String SOEData;
    private String Pole;
    private String SOEType;
    private String SOEDescribe;



    public String getSOEID() {
        return SOEID;
    }

    /**
     * The parameter has the same name as the field, so this. is needed; without it the line would
     * only assign the parameter to itself and the field would stay unchanged.
     */
    public void setSOEID(String SOEID) {
        this.SOEID = SOEID;
    }

    public String getSOEData() {
        return SOEData;
    }

    public void setSOEData(String SOEData) {
        this.SOEData = SOEData;
    }

    public String getPole() {
        return Pole;
    }

    /**
     * No this. is needed here because the parameter pole differs in case from the field Pole.
     */
    public void setPole(String pole) {
        Pole = pole;
    }

    public String getSOEType() {
        return SOEType;
    }

    public void setSOEType(String SOEType) {
        this.SOEType = SOEType;
    }

    public String getSOEDescribe() {
        return SOEDescribe;
    }

    public void setSOEDescribe(String SOEDescribe) {
        this.SOEDescribe = SOEDescribe;
    }

    public SOE() {
    }
    public  SOE(String SOEID,String SOEData,String pole,String SOEType,String SOEDescribe){
        this.SOEID = SOEID;
        this.SOEData = SOEData;
        Pole = pole;
        this.SOEType = SOEType;
        this.SOEDescribe = SOEDescribe;
    }
}
