// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis: the value range and
// label settings of the radar chart; the stand-in chart draws nothing, so they change nothing.
package com.github.mikephil.charting.components;

public class YAxis {

    public void setLabelCount(int count, boolean force) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setAxisMinimum(float min) {
    }

    public void setAxisMaximum(float max) {
    }
}
