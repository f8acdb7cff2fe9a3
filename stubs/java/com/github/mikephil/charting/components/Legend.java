// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend: the legend switch,
// kept for the chart.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
