// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis: the value range and
// label settings of the radar chart, kept for the chart.
package com.github.mikephil.charting.components;

public class YAxis {
    private int labelCount;
    private boolean forceLabels;
    private boolean drawLabels = true;
    private float axisMinimum;
    private float axisMaximum;

    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }
}
