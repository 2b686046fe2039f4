// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.Legend)
package com.github.mikephil.charting.components;

/** Always one horizontal row of line forms and labels, centred below the chart. */
public class Legend extends ComponentBase {

    public enum LegendForm { LINE }
    public enum LegendVerticalAlignment { BOTTOM }
    public enum LegendHorizontalAlignment { CENTER }
    public enum LegendOrientation { HORIZONTAL }

    /**
     * These setters keep nothing. MPAndroidChart places and shapes the legend by them.
     */
    public void setForm(LegendForm form) { }
    public void setVerticalAlignment(LegendVerticalAlignment alignment) { }
    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) { }
    public void setOrientation(LegendOrientation orientation) { }
    public void setDrawInside(boolean inside) { }
}
