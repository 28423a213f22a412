/*
 * Stand-in for the MPAndroidChart library (2.x API), which is not served here: a vertical bar
 * chart with one bar per value, its value above it and its label below. Negative values hang
 * below the zero line. A tap anywhere in a bar's column selects it.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class BarChart extends Chart {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Smallest value, or 0 when all are above it, so the axis always holds the zero line.
     */
    protected float minValue() {
        float min = 0;
        for (float value : values) min = Math.min(min, value);
        return min;
    }

    protected float maxValue() {
        float max = 0;
        for (float value : values) max = Math.max(max, value);
        return max;
    }

    /**
     * Bar thickness for a slot of the given size, at most 48dp.
     */
    protected float barSize(float slot) {
        return Math.min(slot * 0.7f, 48 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void drawValues(Canvas canvas, RectF area) {
        float line = paint.getFontSpacing();
        float top = area.top + line;
        float bottom = area.bottom - line;
        float min = minValue();
        float range = maxValue() - min;
        if (range == 0) range = 1;
        float scale = (bottom - top) / range;
        float zero = bottom + min * scale;
        float slot = area.width() / values.length;
        float half = barSize(slot) / 2;

        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < values.length; i++) {
            float center = area.left + slot * i + slot / 2;
            float barTop = zero - Math.max(values[i], 0) * scale;
            float barBottom = zero - Math.min(values[i], 0) * scale;
            paint.setColor(colors[i]);
            canvas.drawRect(center - half, barTop, center + half, barBottom, paint);

            paint.setColor(TEXT_COLOR);
            canvas.drawText(fit(formatValue(values[i]), slot), center, barTop - paint.descent(), paint);
            canvas.drawText(fit(labels[i], slot), center, area.bottom - paint.descent(), paint);
        }
        paint.setColor(TEXT_COLOR);
        canvas.drawLine(area.left, zero, area.right, zero, paint);
    }

    @Override
    protected int indexAt(RectF area, float x, float y) {
        if (!area.contains(x, y)) return -1;
        int i = (int) ((x - area.left) / (area.width() / values.length));
        return Math.min(i, values.length - 1);
    }
}
