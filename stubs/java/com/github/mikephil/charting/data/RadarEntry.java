// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.RadarEntry: one value of a radar
// data set with the object it belongs to.
package com.github.mikephil.charting.data;

public class RadarEntry {
    private final float value;
    private final Object data;

    public RadarEntry(float value, Object data) {
        this.value = value;
        this.data = data;
    }
}
