/*
 * Holds the state of the current cycle: its start, predicted and estimated dates, test counters,
 * first peak day, and per-day LH, hCG and peak readings. Initialize resets all of it for each new
 * cycle.
 */
package Renvonix.CycleCalculations;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Date;

public class CycleVariables {
    // Dates
    Date StartDate, ND1, PO;

    // Ints
    int LHTestStartDay, HCGTestStartDay, nLHTests, nGoodLHTests, nHCGTests, MLOD;
    /**
     * Initialize sets this to -1. A value below 100 is then read as meaning a cycle already
     * exists.
     */
    int latestDay = 1000; // 1000 until the first cycle has started
    int LHFailedTestCount;

    // Booleans
    boolean pregnant;

    // Others
    float[] LH, HCG;
    CycleQuality quality;
    PeakType Peaks[];
    ArrayDeque<Float> ValidGoodHCG;
    TestNotification nextTest;

    void Initialize(Date sd, int CycleLength, int OvulationDay, int LHTestStartDay) {
        this.latestDay = -1;
        this.StartDate = sd;
        // ND1 is the start date plus the cycle length. PO is the start date plus the ovulation
        // day.
        this.ND1 = Utils.IncrementDate(sd, CycleLength);
        this.PO = Utils.IncrementDate(sd, OvulationDay);
        this.LHTestStartDay = LHTestStartDay;
        this.HCGTestStartDay = -1;
        this.nLHTests = 0;
        this.nGoodLHTests = 0;
        this.nHCGTests = 0;
        this.MLOD = -1;
        this.pregnant = false;
        this.LHFailedTestCount = 0;
        this.quality = CycleQuality.GoodCycle;
        this.nextTest = new TestNotification(TestType.LH, Utils.IncrementDate(sd, LHTestStartDay));
        // Each array has 40 slots indexed by day in cycle. Every slot starts as missing data, or
        // as no peak.
        this.LH = new float[40];
        this.HCG = new float[40];
        this.Peaks = new PeakType[40];
        this.ValidGoodHCG = new ArrayDeque<Float>();
        Arrays.fill(LH, CycleConstants.MissingData);
        Arrays.fill(HCG, CycleConstants.MissingData);
        Arrays.fill(Peaks, PeakType.None);
    }
}
