// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), written for this
// project: it holds only the members the app calls (plus the getters its own drawing needs).
package com.github.mikephil.charting.components;

/** A y axis's range and zero-line setting. An unset bound is NaN. */
public class YAxis {
    private float axisMinValue = Float.NaN;
    private float axisMaxValue = Float.NaN;
    private boolean drawZeroLine;

    public void setAxisMinValue(float min) { this.axisMinValue = min; }
    public void setAxisMaxValue(float max) { this.axisMaxValue = max; }
    public void setDrawZeroLine(boolean draw) { this.drawZeroLine = draw; }

    public float getAxisMinValue() { return axisMinValue; }
    public float getAxisMaxValue() { return axisMaxValue; }
    public boolean isDrawZeroLine() { return drawZeroLine; }
}
