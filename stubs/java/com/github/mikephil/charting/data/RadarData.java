// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.RadarData: the data sets a radar
// chart shows and how their values are labelled.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class RadarData {
    private final List<RadarDataSet> dataSets = new ArrayList<>();
    private float valueTextSize;
    private boolean drawValues = true;

    public void addDataSet(RadarDataSet dataSet) {
        dataSets.add(dataSet);
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }
}
