package Renvonix.CycleCalculations;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

/**
 * The rules of MyLotus, fed as com.ix47.renvonix.CycleModels.CalculationsThread feeds it: one
 * DailyData a day, days numbered from 1, the period days as bleeding, the day's highest LH and hCG
 * reading (0 when there is none). Traces are the branch letters Process returns day by day.
 */
public class MyLotusTest {

    private static final int LH = 1, HCG = 2, NONE = 3;
    private static final Date FIRST = new GregorianCalendar(2015, Calendar.NOVEMBER, 20).getTime();

    @Test
    public void lhPeakGivesTheOvulationDay() {
        // Above LHThreshold (not at it) is a peak; a later peak leaves the day but moves hCG testing.
        MyLotus lotus = new MyLotus();
        Cycle cycle = new Cycle(FIRST, 28).lh(12, 25).lh(13, 30).lh(15, 30);
        cycle.feed(lotus, 1, 12);
        assertEquals(-1, lotus.getMLOD());
        cycle.feed(lotus, 13, 16);
        assertEquals(13, lotus.getMLOD());
        assertNext(lotus, HCG, cycle.date(15 + 12));

        // Deviation from the baseline of readings in [MinValidLH, LHTwoPointThreshold): 5 and 7
        // (1 left out) give 6 + 13.8; a single baseline reading is not enough.
        assertEquals(10, mlodOf(new Cycle(FIRST, 28).lh(7, 5, 1, 7, 20)));
        assertEquals(-1, mlodOf(new Cycle(FIRST, 28).lh(7, 5, 1, 7, 19.5f)));
        assertEquals(-1, mlodOf(new Cycle(FIRST, 28).lh(7, 6, 20)));

        // Two days in a row at LHTwoPointThreshold; a missing day in between breaks the pair.
        assertEquals(13, mlodOf(new Cycle(FIRST, 28).lh(12, 12.5f, 13)));
        assertEquals(15, mlodOf(new Cycle(FIRST, 28).lh(12, 13, CycleConstants.MissingData, 13, 13)));
    }

    @Test
    public void lhTestingGivesWayToHcgTesting() {
        // Ten good LH tests from day 7; an early peak (day 13) sends testing to hCG 12 days after it.
        MyLotus lotus = new MyLotus();
        Cycle cycle = new Cycle(FIRST, 28).lh(13, 30);
        assertEquals("BBBBBNLLLLLLLLL", cycle.feed(lotus, 1, 15));
        assertNext(lotus, LH, cycle.date(16));
        assertEquals("L", cycle.feed(lotus, 16, 16));
        assertNext(lotus, HCG, cycle.date(25));
        assertEquals("NNNNNNNNHHHH", cycle.feed(lotus, 17, 28));

        // No peak: up to twenty good tests, then hCG tests from the next day. A late peak (day 18):
        // LH tests until two days after it.
        lotus = new MyLotus();
        cycle = new Cycle(FIRST, 30);
        assertEquals("BBBBBN" + repeat('L', 20), cycle.feed(lotus, 1, 26));
        assertNext(lotus, HCG, cycle.date(27));
        assertEquals("HHHH", cycle.feed(lotus, 27, 30));
        assertEquals("BBBBBN" + repeat('L', 14) + repeat('N', 9) + "HHH",
                new Cycle(FIRST, 32).lh(18, 30).feed(new MyLotus()));

        // On day 8: a failed test lowers the count needed, a missing reading is no LH test and a
        // reused stick is a test that neither counts nor fails.
        assertEquals("BBBBBN" + repeat('L', 10) + "N",
                new Cycle(FIRST, 28).lh(13, 30).lh(8, CycleConstants.EquipmentFailure).feed(new MyLotus(), 1, 17));
        assertEquals("BBBBBNLN" + repeat('L', 9) + "N",
                new Cycle(FIRST, 28).lh(13, 30).lh(8, CycleConstants.MissingData).feed(new MyLotus(), 1, 18));
        assertEquals("BBBBBN" + repeat('L', 11) + "N",
                new Cycle(FIRST, 28).lh(13, 30).lh(8, CycleConstants.RepeatedStickUse).feed(new MyLotus(), 1, 18));
    }

