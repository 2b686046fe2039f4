/*
 * Plain pair of a TransID string and a TransName string, with getters and setters.
 */
package com.dalvenix.xhdl.dnlowpressuree.model;

public class Trans {
    private String TransName;
    private String TransID;

    public String getTransName() {
        return TransName;
    }

    public void setTransName(String transName) {
        TransName = transName;
    }

    public String getTransID() {
        return TransID;
    }

    public void setTransID(String transID) {
        TransID = transID;
    }

    /**
     * Takes the ID first, then the name; the empty constructor leaves both null.
     */
    public Trans(String TransID,String TransName) {
        this.TransID = TransID;
        this.TransName = TransName;
    }

    public Trans() {
    }
}
