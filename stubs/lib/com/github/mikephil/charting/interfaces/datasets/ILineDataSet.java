// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.interfaces.datasets.ILineDataSet)
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** What the chart reads from a data set to draw it. */
public interface ILineDataSet {
    int getEntryCount();
    Entry getEntryForIndex(int index);
    String getLabel();
    int getColor();
    float getLineWidth();
    boolean isDrawCirclesEnabled();
    /**
     * Takes no index here, while MPAndroidChart's ILineDataSet declares getCircleColor(int index).
     */
    int getCircleColor();
    float getCircleRadius();
    float getFormSize();
    float getFormLineWidth();
}
