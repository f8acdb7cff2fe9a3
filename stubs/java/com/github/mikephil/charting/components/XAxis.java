// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis: the label settings of
// the radar chart's spokes; the stand-in chart draws nothing, so they change nothing.
package com.github.mikephil.charting.components;

public class XAxis {

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setLabelCount(int count, boolean force) {
    }
}
