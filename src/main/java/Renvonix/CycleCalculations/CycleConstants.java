package Renvonix.CycleCalculations;

public class CycleConstants {
    /**
     * Sentinel readings. All are negative, so any reading >= 0 is real. EquipmentFailure lies
     * between the other two, and the range checks in MyLotus rely on that to count it as a failed
     * test.
     */
    static float EquipmentFailure = -200.0f, MissingData = -100.0f, RepeatedStickUse = -300.0f;

    // Go here if you want to change the LH thresholds for identifying LH peak
    float LHThreshold = 25.0f; // single point LH surge
    float LHTwoPointThreshold = 12.5f; // 2 point LH surge
    float LHdeviation = 13.8f; // Deviation from LH baseline
    float MinValidLH = 4.166f; // Values below this are left out of the baseline

    int LHStartOffsetToEarliestLHPeak = 5; // LH testing starts this many days before the earliest LH peak

    int FixedLHTestStart = 7; // (Default) LH testing start day if LH peak predictions not available
    int NLHTests = 10;  // Number of LH tests per cycle
    int NHCGTests = 3; // Number of valid hCG results needed to judge a surge
    int HCGTestInterval = 2; // Days between hCG tests
    int HCGOffset = 12; // hCG offset from LH peak
    float HCGThreshold = 25.0f; // minimum hCG to confirm pregnancy

    int LHTestStartDayLatest = 11; // LH testing must be started by this day regardless of LH start prediction
    int MinLHBaselineCount = 2; // Minimum number of LH values needed to form a baseline

    /**
     * A peak is first searched from LowerLutealWindow to UpperLutealWindow days before the last
     * cycle day.
     */
    int LowerLutealWindow = 15, UpperLutealWindow = 11;
    int TypicalLutealPhaseLength = 14, MinLutealPhaseLength = 9, MaxLutealPhaseLength = 20;
    int MinCycleLength = 18, MaxCycleLength = 38, UsersTypicalCycleLength = 28;

    CycleConstants() {
    }
}
