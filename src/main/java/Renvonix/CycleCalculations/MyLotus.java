package Renvonix.CycleCalculations;

import java.util.Date;
import java.util.Iterator;

public class MyLotus {
    int cycleCount = 0;
    CycleVariables cv = new CycleVariables();
    private CycleConstants cc = new CycleConstants();
    private CycleHistory ch = new CycleHistory();

    public MyLotus() {
    }

    /**
     * Returns 'B', 'L', 'H' or 'N' for the branch taken. Bleeding is checked first so a bleeding
     * day can start a new cycle before the phase tests read cv.
     */
    public char Process(DailyData dd) {
        char output;
        if (dd.bleeding) output = BleedingPhase(dd);
        else if (InLHTestPhase(dd)) output = LHProcessing(dd);
        else if (InHCGTestPhase(dd)) output = HCGProcessing(dd);
        else output = OutOfPhaseProcess(dd);
        // Set after the branch so BleedingPhase compares with the previous day.
        cv.latestDay = dd.dayInCycle;
        return output;
    }

    /*
        Checks whether dd.lh belongs to the LH testing phase:
            dayInCycle is on or after LH start and
            (no hCG test start yet or before hCG test start)
            (and the reading is not marked missing)
            (fewer than NLHTests minus failed tests OR (fewer than twice that AND
             (no MLOD yet OR a late MLOD and current day is within 3 days of it)))
     */
    private boolean InLHTestPhase(DailyData dd) {
        // With LHTestStartDay 7, NLHTests 10 and no failed tests, the phase covers 10 good tests.
        // It runs up to 20 while no peak is found, or while a peak on day 17 or later is under 3
        // days old. Each failed test lowers both limits by one. Readings from MissingData up to 0
        // never enter.
        return (dd.dayInCycle >= cv.LHTestStartDay &&
                (cv.HCGTestStartDay == -1 || dd.dayInCycle < cv.HCGTestStartDay) &&
                (dd.lh >= 0 || dd.lh < CycleConstants.MissingData) &&
                (cv.nGoodLHTests < (cc.NLHTests - cv.LHFailedTestCount) ||
                        cv.nGoodLHTests < (2 * cc.NLHTests - cv.LHFailedTestCount) &&
                                (cv.MLOD < 0 || cv.MLOD >= (cv.LHTestStartDay + cc.NLHTests) && dd.dayInCycle < cv.MLOD + 3))
        );
    }

    /*
        Checks whether dd.hCG belongs to the hCG testing phase:
            dayInCycle is on or after hCG test start and the reading is not marked missing
     */
    private boolean InHCGTestPhase(DailyData dd) {
        return ((dd.hCG >= 0 || dd.hCG < CycleConstants.MissingData) && cv.HCGTestStartDay != -1 && dd.dayInCycle >= cv.HCGTestStartDay);
    }

    /**
     * The newest three readings must be newest >= HCGThreshold, middle <= newest and oldest <
     * middle. So 10, 20, 30 passes but 30, 30, 30 does not. next() runs up to three times, so
     * NHCGTests below 3 could throw NoSuchElementException.
     */
    private boolean IdentifyHCGSurge() {
        if (cv.ValidGoodHCG.size() < cc.NHCGTests) return false;
        Iterator<Float> it = cv.ValidGoodHCG.descendingIterator();
        Float hcg = it.next();
        if (hcg < cc.HCGThreshold) return false;
        Float prevhcg = it.next();
        return (prevhcg <= hcg && it.next() < prevhcg);
    }

    /**
     * The baseline is the mean of this cycle's LH readings in [MinValidLH, LHTwoPointThreshold);
     * sentinels fall below it. It needs MinLHBaselineCount values. Today's reading must reach mean
     * plus LHdeviation: readings 5 and 7 give 6 + 13.8 = 19.8.
     */
    private boolean IdentifyLHPeakByDeviation() {
        float baseline = 0.0f;
        int nvd = 0;
        for (int i = cv.LHTestStartDay; i < cv.nLHTests + cv.LHTestStartDay; i++) {
            if (cv.LH[i] >= cc.MinValidLH &&
                    cv.LH[i] < cc.LHTwoPointThreshold) {
                baseline += cv.LH[i];
                nvd++;
            }
        }
        return ((nvd >= cc.MinLHBaselineCount) &&
                (cv.LH[cv.nLHTests + cv.LHTestStartDay - 1] >= (baseline / nvd + cc.LHdeviation)));
    }

