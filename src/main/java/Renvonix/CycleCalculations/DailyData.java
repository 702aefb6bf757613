/*
 * One day's input: its date, day in cycle, bleeding flag, and LH and hCG readings.
 */
package Renvonix.CycleCalculations;

import java.util.Date;

public class DailyData {
    Date date;
    int dayInCycle;
    boolean bleeding;
    float lh, hCG;

    /**
     * dayInCycle is unboxed, so passing null throws NullPointerException.
     */
    public DailyData(Date date, Integer dayInCycle, boolean bleeding, float lh, float hCG) {
        this.date = date;
        this.dayInCycle = dayInCycle;
        this.bleeding = bleeding;
        this.lh = lh;
        this.hCG = hCG;
    }
}
