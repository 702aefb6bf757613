/*
 * The result of ChartHelper.getChartData: one value per day in Data, x-axis labels for the same
 * days, the period length and range text, and the peak value with its date.
 */
package com.ix47.renvonix.HelpModels;

import java.util.Date;
import java.util.List;

public class ChartData {

    public float HighestValue = 0;
    public Date HighestValueDate = new Date();
    public int PeriodDuration;
    public String PeriodRange;
    public List<String> xAxisLabels;
    public List<ChartDataItem> Data;

    /**
     * Returns true for a null or empty Data list. getChartData leaves the list empty when the
     * cycle has no tests of the requested type.
     */
    public boolean isEmpty() {
        return (Data == null || Data.size() == 0);
    }
}