    /**
     * Saves the ending cycle only if a peak can be localized; otherwise history is unchanged.
     */
    private void SaveCycleHistory(Date Enddate) {
        // Find and localize ovulation features
        PeakType PeakTypes[] = {PeakType.MaxPeak, PeakType.DeviationPeak, PeakType.TwoPointPeak};
        int localizedPeakDay = -1;
        // Searches the window first, e.g. days 13 to 17 when latestDay is 28. MaxPeak beats
        // DeviationPeak, which beats TwoPointPeak, and within a type the earliest day wins.
        for (int PeakTypei = 0; localizedPeakDay == -1 && PeakTypei < PeakTypes.length; PeakTypei++) {
            for (int i_LW = Math.max(0, cv.latestDay - cc.LowerLutealWindow);
                 localizedPeakDay == -1 &&
                         i_LW <= cv.latestDay - cc.UpperLutealWindow; i_LW++) {
                if (cv.Peaks[i_LW] == PeakTypes[PeakTypei]) localizedPeakDay = i_LW;
            }
        }
        PeakType PeakTypes2[] = {PeakType.MaxPeak, PeakType.TwoPointPeak};
        // The fallback searches the whole cycle and ignores DeviationPeak.
        for (int PeakTypei = 0; localizedPeakDay == -1 && PeakTypei < PeakTypes2.length; PeakTypei++) {
            for (int i_LW = 0; localizedPeakDay == -1 && i_LW <= cv.latestDay; i_LW++) {
                if (cv.Peaks[i_LW] == PeakTypes2[PeakTypei]) localizedPeakDay = i_LW;
            }
        }
        if (localizedPeakDay == -1) return;

        int nLocalized = 0;
        for (int i = 0; i <= cv.latestDay; i++) nLocalized += (cv.Peaks[i] != PeakType.None) ? 1 : 0;

        // Expected luteal length is the history median clamped to 9..20, or 14 with no history.
        int medianLuteal = Utils.CalculateMedian(ch.LutealPhaseLength);
        int tempUsersTypicalLutealPhaseLength = Utils.Constrain(
                medianLuteal < 0 ? cc.TypicalLutealPhaseLength : medianLuteal,
                cc.MinLutealPhaseLength, cc.MaxLutealPhaseLength);
        int CycleLength = Utils.DaysBetween(Enddate, cv.StartDate);
        int EstimatedOneLH2WayLuteal = tempUsersTypicalLutealPhaseLength;
        // Default ovulation day is one luteal length plus one day before the end, e.g. 28 - 14 - 1
        // = 13.
        int EstimatedOneLH2WayOD = CycleLength - tempUsersTypicalLutealPhaseLength - 1;
        if (nLocalized == 1) { // single peak: use it if its luteal phase length is plausible
            for (int i = 0; i <= cv.latestDay; i++) {
                if (cv.Peaks[i] != PeakType.None) {
                    // Counts from the day after the peak: a 28-day cycle with a peak on day 13
                    // gives 14.
                    int LL = CycleLength - i - 1;
                    if (cc.MinLutealPhaseLength <= LL && LL <= cc.MaxLutealPhaseLength) {
                        EstimatedOneLH2WayLuteal = LL;
                        EstimatedOneLH2WayOD = i;
                    }
                    break;
                }
            }
        } else if (nLocalized > 1) { // several peaks: pick the one closest to the usual luteal phase length
            int minDiff2 = 1000;
            for (int i = 0; i <= cv.latestDay; i++) {
                if (cv.Peaks[i] != PeakType.None) {
                    int LL = CycleLength - i - 1;
                    int diff2 = Math.abs(tempUsersTypicalLutealPhaseLength - LL);
                    // On a tie, the new peak wins only if its length is nearer
                    // TypicalLutealPhaseLength. The right-hand side is the current pick's luteal
                    // length.
                    if (diff2 < minDiff2 ||
                            (diff2 == minDiff2 && Math.abs(LL - cc.TypicalLutealPhaseLength) <
                                    Math.abs(CycleLength - EstimatedOneLH2WayOD - 1 - cc.TypicalLutealPhaseLength))) {
                        EstimatedOneLH2WayLuteal = LL;
                        EstimatedOneLH2WayOD = i;
                        minDiff2 = diff2;
                    }
                }
            }
        }
        // The localized peak day, not the chosen ovulation day, is stored as EarliestLHPeakDay and
        // sets later LH test starts.
        ch.push(localizedPeakDay, CycleLength, EstimatedOneLH2WayOD, EstimatedOneLH2WayLuteal);
    }

