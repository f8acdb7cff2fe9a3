// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.RadarDataSet: the entries of one
// radar polygon, its label and its look.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarDataSet {
    private final List<RadarEntry> entries;
    private final String label;
    private boolean drawFilled;
    private int fillColor;
    private int fillAlpha;
    private float lineWidth;
    private int highlightCircleFillColor;
    private boolean drawHighlightCircle;

    public RadarDataSet(List<RadarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setFillAlpha(int alpha) {
        this.fillAlpha = alpha;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setHighlightCircleFillColor(int color) {
        this.highlightCircleFillColor = color;
    }

    public void setDrawHighlightCircleEnabled(boolean enabled) {
        this.drawHighlightCircle = enabled;
    }
}
