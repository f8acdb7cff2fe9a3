// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description: the chart's
// description text switch, kept for the chart.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
