/*
 * Stand-in for the MPAndroidChart library (2.x API), which is not served here: told when a tap on
 * a chart hits a value or misses them all.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, int dataSetIndex, Highlight h);
    void onNothingSelected();
}
