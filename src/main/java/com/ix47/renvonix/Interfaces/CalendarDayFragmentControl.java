/*
 * Callbacks a calendar day fragment uses to go back or report a finished index.
 */
package com.ix47.renvonix.Interfaces;

public interface CalendarDayFragmentControl {

	public void back();
	
	public void done(int index);
	
}
