/*
 * Returns the median of an Integer array, sorting the caller's array in place first.
 */
package com.ix47.renvonix.Utilities;

import java.util.Arrays;

public class ArrayUtils {
	public static double median(Integer[] m) {
	    Arrays.sort(m);
	    return m.length % 2 == 0 ? ((double)m[m.length/2] + (double)m[m.length/2 - 1])/2 : m[m.length/2];
	}
}
