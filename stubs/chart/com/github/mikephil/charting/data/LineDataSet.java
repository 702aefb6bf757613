// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), written for this
// project: it holds only the members the app calls (plus the getters its own drawing needs).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries and how to draw them. */
public class LineDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color = Color.BLACK;
    private int circleColor = Color.BLACK;
    private float circleRadius = 4f;
    private float lineWidth = 1f;
    private int fillColor = Color.BLACK;
    private boolean drawFilled;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<Entry>();
        this.label = label;
    }

    public void setColor(int color) { this.color = color; }
    public void setCircleColor(int color) { this.circleColor = color; }
    public void setCircleRadius(float radius) { this.circleRadius = radius; }
    public void setLineWidth(float width) { this.lineWidth = width; }
    public void setFillColor(int color) { this.fillColor = color; }
    public void setDrawFilled(boolean filled) { this.drawFilled = filled; }

    public List<Entry> getEntries() { return entries; }
    public String getLabel() { return label; }
    public int getColor() { return color; }
    public int getCircleColor() { return circleColor; }
    public float getCircleRadius() { return circleRadius; }
    public float getLineWidth() { return lineWidth; }
    public int getFillColor() { return fillColor; }
    public boolean isDrawFilled() { return drawFilled; }
}
