/*
 * Plain holder for three phase value strings, their three boolean states and an int dataFrom code;
 * it has no constructor taking data and is not Parcelable or Serializable, so each field stays
 * null, false or 0 until its setter runs.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.bean;

public class DeviceCallBean {

    private String ia;
    private String ib;
    private String ic;
    /**
     * Stays 0 until setDataFrom is called; the shown code attaches no meaning to particular
     * values.
     */
    private int dataFrom;
    private boolean aState;
    private boolean bState;
    private boolean cState;

    public void setIa(String ia) {
        this.ia = ia;
    }

    public void setIb(String ib) {
        this.ib = ib;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public void setDataFrom(int from) {
        this.dataFrom = from;
    }

    public void setAState(boolean state) {
        this.aState = state;
    }

    public void setBState(boolean state) {
        this.bState = state;
    }

    public void setCState(boolean state) {
        this.cState = state;
    }

    public String getIa() {
        return ia;
    }

    public String getIb() {
        return ib;
    }

    public String getIc() {
        return ic;
    }

    public int getDataFrom() {
        return dataFrom;
    }

    public boolean getAState() {
        return aState;
    }

    public boolean getBState() {
        return bState;
    }

    public boolean getCState() {
        return cState;
    }

    @Override
    public String toString() {
        return "DeviceCallBean{" +
                "ia='" + ia + '\'' +
                ", ib='" + ib + '\'' +
                ", ic='" + ic + '\'' +
                ", aState=" + aState +
                ", bState=" + bState +
                ", cState=" + cState +
                ", dataFrom=" + dataFrom +
                '}';
    }
}
