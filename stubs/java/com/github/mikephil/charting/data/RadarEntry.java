// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.RadarEntry: one value of a radar
// data set with the object it belongs to; the stand-in chart draws nothing, so it is not kept.
package com.github.mikephil.charting.data;

public class RadarEntry {

    public RadarEntry(float value, Object data) {
    }
}
