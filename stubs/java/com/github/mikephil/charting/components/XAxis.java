// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis: the label settings of
// the radar chart's spokes, kept for the chart.
package com.github.mikephil.charting.components;

public class XAxis {
    private float textSize;
    private int textColor;
    private boolean drawLabels = true;
    private int labelCount;
    private boolean forceLabels;

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }
}