    @Test
    public void hcgSurgeEndsTesting() {
        // hCG testing starts on day 25 (peak on day 13); the newest three valid readings must rise
        // to at least HCGThreshold.
        MyLotus lotus = new MyLotus();
        Cycle cycle = new Cycle(FIRST, 30).lh(13, 30).hcg(25, 10, 20, 30, 0);
        cycle.feed(lotus, 1, 26);
        assertNext(lotus, HCG, cycle.date(28));
        cycle.feed(lotus, 27, 27);
        assertNext(lotus, NONE, null);
        assertEquals("HHH", cycle.feed(lotus, 28, 30));
        assertNext(lotus, NONE, null);

        assertNoSurgeAfterDay27(30, 30, 30);
        assertNoSurgeAfterDay27(10, 20, 24);
        assertNoSurgeAfterDay27(20, 10, 30);

        // A failed reading is an hCG test but no value for the surge.
        lotus = new MyLotus();
        cycle = new Cycle(FIRST, 30).lh(13, 30).hcg(25, 10, 20, CycleConstants.EquipmentFailure, 30);
        assertEquals("HHH", cycle.feed(lotus, 1, 27).substring(24));
        assertNext(lotus, HCG, cycle.date(29));
        cycle.feed(lotus, 28, 28);
        assertNext(lotus, NONE, null);
    }

    @Test
    public void bleedingInTheLhPhaseMovesTheLhStart() {
        MyLotus lotus = new MyLotus();
        Cycle cycle = new Cycle(FIRST, 28).bleed(8).lh(13, 30);
        assertEquals("BBBBBNLBL", cycle.feed(lotus, 1, 9));
        assertEquals(9, lotus.getLHStart());
        cycle.feed(lotus, 10, 17);
        // Good tests: day 7 and days 9..17.
        assertNext(lotus, HCG, cycle.date(25));
    }

    @Test
    public void historyCarriesToTheNextCycle() {
        // Forecasts from the history: LH start from the earliest peak, ovulation day and next
        // period from the medians of the kept cycles, the next period from a peak and the luteal
        // median.
        MyLotus lotus = new MyLotus();
        Cycle first = new Cycle(FIRST, 28).lh(14, 30);
        first.feed(lotus);
        // A single peak with a plausible luteal phase (28 - 14 - 1 = 13) is kept.
        Cycle second = first.next(30).lh(14, 13, 13).lh(17, 30);
        second.feed(lotus, 1, 1);
        assertForecast(lotus, second, 9, 14, 28);
        assertNext(lotus, LH, second.date(9));
        second.feed(lotus, 2, 15);
        assertEquals(second.date(15 + 13 + 1), lotus.cv.ND1);

        // The second cycle crosses the new year. In the luteal window the MaxPeak (17) is the peak
        // kept for the LH start, but the two-point peak (15) gives the ovulation day: on the tie
        // around the median luteal 13, its luteal 14 is the typical one.
        second.feed(lotus, 16, 30);
        Cycle third = second.next(27).bleed(11).lh(13, 30);
        third.feed(lotus, 1, 1);
        assertForecast(lotus, third, 9, (14 + 15) / 2, (28 + 30) / 2);
        third.feed(lotus, 2, 13);
        assertEquals(third.date(13 + (13 + 14) / 2 + 1), lotus.cv.ND1);

        // Bleeding from day 11 spoils a cycle, and a cycle without a peak is not kept either.
        third.feed(lotus, 14, 27);
        Cycle fourth = third.next(28);
        fourth.feed(lotus);
        Cycle fifth = fourth.next(28);
        fifth.feed(lotus, 1, 1);
        assertForecast(lotus, fifth, 9, 14, 29);
    }

