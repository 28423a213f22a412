package com.zalratra.smartmoneyreminder.classes;

import android.content.Context;
import android.text.SpannableString;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;

/**
 * Fills one of the report chart views (bar, pie or horizontal bar) from a list of CValues. The
 * value at position i of the list is the chart entry with X index i, so callers can look up their
 * own parallel lists with Entry.getXIndex().
 */
public class CChart {
    /**
     * One labelled value; color is a colour int, or null for the chart's own colour.
     */
    public static class CValues {
        private String label;
        private float value;
        private Integer color;

        public CValues(String label, float value, Integer color) {
            this.label = label;
            this.value = value;
            this.color = color;
        }
    }

    private Chart chart;

    // The context is part of the callers' signature; the chart view has its own.
    public CChart(Context context, BarChart chart) {
        this.chart = chart;
    }

    public CChart(Context context, PieChart chart) {
        this.chart = chart;
    }

    public CChart(Context context, HorizontalBarChart chart) {
        this.chart = chart;
    }

    /**
     * Replaces the chart's data and redraws it. With useValueColors false every value gets the
     * chart's own colours; an empty list shows the chart's no-data text. The listener replaces any
     * earlier one.
     */
    public void setData(SpannableString title, ArrayList<CValues> values, boolean useValueColors, OnChartValueSelectedListener listener) {
        String[] labels = new String[values.size()];
        float[] amounts = new float[values.size()];
        Integer[] colors = useValueColors ? new Integer[values.size()] : null;
        for (int i = 0; i < values.size(); i++) {
            labels[i] = values.get(i).label;
            amounts[i] = values.get(i).value;
            if (colors != null) colors[i] = values.get(i).color;
        }
        chart.setOnChartValueSelectedListener(listener);
        chart.setData(title, labels, amounts, colors);
    }
}
