/*
 * Static helpers that take medians of day counts and do date arithmetic by calendar day.
 */
package Renvonix.CycleCalculations;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class Utils {
    static int CalculateMedian(int[] array) {
        return CalculateMedian(array, 0, 100);
    }

    /**
     * Takes a counting-sort median of the entries that are positive and within MinValue to
     * MaxValue, and skips all others. It returns -1 when no entry qualifies. For an even count it
     * averages the two middle values with integer division, so 12, 14, 15, 20 gives (14+15)/2 =
     * 14.
     */
    static int CalculateMedian(int[] array, int MinValue, int MaxValue) {
        int counts[] = new int[MaxValue + 1];
        Arrays.fill(counts, 0);
        int e = 0;
        for (int i : array)
            if (i > 0 && i >= MinValue && i <= MaxValue) {
                counts[i]++;
                e++;
            }

        int n1 = (1 + e) / 2 - 1;
        boolean oddC = (e % 2 == 1);
        boolean n1M1 = false;
        int MalValue = 0;
        for (int i = 0; i < counts.length; i++) {
            for (int j = 0; j < counts[i]; j++) {
                if (n1M1) return (i + MalValue) / 2;
                if (n1 == 0) {
                    n1M1 = true;
                    if (oddC) return i;
                    else MalValue = i;
                }
                n1--;
            }
        }
        return -1;
    }

    static Date IncrementDate(Date dt, int o) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(dt);
        ca.add(Calendar.DATE, o);
        return ca.getTime();
    }

    /**
     * Returns the absolute number of calendar days between the two dates. Across years it sums the
     * length of each year from the earlier year up to just before the later one, then adjusts by
     * both days of year. Day 364 of a 365-day year to day 2 of the next gives 365 - 364 + 2 = 3.
     */
    static int DaysBetween(Date date1, Date date2) {
        Calendar ca1 = Calendar.getInstance();
        ca1.setTime(date1);
        Calendar ca2 = Calendar.getInstance();
        ca2.setTime(date2);
        int diff = 0;
        if (ca1.get(Calendar.YEAR) == ca2.get(Calendar.YEAR))
            diff = Math.abs(ca1.get(Calendar.DAY_OF_YEAR) - ca2.get(Calendar.DAY_OF_YEAR));
        else {
            // Swaps the two calendars so that ca2 always holds the later year.
            if (ca2.get(Calendar.YEAR) <= ca1.get(Calendar.YEAR)) {
                Calendar tempCa = ca1;
                ca1 = ca2;
                ca2 = tempCa;
            }
            int ca2dayoftheyear = ca2.get(Calendar.DAY_OF_YEAR);
            do {
                ca2.add(Calendar.YEAR, -1);
                diff += ca2.getActualMaximum(Calendar.DAY_OF_YEAR);
            } while (ca2.get(Calendar.YEAR) > ca1.get(Calendar.YEAR));
            diff = diff - ca1.get(Calendar.DAY_OF_YEAR) + ca2dayoftheyear;
        }
        return diff;
    }

    static int Constrain(int value, int MinValue, int MaxValue) {
        if (value < MinValue) value = MinValue;
        else if (value > MaxValue) value = MaxValue;
        return value;
    }
}
