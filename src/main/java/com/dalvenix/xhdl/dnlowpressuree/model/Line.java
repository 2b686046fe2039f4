package com.dalvenix.xhdl.dnlowpressuree.model;

public class Line {
    private String LineID;
    private String LIneName;

    public String getLineID() {
        return LineID;
    }

    public void setLineID(String lineID) {
        LineID = lineID;
    }

    public String getLIneName() {
        return LIneName;
    }

    public void setLIneName(String LIneName) {
        this.LIneName = LIneName;
    }


    public Line(String lineID, String LIneName) {
        LineID = lineID;
        this.LIneName = LIneName;
    }

    public Line() {
    }
}
