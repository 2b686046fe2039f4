/*
 * Plain holder that pairs a line ID string with a line name string; Station keeps a list of these
 * as its sub-lines.
 */
package com.dalvenix.xhdl.dnlowpressuree.model;

public class Line {
    private String LineID;
    private String LineName;

    public String getLineID() {
        return LineID;
    }

    public void setLineID(String lineID) {
        LineID = lineID;
    }

    public String getLineName() {
        return LineName;
    }

    public void setLineName(String lineName) {
        this.LineName = lineName;
    }


    public Line(String lineID, String lineName) {
        LineID = lineID;
        this.LineName = lineName;
    }

    /**
     * Leaves both fields null until the setters are called.
     */
    public Line() {
    }
}
