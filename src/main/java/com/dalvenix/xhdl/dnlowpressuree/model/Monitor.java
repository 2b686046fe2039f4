/*
 * Immutable label and value pair, set only in the constructor, that the readings list shows one
 * per row.
 */
package com.dalvenix.xhdl.dnlowpressuree.model;

/**
 * One label/value row of a leakage protector's readings.
 */
public class Monitor {
    private String Label;
    private String Value;

    public String getLabel() {
        return Label;
    }

    public String getValue() {
        return Value;
    }

    public Monitor(String label, String value) {
        Label = label;
        Value = value;
    }
}
