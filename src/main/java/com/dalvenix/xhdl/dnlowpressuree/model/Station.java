/*
 * Groups a station's ID and name with the list of Line objects that belong to it; all three are
 * stored as given.
 */
package com.dalvenix.xhdl.dnlowpressuree.model;

import java.util.List;

public class Station {
    private String StationID;
    private String StationName;
    /**
     * Kept by reference: the constructor and the setter store the caller's list itself, so later
     * changes to that list show through getSubLines. The list is null after the empty constructor.
     */
    private List<Line> subLines;

    public String getStationID() {
        return StationID;
    }

    public void setStationID(String stationID) {
        StationID = stationID;
    }

    public String getStationName() {
        return StationName;
    }

    public void setStationName(String stationName) {
        StationName = stationName;
    }

    public List<Line> getSubLines() {
        return subLines;
    }

    public void setSubLines(List<Line> subLines) {
        this.subLines = subLines;
    }

    public Station() {
    }

    /**
     * Name comes before ID in this parameter list, the reverse of the field order.
     */
    public Station(String StationName, String StationID,List<Line> subLines) {
        this.StationName = StationName;
        this.StationID = StationID;
        this.subLines = subLines;
    }
}
