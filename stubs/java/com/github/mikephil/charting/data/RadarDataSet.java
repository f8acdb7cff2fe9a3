// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.RadarDataSet: the entries of one
// radar polygon, its label and its look; the stand-in chart draws nothing, so they are not kept.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarDataSet {

    public RadarDataSet(List<RadarEntry> entries, String label) {
    }

    public void setDrawFilled(boolean filled) {
    }

    public void setFillColor(int color) {
    }

    public void setFillAlpha(int alpha) {
    }

    public void setLineWidth(float width) {
    }

    public void setHighlightCircleFillColor(int color) {
    }

    public void setDrawHighlightCircleEnabled(boolean enabled) {
    }
}
