/*
 * Stand-in for the MPAndroidChart library (2.x API), which is not served here: a pie chart with
 * one slice per value, sized by the value's absolute amount (so a negative value still gets a
 * slice), its share in percent on the slice and a legend of labels and values below. Slices start
 * at 12 o'clock and run clockwise. A tap inside a slice selects it; outside the circle it misses.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class PieChart extends Chart {
    private static final float START_ANGLE = -90;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float total() {
        float total = 0;
        for (float value : values) total += Math.abs(value);
        return total;
    }

    /**
     * All values at zero leave nothing to divide, so that also counts as no data.
     */
    @Override
    protected boolean hasData() {
        return total() > 0;
    }

    private int legendColumns() {
        return values.length > 4 ? 2 : 1;
    }

    /**
     * The square holding the circle: area above the legend.
     */
    private RectF pieBounds(RectF area) {
        int rows = (values.length + legendColumns() - 1) / legendColumns();
        float bottom = area.bottom - rows * paint.getFontSpacing() - spacing;
        float radius = Math.max(Math.min(area.width(), bottom - area.top) / 2, 0);
        float centerX = area.centerX();
        float centerY = (area.top + bottom) / 2;
        return new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    protected void drawValues(Canvas canvas, RectF area) {
        RectF oval = pieBounds(area);
        float radius = oval.width() / 2;
        float total = total();
        float start = START_ANGLE;

        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < values.length; i++) {
            float sweep = Math.abs(values[i]) / total * 360;
            paint.setColor(colors[i]);
            canvas.drawArc(oval, start, sweep, true, paint);
            if (sweep >= 20) {
                double middle = Math.toRadians(start + sweep / 2);
                paint.setColor(Color.WHITE);
                canvas.drawText(Math.round(sweep / 3.6f) + "%",
                        oval.centerX() + (float) Math.cos(middle) * radius * 0.65f,
                        baseline(oval.centerY() + (float) Math.sin(middle) * radius * 0.65f), paint);
            }
            start += sweep;
        }

        // legend, row by row
        int columns = legendColumns();
        float line = paint.getFontSpacing();
        float columnWidth = area.width() / columns;
        float box = line * 0.6f;
        float top = oval.bottom + spacing;
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < values.length; i++) {
            float x = area.left + columnWidth * (i % columns);
            float center = top + line * (i / columns) + line / 2;
            paint.setColor(colors[i]);
            canvas.drawRect(x, center - box / 2, x + box, center + box / 2, paint);
            paint.setColor(TEXT_COLOR);
            String text = labels[i] + ": " + formatValue(values[i]);
            canvas.drawText(fit(text, columnWidth - box - spacing), x + box + spacing / 2, baseline(center), paint);
        }
    }

    @Override
    protected int indexAt(RectF area, float x, float y) {
        RectF oval = pieBounds(area);
        float dx = x - oval.centerX();
        float dy = y - oval.centerY();
        float radius = oval.width() / 2;
        if (dx * dx + dy * dy > radius * radius) return -1;

        // clockwise angle of the point, counted from the first slice's start
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - START_ANGLE;
        angle = (angle % 360 + 360) % 360;
        float total = total();
        float end = 0;
        int last = -1;
        for (int i = 0; i < values.length; i++) {
            if (values[i] == 0) continue;
            end += Math.abs(values[i]) / total * 360;
            if (angle < end) return i;
            last = i;
        }
        // rounding can leave the very end of the last slice uncovered
        return last;
    }
}
