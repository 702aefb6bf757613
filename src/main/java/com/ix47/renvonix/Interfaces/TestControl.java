package com.ix47.renvonix.Interfaces;

/**
 * Host callbacks for showing and confirming reminder and meter value fragments.
 */
public interface TestControl {

	public void okReminderFragment(int day, int hour, int minute);

	public void okMeterValueFragment(int day, int index, double meterValue);

	public void cancel();

	public void showCustomToast(int message);

	public void showMeterValueFragment(int day, int cycleIndex, double mv);
	
	public void showReminderFragment(int day, int cycleIndex, int hour, int minute, int alarmType);

	public void refreshDayHierarchy();
	
}
