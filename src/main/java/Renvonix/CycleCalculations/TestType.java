/*
 * Which test comes next: LH, hCG, or none at all.
 */
package Renvonix.CycleCalculations;

enum TestType {LH, hCG, None}