    // Starts a new cycle at the given date, saving the previous cycle first if it was good
    private void Initialize(Date date) {
        // latestDay is 1000 before the first cycle, so nothing is saved then. A cycle marked
        // BleedingInLHTestPhase is never saved.
        if (cv.latestDay
                < 100 // A previous cycle exists
                && cv.quality == CycleQuality.GoodCycle) SaveCycleHistory(date);

        // Derive LH test start, cycle length and ovulation day from the history
        int LHTestStart = 100;
        // Earliest stored peak minus LHStartOffsetToEarliestLHPeak; empty slots (1000) are
        // skipped.
        for (int i = 0; i < ch.EarliestLHPeakDay.length; i++) {
            if (ch.EarliestLHPeakDay[i] < 100 &&
                    ch.EarliestLHPeakDay[i] - cc.LHStartOffsetToEarliestLHPeak < LHTestStart)
                LHTestStart = ch.EarliestLHPeakDay[i] - cc.LHStartOffsetToEarliestLHPeak;
        }
        // Held to FixedLHTestStart..LHTestStartDayLatest. Peaks on days 14 and 16 give 9; no
        // history gives 7.
        if (LHTestStart >= 100 || LHTestStart <= cc.FixedLHTestStart) LHTestStart = cc.FixedLHTestStart;
        else if (LHTestStart > cc.LHTestStartDayLatest) LHTestStart = cc.LHTestStartDayLatest;
        // Only lengths 18..38 count. The defaults are 28 and 28 - 14 - 1 = 13.
        int CycleLength = Utils.CalculateMedian(ch.CycleLength, cc.MinCycleLength, cc.MaxCycleLength);
        int OvulationDay = Utils.CalculateMedian(ch.OvulationDay);
        if (CycleLength < 0) CycleLength = cc.UsersTypicalCycleLength;
        if (OvulationDay < 0) OvulationDay = CycleLength - cc.TypicalLutealPhaseLength - 1;

        cv.Initialize(date, CycleLength, OvulationDay, LHTestStart);
    }

    private char OutOfPhaseProcess(DailyData dd) {
        // Stores a real reading or one strictly between RepeatedStickUse and MissingData. hCG
        // takes priority, so at most one array is written per day.
        if (dd.hCG >= 0 ||
                dd.hCG < CycleConstants.MissingData &&
                        (dd.hCG > CycleConstants.RepeatedStickUse)) // Filter out the values
        {
            cv.HCG[dd.dayInCycle] = dd.hCG;
        } else if (dd.lh >= 0 || dd.lh < CycleConstants.MissingData &&
                (dd.lh > CycleConstants.RepeatedStickUse)) // Filter out the values
        {
            cv.LH[dd.dayInCycle] = dd.lh;
        }
        return 'N';
    }

    private char BleedingPhase(DailyData dd) {
        // The start date is today minus dayInCycle. Before any cycle, latestDay is 1000, so the
        // first bleeding day always starts one.
        if (dd.dayInCycle < cv.latestDay) { // This is a new cycle
            Initialize(Utils.IncrementDate(dd.date, -dd.dayInCycle));
            cycleCount++;
        }
        // This filters bleeding during LH test phase and resets LH start day
        if (dd.dayInCycle >= cc.LHTestStartDayLatest) cv.quality = CycleQuality.BleedingInLHTestPhase;
        else if (cv.LHTestStartDay <= dd.dayInCycle) {
            // Bleeding from LHTestStartDayLatest on makes Initialize skip saving the cycle.
            // Earlier bleeding, on or after the planned start, moves LH testing to the next day.
            cv.LHTestStartDay = dd.dayInCycle + 1;
            cv.nextTest = new TestNotification(TestType.LH, Utils.IncrementDate(cv.StartDate, cv.LHTestStartDay));
        }
        return 'B';
    }

