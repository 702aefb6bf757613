/*
 * Callbacks to refresh calendar views, show messages, toggle a loading screen and confirm a cycle.
 */
package com.ix47.renvonix.Interfaces;

public interface LocalDatabaseControl {

	public void refreshCalendarGrid();
	
	public void refreshDayHierarchy();

	public void showCustomToast(int message);

	public void hideLoadingScreen();

	public void showLoadingScreen(int message);
	
	public void confirmCycle();

	
}
