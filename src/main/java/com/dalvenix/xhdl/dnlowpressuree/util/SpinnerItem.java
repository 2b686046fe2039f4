/*
 * Pairs an ID with a label: toString returns the label, which is what an ArrayAdapter-backed
 * spinner displays, while GetKey gives the ID.
 */
package com.dalvenix.xhdl.dnlowpressuree.util;

/**
 * A spinner entry: the key is the ID sent to the server, the value is the label shown.
 */
public class SpinnerItem {
    private String key;
    private String value;

    public SpinnerItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String GetKey() {
        return key;
    }

    @Override
    public String toString() {
        return value;
    }
}
