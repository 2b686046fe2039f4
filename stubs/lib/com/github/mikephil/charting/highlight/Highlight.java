// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.highlight.Highlight)
package com.github.mikephil.charting.highlight;

/** The touched value: x, y and the index of its data set. */
public class Highlight {
    /**
     * No getters here, unlike MPAndroidChart's getX, getY and getDataSetIndex.
     */
    private final float x;
    private final float y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }
}
