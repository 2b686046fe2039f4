// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.data.LineDataSet)
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Drawn as straight segments with solid circles; value texts and fills are never drawn, which is
 * what the setters below ask for.
 */
public class LineDataSet implements ILineDataSet {

    /**
     * Only LINEAR exists here. MPAndroidChart also offers stepped and Bezier modes, which this
     * stub could not draw anyway, since setMode keeps nothing.
     */
    public enum Mode { LINEAR }

    private final List<Entry> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = color;
    private float lineWidth = 2.5f;
    private float circleRadius = 4f;
    private boolean drawCircles = true;
    private float formSize = 8f;
    private float formLineWidth = 3f;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setColor(int color) { this.color = color; }
    public void setCircleColor(int color) { circleColor = color; }
    public void setLineWidth(float width) { lineWidth = width; }
    public void setCircleRadius(float radius) { circleRadius = radius; }
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    public void setFormSize(float size) { formSize = size; }
    public void setFormLineWidth(float width) { formLineWidth = width; }
    public void setDrawValues(boolean enabled) { }
    public void setDrawCircleHole(boolean enabled) { }
    public void setValueTextSize(float size) { }
    public void setDrawFilled(boolean filled) { }
    public void setMode(Mode mode) { }

    @Override public int getEntryCount() { return values.size(); }
    @Override public Entry getEntryForIndex(int index) { return values.get(index); }
    @Override public String getLabel() { return label; }
    @Override public int getColor() { return color; }
    @Override public float getLineWidth() { return lineWidth; }
    @Override public boolean isDrawCirclesEnabled() { return drawCircles; }
    @Override public int getCircleColor() { return circleColor; }
    @Override public float getCircleRadius() { return circleRadius; }
    @Override public float getFormSize() { return formSize; }
    @Override public float getFormLineWidth() { return formLineWidth; }
}
