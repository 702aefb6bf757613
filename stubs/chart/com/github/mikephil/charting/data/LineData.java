// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), written for this
// project: it holds only the members the app calls (plus the getters its own drawing needs).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The x labels and the one data set drawn against them. */
public class LineData {
    private final List<String> xLabels;
    private final LineDataSet dataSet;

    public LineData(List<String> xLabels, LineDataSet dataSet) {
        this.xLabels = xLabels != null ? xLabels : new ArrayList<String>();
        this.dataSet = dataSet;
    }

    public List<String> getXLabels() { return xLabels; }

    public LineDataSet getDataSet() { return dataSet; }

    public int getEntryCount() {
        return dataSet == null ? 0 : dataSet.getEntries().size();
    }

    /** Smallest y value of the entries; 0 when there are none. */
    public float getYMin() {
        if (getEntryCount() == 0) return 0f;
        float min = Float.MAX_VALUE;
        for (Entry e : dataSet.getEntries()) min = Math.min(min, e.getVal());
        return min;
    }

    /** Largest y value of the entries; 0 when there are none. */
    public float getYMax() {
        if (getEntryCount() == 0) return 0f;
        float max = -Float.MAX_VALUE;
        for (Entry e : dataSet.getEntries()) max = Math.max(max, e.getVal());
        return max;
    }
}
