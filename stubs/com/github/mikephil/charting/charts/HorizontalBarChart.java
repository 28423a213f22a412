/*
 * Stand-in for the MPAndroidChart library (2.x API), which is not served here: a bar chart with
 * one row per value, its label on the left, the bar in the middle and its value on the right.
 * Negative values extend left of the zero line. A tap anywhere in a bar's row selects it.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawValues(Canvas canvas, RectF area) {
        float labelWidth = area.width() * 0.3f;
        float valueWidth = 0;
        for (float value : values) valueWidth = Math.max(valueWidth, paint.measureText(formatValue(value)));
        valueWidth = Math.min(valueWidth, area.width() * 0.3f);
        float left = area.left + labelWidth + spacing;
        float right = area.right - valueWidth - spacing;
        float min = minValue();
        float range = maxValue() - min;
        if (range == 0) range = 1;
        float scale = (right - left) / range;
        float zero = left - min * scale;
        float slot = area.height() / values.length;
        float half = barSize(slot) / 2;

        for (int i = 0; i < values.length; i++) {
            float center = area.top + slot * i + slot / 2;
            float barLeft = zero + Math.min(values[i], 0) * scale;
            float barRight = zero + Math.max(values[i], 0) * scale;
            paint.setColor(colors[i]);
            canvas.drawRect(barLeft, center - half, barRight, center + half, paint);

            paint.setColor(TEXT_COLOR);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(fit(labels[i], labelWidth), area.left, baseline(center), paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(fit(formatValue(values[i]), valueWidth), area.right, baseline(center), paint);
        }
        paint.setColor(TEXT_COLOR);
        canvas.drawLine(zero, area.top, zero, area.bottom, paint);
    }

    @Override
    protected int indexAt(RectF area, float x, float y) {
        if (!area.contains(x, y)) return -1;
        int i = (int) ((y - area.top) / (area.height() / values.length));
        return Math.min(i, values.length - 1);
    }
}
