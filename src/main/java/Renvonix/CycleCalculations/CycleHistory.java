/*
 * Keeps the last 13 saved cycles in four parallel arrays, with the newest at index 0. Each push
 * moves every entry one slot older and drops the oldest.
 */
package Renvonix.CycleCalculations;

import java.util.Arrays;

public class CycleHistory {
    int EarliestLHPeakDay[];
    int CycleLength[];
    int OvulationDay[];
    int LutealPhaseLength[];

    CycleHistory() {
        EarliestLHPeakDay = new int[13];
        CycleLength = new int[13];
        OvulationDay = new int[13];
        LutealPhaseLength = new int[13];

        // The fill values 1000 and -1 mark empty slots. The one-argument median in Utils counts
        // only values from 1 to 100, so it skips both.
        Arrays.fill(EarliestLHPeakDay, 1000);
        Arrays.fill(CycleLength, -1);
        Arrays.fill(OvulationDay, -1);
        Arrays.fill(LutealPhaseLength, -1);
    }

    void push(int LPD, int CL, int OD, int LPL) {
        for (int i = EarliestLHPeakDay.length - 1; i >= 1; i--) {
            EarliestLHPeakDay[i] = EarliestLHPeakDay[i - 1];
            CycleLength[i] = CycleLength[i - 1];
            OvulationDay[i] = OvulationDay[i - 1];
            LutealPhaseLength[i] = LutealPhaseLength[i - 1];
        }
        EarliestLHPeakDay[0] = LPD;
        CycleLength[0] = CL;
        OvulationDay[0] = OD;
        LutealPhaseLength[0] = LPL;
    }
}
