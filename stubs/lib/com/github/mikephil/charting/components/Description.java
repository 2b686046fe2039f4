// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.Description)
package com.github.mikephil.charting.components;

/** The chart draws no description text; only the enabled flag is kept. */
public class Description extends ComponentBase {
}
