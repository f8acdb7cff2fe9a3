/*
 * Holds a styleable id array for a double-wave view and the indices into it. Each index constant
 * picks one entry of DoubleWaveView, so waveColor = 3 refers to the fourth id.
 */
package com.jalrono;

public final class Attrs {
    public static final class DoubleWaveViewStyleable {
        public static final int[] DoubleWaveView;
        public static final int DoubleWaveView_peakValue = 0;
        public static final int DoubleWaveView_speedOne = 1;
        public static final int DoubleWaveView_speedTwo = 2;
        public static final int DoubleWaveView_waveColor = 3;
        public static final int DoubleWaveView_waveHeight = 4;

        static {
            DoubleWaveView = new int[]{2130772000, 2130772001, 2130772002, 2130772004, 2130772005};
        }
    }
}
