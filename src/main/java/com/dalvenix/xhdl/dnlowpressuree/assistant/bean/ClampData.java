/*
 * Holds one named measuring point keyed by savetime, with its three phase readings kept as strings
 * and an int current flag. The short constructor leaves every reading null and sets current to 1;
 * the full one takes all fields as given. Only current can change after construction, so readings
 * are replaced by building a new object.
 */
package com.dalvenix.xhdl.dnlowpressuree.assistant.bean;

/**
 * One measuring point of the clamp meter: its id is its creation time, dataA/B/C the saved
 * readings of the three phases, current 1 marks the default point.
 */
public class ClampData {
    private long savetime;
    private String name;
    private String dataA;
    private String dataB;
    private String dataC;
    private int current;

    /**
     * After this constructor getDataA, getDataB and getDataC return null until a fully built
     * instance replaces this one.
     */
    public ClampData(long savetime, String name) {
        this.savetime = savetime;
        this.name = name;
        this.current = 1;
    }

    public ClampData(long savetime, String name, String dataA, String dataB, String dataC, int current) {
        this.savetime = savetime;
        this.name = name;
        this.dataA = dataA;
        this.dataB = dataB;
        this.dataC = dataC;
        this.current = current;
    }

    public long getSavetime() {
        return savetime;
    }

    public String getName() {
        return name;
    }

    public String getDataA() {
        return dataA;
    }

    public String getDataB() {
        return dataB;
    }

    public String getDataC() {
        return dataC;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    @Override
    public String toString() {
        return "ClampData{savetime=" + savetime + ", name=" + name + ", dataA=" + dataA
                + ", dataB=" + dataB + ", dataC=" + dataC + ", current=" + current + "}";
    }
}
