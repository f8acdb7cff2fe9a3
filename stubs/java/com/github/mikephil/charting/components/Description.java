// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description: the chart's
// description text switch; the stand-in chart draws nothing, so it changes nothing.
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
