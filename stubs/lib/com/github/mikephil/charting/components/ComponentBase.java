// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.ComponentBase)
package com.github.mikephil.charting.components;

/** Enabled flag and text size (dp) shared by the axes, the legend and the description. */
public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setTextSize(float size) { textSize = size; }
    public float getTextSize() { return textSize; }
}
