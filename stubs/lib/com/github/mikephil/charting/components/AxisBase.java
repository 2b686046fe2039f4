// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.AxisBase)
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private float axisMinimum = Float.NaN;
    private float granularity;
    private boolean drawGridLines = true;
    private IAxisValueFormatter formatter;
    private int labelCount = 6;
    private boolean forceLabels;

    public void setAxisMinimum(float min) { axisMinimum = min; }
    /** The set minimum, or NaN for the data's own minimum. */
    public float getAxisMinimum() { return axisMinimum; }
    public void setGranularity(float granularity) { this.granularity = granularity; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setValueFormatter(IAxisValueFormatter formatter) { this.formatter = formatter; }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public String getFormattedLabel(float value) {
        return formatter == null ? String.valueOf(value) : formatter.getFormattedValue(value, this);
    }

    /** Label values from min to max: about labelCount of them, steps a multiple of the granularity. */
    public float[] getLabelValues(float min, float max) {
        // Without forced labels, MPAndroidChart rounds the step to a round number and starts the
        // labels at a multiple of it. Here the labels always start at min, and the step is rounded
        // up only to the granularity.
        float step = (max - min) / Math.max(1, labelCount - 1);
        if (!forceLabels && granularity > 0) {
            step = (float) Math.ceil(step / granularity) * granularity;
        }
        if (step <= 0) {
            return new float[]{min};
        }
        int n = (int) Math.floor((max - min) / step + 1e-3) + 1;
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            values[i] = min + i * step;
        }
        return values;
    }
}