    @Test
    public void historyKeepsThePeakFoundInAnyCycle() {
        // Outside the luteal window (days 13..17 of 28) a peak is searched in the whole cycle; the
        // LH start 10 - 5 is held at FixedLHTestStart.
        assertForecast(new Cycle(FIRST, 28).lh(10, 30), 7, 10, 28);
        // A luteal phase of 38 - 13 - 1 = 24 is too long: the ovulation day from the typical 14.
        assertForecast(new Cycle(FIRST, 38).lh(13, 30), 8, 38 - 14 - 1, 38);
        // Two peaks as near the typical luteal 14 (15 and 13 days): the first gives the ovulation
        // day, the one in the window (14) the LH start.
        assertForecast(new Cycle(FIRST, 28).lh(12, 30).lh(14, 30), 9, 12, 28);
        // A late peak puts the LH start at LHTestStartDayLatest (18 - 5 > 11).
        assertForecast(new Cycle(FIRST, 32).lh(18, 30), 11, 18, 32);
        // Outside the window a deviation peak (day 9) does not count: nothing kept, defaults stay.
        assertForecast(new Cycle(FIRST, 30).lh(7, 5, 7, 20), 7, 28 - 14 - 1, 28);
    }

    private static void assertNoSurgeAfterDay27(float... readings) {
        MyLotus lotus = new MyLotus();
        Cycle cycle = new Cycle(FIRST, 30).lh(13, 30).hcg(25, readings);
        cycle.feed(lotus, 1, 27);
        assertNext(lotus, HCG, cycle.date(29));
    }

    private static void assertNext(MyLotus lotus, int type, Date date) {
        assertEquals(type, lotus.getNextTestType());
        assertEquals(date, lotus.getNextDate());
    }

    /**
     * The forecast of the cycle just started, in days from its start date (the day before its day
     * 1, as the app numbers days from 1).
     */
    private static void assertForecast(MyLotus lotus, Cycle cycle, int lhStart, int ovulationDay, int nextPeriod) {
        assertEquals(lhStart, lotus.getLHStart());
        assertEquals(cycle.date(ovulationDay), lotus.cv.PO);
        assertEquals(cycle.date(nextPeriod), lotus.cv.ND1);
    }

    /** Feeds the cycle and the first day of the next one, which saves it to the history. */
    private static void assertForecast(Cycle cycle, int lhStart, int ovulationDay, int nextPeriod) {
        MyLotus lotus = new MyLotus();
        cycle.feed(lotus);
        Cycle next = cycle.next(28);
        next.feed(lotus, 1, 1);
        assertForecast(lotus, next, lhStart, ovulationDay, nextPeriod);
    }

    private static int mlodOf(Cycle cycle) {
        MyLotus lotus = new MyLotus();
        cycle.feed(lotus);
        return lotus.getMLOD();
    }

    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    /** One cycle's days: period on days 1..5, readings 0 unless set. */
    private static final class Cycle {
        private final Date first;
        private final boolean[] bleeding;
        private final float[] lh, hcg;

        Cycle(Date first, int days) {
            this.first = first;
            bleeding = new boolean[days + 1];
            lh = new float[days + 1];
            hcg = new float[days + 1];
            Arrays.fill(bleeding, 1, 6, true);
        }

        Cycle next(int days) {
            return new Cycle(date(lh.length), days);
        }

        Date date(int day) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(first);
            calendar.add(Calendar.DATE, day - 1);
            return calendar.getTime();
        }

        Cycle lh(int day, float... readings) {
            System.arraycopy(readings, 0, lh, day, readings.length);
            return this;
        }

        Cycle hcg(int day, float... readings) {
            System.arraycopy(readings, 0, hcg, day, readings.length);
            return this;
        }

        Cycle bleed(int day) {
            bleeding[day] = true;
            return this;
        }

        String feed(MyLotus lotus) {
            return feed(lotus, 1, lh.length - 1);
        }

        String feed(MyLotus lotus, int from, int to) {
            StringBuilder trace = new StringBuilder();
            for (int day = from; day <= to; day++) {
                trace.append(lotus.Process(new DailyData(date(day), day, bleeding[day], lh[day], hcg[day])));
            }
            return trace.toString();
        }
    }
}
