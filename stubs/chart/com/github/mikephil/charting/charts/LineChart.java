// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), written for this
// project: it holds only the members the app calls (plus the getters its own drawing needs).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * A line chart view. It keeps its data and settings and draws the data set as a plain polyline,
 * y scaled between the left axis's min/max (or the data's when unset), x by entry index over the
 * number of x labels. Touch, drag, zoom, auto-scale, animation and visible range are kept only.
 */
public class LineChart extends View {
    private LineData data;
    private String description = "";
    private String noDataTextDescription = "";
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean autoScaleMinMaxEnabled;
    private boolean pinchZoom;
    private boolean drawBorders;
    private int borderColor = Color.BLACK;
    private float borderWidth = 1f;
    private int animateXMillis;
    private float visibleXRangeMaximum = Float.NaN;
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) { this.data = data; }
    public LineData getData() { return data; }
    public void setDescription(String description) { this.description = description; }
    public void setNoDataTextDescription(String text) { this.noDataTextDescription = text; }
    public void setTouchEnabled(boolean enabled) { this.touchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { this.dragEnabled = enabled; }
    public void setAutoScaleMinMaxEnabled(boolean enabled) { this.autoScaleMinMaxEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { this.pinchZoom = enabled; }
    public void setDrawBorders(boolean draw) { this.drawBorders = draw; }
    public void setBorderColor(int color) { this.borderColor = color; }
    public void setBorderWidth(float width) { this.borderWidth = width; }
    public void setVisibleXRangeMaximum(float range) { this.visibleXRangeMaximum = range; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }

    /** No animation: records the duration and redraws. */
    public void animateX(int durationMillis) {
        this.animateXMillis = durationMillis;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float textSize = 12f * density;
        float margin = 8f * density;
        float left = getPaddingLeft() + margin;
        float top = getPaddingTop() + margin;
        float right = getWidth() - getPaddingRight() - margin;
        float bottom = getHeight() - getPaddingBottom() - margin - textSize;
        paint.setTextSize(textSize);

        if (data == null || data.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            if (noDataTextDescription != null) {
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        if (right <= left || bottom <= top) return;

        // The library's LineChart also draws x and y axis labels, grid lines and a right axis by
        // default. This stub draws none of them, only the zero line, data, border, legend label
        // and description, and it never reads getAxisRight().
        float min = Float.isNaN(axisLeft.getAxisMinValue()) ? data.getYMin() : axisLeft.getAxisMinValue();
        float max = Float.isNaN(axisLeft.getAxisMaxValue()) ? data.getYMax() : axisLeft.getAxisMaxValue();
        if (max <= min) max = min + 1f;
        int steps = Math.max(1, data.getXLabels().size() - 1);
        float w = right - left;
        float h = bottom - top;

        if (axisLeft.isDrawZeroLine() && min <= 0f && max >= 0f) {
            float zy = bottom - (0f - min) / (max - min) * h;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(Color.GRAY);
            canvas.drawLine(left, zy, right, zy, paint);
        }

        LineDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        float[] xs = new float[entries.size()];
        float[] ys = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            xs[i] = left + w * e.getXIndex() / steps;
            ys[i] = bottom - (e.getVal() - min) / (max - min) * h;
        }

        if (set.isDrawFilled()) {
            path.reset();
            path.moveTo(xs[0], bottom);
            for (int i = 0; i < xs.length; i++) path.lineTo(xs[i], ys[i]);
            path.lineTo(xs[xs.length - 1], bottom);
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(85);
            canvas.drawPath(path, paint);
        }

        path.reset();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < xs.length; i++) path.lineTo(xs[i], ys[i]);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(path, paint);

        if (set.getCircleRadius() > 0f) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor());
            for (int i = 0; i < xs.length; i++) {
                canvas.drawCircle(xs[i], ys[i], set.getCircleRadius() * density, paint);
            }
        }

        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth * density);
            canvas.drawRect(left, top, right, bottom, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        float textY = getHeight() - getPaddingBottom() - margin / 2f;
        // The library's legend draws a coloured form beside each label. Here only the data set's
        // label text is drawn, in the line colour.
        if (legend.isEnabled() && set.getLabel() != null) {
            paint.setColor(set.getColor());
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), left, textY, paint);
        }
        if (description != null) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, textY, paint);
        }
    }
}
