// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.RadarData: the data sets a radar
// chart shows and how their values are labelled; the stand-in chart draws nothing, so they are not
// kept.
package com.github.mikephil.charting.data;

public class RadarData {

    public void addDataSet(RadarDataSet dataSet) {
    }

    public void setValueTextSize(float size) {
    }

    public void setDrawValues(boolean enabled) {
    }
}
