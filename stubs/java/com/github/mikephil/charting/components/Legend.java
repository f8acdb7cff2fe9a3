// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend: the legend switch;
// the stand-in chart draws nothing, so it changes nothing.
package com.github.mikephil.charting.components;

public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
