/*
 * Stand-in for the MPAndroidChart library (2.x API), which is not served here. Base of the three
 * chart views: it holds one data set (labels, values and colours), draws the title or a "no data"
 * text, and turns a tap into onValueSelected (value i gets Entry(value, i) and Highlight(i, 0)) or
 * onNothingSelected. Subclasses draw the values and say which value lies under a point.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;

public abstract class Chart extends View {
    /**
     * The chart's own colours, used for a value that brings none.
     */
    private static final int[] COLORS = {
            0xFF2196F3, 0xFFF44336, 0xFF4CAF50, 0xFFFF9800,
            0xFF9C27B0, 0xFF009688, 0xFFFFC107, 0xFF795548
    };
    private static final String NO_DATA_TEXT = "No chart data available.";
    protected static final int TEXT_COLOR = 0xFF444444;

    protected CharSequence title = "";
    protected String[] labels = new String[0];
    protected float[] values = new float[0];
    protected int[] colors = new int[0];
    private OnChartValueSelectedListener listener;

    protected final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Space kept around the chart and between its parts, in pixels.
     */
    protected final float spacing;
    private final DecimalFormat valueFormat = new DecimalFormat("#,##0.##");

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = 8 * getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Replaces the data and redraws. labels, values and colors run in parallel; colors may be
     * null, and so may any of its elements, which gives the chart's own colour for that position.
     */
    public void setData(CharSequence title, String[] labels, float[] values, Integer[] colors) {
        this.title = title == null ? "" : title;
        this.labels = labels;
        this.values = values;
        this.colors = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            if (colors != null && colors[i] != null) this.colors[i] = colors[i];
            else this.colors[i] = COLORS[i % COLORS.length];
        }
        invalidate();
    }

    /**
     * The listener replaces any earlier one; null stops the callbacks.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Whether there is anything to draw; otherwise the "no data" text shows and taps miss.
     */
    protected boolean hasData() {
        return values.length > 0;
    }

    /**
     * Draws the values inside area, the part of the view below the title.
     */
    protected abstract void drawValues(Canvas canvas, RectF area);

    /**
     * Index of the value under the point (x, y), or -1 for none; area is the one drawValues gets.
     */
    protected abstract int indexAt(RectF area, float x, float y);

    private RectF contentArea() {
        float top = getPaddingTop() + spacing;
        if (title.length() > 0) top += paint.getFontSpacing() + spacing;
        return new RectF(getPaddingLeft() + spacing, top,
                getWidth() - getPaddingRight() - spacing, getHeight() - getPaddingBottom() - spacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;

        paint.setColor(TEXT_COLOR);
        paint.setTextAlign(Paint.Align.CENTER);
        if (title.length() > 0) {
            paint.setFakeBoldText(true);
            canvas.drawText(title.toString(), centerX, getPaddingTop() + spacing - paint.ascent(), paint);
            paint.setFakeBoldText(false);
        }
        if (!hasData()) {
            float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
            canvas.drawText(NO_DATA_TEXT, centerX, centerY - (paint.ascent() + paint.descent()) / 2, paint);
            return;
        }
        drawValues(canvas, contentArea());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                int i = hasData() ? indexAt(contentArea(), event.getX(), event.getY()) : -1;
                if (listener != null) {
                    if (i >= 0) listener.onValueSelected(new Entry(values[i], i), 0, new Highlight(i, 0));
                    else listener.onNothingSelected();
                }
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }

    protected String formatValue(float value) {
        return valueFormat.format(value);
    }

    /**
     * The text cut with an ellipsis to fit width.
     */
    protected String fit(String text, float width) {
        if (text == null) return "";
        return TextUtils.ellipsize(text, paint, Math.max(width, 0), TextUtils.TruncateAt.END).toString();
    }

    /**
     * Baseline that centres a line of text on y.
     */
    protected float baseline(float y) {
        return y - (paint.ascent() + paint.descent()) / 2;
    }
}