    private char LHProcessing(DailyData dd) {
        cv.LH[dd.dayInCycle] = dd.lh;
        // Includes missing and failed days, so LH[nLHTests + LHTestStartDay - 1] is today.
        cv.nLHTests = dd.dayInCycle - cv.LHTestStartDay + 1;
        if (dd.lh < 0) {
            // Only readings strictly between RepeatedStickUse and MissingData, such as
            // EquipmentFailure, count as failed.
            if (dd.lh < CycleConstants.MissingData && dd.lh > CycleConstants.RepeatedStickUse) cv.LHFailedTestCount += 1;
        } else {
            cv.nGoodLHTests += 1;
            // A reading above LHThreshold wins, then a deviation from baseline, then two days at
            // or above LHTwoPointThreshold. A missing previous day holds MissingData and fails
            // that last test.
            cv.Peaks[dd.dayInCycle] =
                    (cv.LH[dd.dayInCycle] > cc.LHThreshold) ? PeakType.MaxPeak :
                            (IdentifyLHPeakByDeviation() ? PeakType.DeviationPeak :
                                    ((cv.nLHTests >= 2) &&
                                            (cv.LH[cv.nLHTests + cv.LHTestStartDay - 2] >= cc.LHTwoPointThreshold) &&
                                            (cv.LH[cv.nLHTests + cv.LHTestStartDay - 1] >= cc.LHTwoPointThreshold) ? PeakType.TwoPointPeak :
                                            PeakType.None));
            if (cv.Peaks[dd.dayInCycle] != PeakType.None) {
                if (cv.MLOD == -1) { // First peak in this cycle
                    // Next period is peak day plus median luteal length plus 1, e.g. 13 + 14 + 1 =
                    // 28.
                    cv.MLOD = dd.dayInCycle;
                    int ll = Utils.CalculateMedian(ch.LutealPhaseLength);
                    if (ll < 0) ll = cc.TypicalLutealPhaseLength;
                    int NPODays2ND1Day = dd.dayInCycle + ll + 1;
                    cv.ND1 = Utils.IncrementDate(cv.StartDate, NPODays2ND1Day);
                }
                // Every later peak pushes hCG testing to HCGOffset days after it.
                cv.HCGTestStartDay = dd.dayInCycle + cc.HCGOffset;
            }
        }
        // Mirrors InLHTestPhase for tomorrow. Testing switches to hCG once the good-test minimum
        // is met and either the cap is reached, the first peak came early, or tomorrow is 3 days
        // past a late peak. With start 7 and MLOD 18, day 20 is the last LH test. Without any
        // peak, hCG testing starts tomorrow.
        if (cv.nGoodLHTests >= (cc.NLHTests - cv.LHFailedTestCount) &&
                (cv.nGoodLHTests >= (2 * cc.NLHTests - cv.LHFailedTestCount) ||
                        cv.MLOD >= 0 && (cv.MLOD < (cv.LHTestStartDay + cc.NLHTests) || 1 + dd.dayInCycle >= cv.MLOD + 3))) {
            if (cv.HCGTestStartDay == -1) cv.HCGTestStartDay = dd.dayInCycle + 1;
            cv.nextTest = new TestNotification(TestType.hCG, Utils.IncrementDate(cv.StartDate, cv.HCGTestStartDay));
        } else cv.nextTest = new TestNotification(TestType.LH,
                Utils.IncrementDate(cv.StartDate, dd.dayInCycle + 1));
        return 'L';
    }

    private char HCGProcessing(DailyData dd) {
        cv.HCG[dd.dayInCycle] = dd.hCG;
        // Only non-negative readings feed the surge check; sentinels are still stored in HCG.
        if (dd.hCG >= 0) cv.ValidGoodHCG.add(dd.hCG);
        // Stays true until the next cycle is initialized.
        if (!cv.pregnant) cv.pregnant = IdentifyHCGSurge();
        if (cv.pregnant) {// pregnant
            // Type None with no date ends testing for the cycle.
            cv.nextTest = new TestNotification();
        } else {
            cv.nextTest = new TestNotification(TestType.hCG,
                    Utils.IncrementDate(cv.StartDate, dd.dayInCycle + cc.HCGTestInterval));
        }
        return 'H';
    }

    public int getMLOD() {
        return cv.MLOD;
    }

    public int getLHStart() {
        return cv.LHTestStartDay;
    }

    public int getNextTestType() {
        // Gives LH 1, hCG 2 and None 3; reordering TestType changes these codes.
        return cv.nextTest.type.ordinal() + 1;
    }

    public Date getNextDate() {
        return cv.nextTest.date;
    }
}
