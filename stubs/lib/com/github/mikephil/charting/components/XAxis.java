// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.XAxis)
package com.github.mikephil.charting.components;

/** Always drawn below the chart. */
public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    /**
     * Ignored. MPAndroidChart's default position is TOP.
     */
    public void setPosition(XAxisPosition position) { }
}
