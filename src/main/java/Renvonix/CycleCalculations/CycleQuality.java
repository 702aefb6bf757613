/*
 * Marks a cycle as good, or as having bleeding during LH testing.
 */
package Renvonix.CycleCalculations;

enum CycleQuality {GoodCycle, BleedingInLHTestPhase};
