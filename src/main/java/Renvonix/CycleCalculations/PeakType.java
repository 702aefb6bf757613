/*
 * The kinds of LH peak a day can be marked with, or none.
 */
package Renvonix.CycleCalculations;

enum PeakType {None, MaxPeak, DeviationPeak, TwoPointPeak}
