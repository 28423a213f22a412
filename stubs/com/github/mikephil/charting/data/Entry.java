/*
 * Stand-in for the MPAndroidChart library (2.x API), which is not served here: one charted value
 * and its position in the data set.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private float val;
    private int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    /**
     * Position of the value in the data handed to the chart.
     */
    public int getXIndex() {
        return xIndex;
    }
}
