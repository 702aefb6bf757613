/*
 * One chart point: Index is the day offset from the chart's start date, and Value is that day's
 * test value, or 0 when no test was recorded.
 */
package com.ix47.renvonix.HelpModels;

public class ChartDataItem {

    public int Index;
    public float Value;

    public ChartDataItem() {}

    public ChartDataItem(int index, float value) {
        Index = index;
        Value = value;
    }
}
