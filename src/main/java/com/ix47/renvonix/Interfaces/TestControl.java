/*
 * Callbacks to show and confirm reminder and meter-value fragments for a test identified by index
 * and type, plus cancel, toast and day-refresh hooks.
 */
package com.ix47.renvonix.Interfaces;

public interface TestControl {

	public void okReminderFragment(int testIndex, int testType, int reminderId);

	public void okMeterValueFragment(int testIndex, int testType, double meterValue);

	public void cancel();

	public void showCustomToast(int message);

	public void showMeterValueFragment(int testIndex, int testType, double meterValue);
	
	public void showReminderFragment(int testIndex, int testId, int reminderId, int testType, int compressedDate);

	public void refreshDayHierarchy();
	
}
