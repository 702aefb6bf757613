package com.ix47.renvonix.Utilities;

import com.ix47.renvonix.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Convert {

	public static String dateToString(Date date) {
		if (date == null) {
			Log.d("date is null");
			return "";
		}
		return new SimpleDateFormat("dd-MM-yyyy", Locale.UK).format(date);
	}
	
	public static String dateTimeToString(Date date) {
		if (date == null) {
			Log.d("date is null");
			return "";
		}
		// kk counts hours 1 to 24, so midnight formats as 24 and is rewritten to 00 below.
		return checkDateFor24Hour(new SimpleDateFormat("dd-MM-yyyy kk:mm", Locale.UK).format(date));
	}
	
	/**
	 * Fix for when kk:mm gives 24:00
	 * @param dateTimeString - the date time string to check.
	 * @return the string which will have the "24" hours switched with hours of "00".
	 */
	private static String checkDateFor24Hour(String dateTimeString) {
		// Characters 11 to 12 are the hour in "dd-MM-yyyy kk:mm", so "dd-MM-yyyy 24:15" becomes
		// "dd-MM-yyyy 00:15". A shorter string throws.
		if (dateTimeString.substring(11, 13).equals("24")) {
			dateTimeString = dateTimeString.substring(0, 11) + "00" + dateTimeString.substring(13);
		}
		return dateTimeString;
	}
	
	public static String timeToString(Date date)
	{
		if (date == null) {
			Log.d("date is null");
			return "";
		}
		return checkTimeFor24Hour(new SimpleDateFormat("kk:mm", Locale.UK).format(date));
	}
	
	/**
	 * Fix for when kk:mm gives 24:00
	 * @param time - the time string to check.
	 * @return the string which will have the "24" hours switched with hours of "00".
	 */
	private static String checkTimeFor24Hour(String time) {
		if (time.startsWith("24"))
		{
			time = "00" + time.substring(2);
		}
		return time;
	}

	/**
	 * Change the date string to a new format. A null is returned if the date could not be changed.
	 * @param fromPattern
	 * @param toPattern
	 * @param data
	 * @return
	 */
	public static String changeDateString(String fromPattern, String toPattern, String data) {
		try {
			// Both patterns use the default locale, unlike the UK-locale methods. A failed parse
			// returns null.
			Date date = new SimpleDateFormat(fromPattern).parse(data);
			return new SimpleDateFormat(toPattern).format(date);
		} catch (ParseException e) {
		}
		return null;
	}
	
	public static Date toDate(String data, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.UK);
		try {
			// Unparsable text returns null. The format is lenient, so out-of-range fields roll
			// over.
			return format.parse(data);
		} catch (ParseException e) {
		}
		return null;
	}
	
	public static String formatDateToString(Date date, String pattern) {
		return formatDateToString(date, pattern, Locale.UK);
	}

	public static String formatDateToString(Date date, String pattern, Locale locale) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
		try {
			return format.format(date);
		} catch (Exception e) {
		}
		return null;
	}
	
	public static String toJSONDateFormat(Date date) {
		// A null date becomes "", which fails to parse, so the result is null.
		return toJSONDateFormat(dateToString(date));
	}
	
	public static String toJSONDateFormat(String data) {
		return changeDateString("dd-MM-yyyy", "yyyy-MM-dd", data);
	}

	public static String toJSONDateTimeFormat(Date dateTime) {
		// The hour is at characters 11 to 12 here too, so midnight's 24 becomes 00.
		return checkDateFor24Hour(new SimpleDateFormat("yyyy-MM-dd kk:mm").format(dateTime));
	}
	
	public static Date fromJSONDateFormat(String date) {
		return toDate(date, "yyyy-MM-dd kk:mm:ss");
	}
	
	public static Date getStartOfMonth(Date date) {
		// Formats the year and month, appends day 01 and reparses, giving midnight on the first.
		// Returns null if parsing fails.
		String str = new SimpleDateFormat("yyyy-MM").format(date) + "-01";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date dt = null;
		try {
			dt = format.parse(str);
		} catch (Exception e) {
		}
		return dt;
	}

	public static String createDateStringwithHoursAndMinutes(Date date, int hours, int minutes) {
		StringBuilder str = new StringBuilder();
		str.append(dateToString(date));
		str.append(" ");
		// Values below 10 get a leading zero: hours 7 and minutes 5 give "dd-MM-yyyy 07:05".
		String temp = String.valueOf(hours);
		if (temp.length() < 2) {
			str.append("0");
		}
		str.append(temp);
		str.append(":");
		temp = String.valueOf(minutes);
		if (temp.length() < 2) {
			str.append("0");
		}
		str.append(temp);
		return str.toString();
	}
	
	public static Date createDatewithHoursAndMinutes(Date date, int hours, int minutes) {
		String dateTime = createDateStringwithHoursAndMinutes(date, hours, minutes);
		// A null date yields text like " 07:05", which cannot parse, so the result is null.
		return toDate(dateTime, "dd-MM-yyyy kk:mm");
	}
	
	/**
	 * Basically returns the date in a integer format yyyyMMdd. This allows for easier database access.
	 * @param date
	 * @return
	 */
	public static int getIntFromDate(Date date) {
		// A null date gives "-1", so the result is -1.
		return Integer.valueOf(getStringIntFromDate(date));
	}
	
	/**
	 * Returns the a string representing a integer from the date. The formats is yyyyMMdd and the 
	 * reason for a string is to parse to another method. A null date gives "-1".
	 * @param date
	 * @return
	 */
	public static String getStringIntFromDate(Date date) {
		if (date == null) {
			Log.d("date is null");
			return "-1";
		}
		return new SimpleDateFormat("yyyyMMdd", Locale.UK).format(date);
	}
	
	/**
	 * Returns an array of ints for the year, month and day in that order, of the integer representing a date.
	 * The input is a valid format of yyyyMMdd and the data is NOT validated.
	 * @param intDate Integer value representing the date in the format yyyyMMdd.
	 * @return
	 */
	public static int[] getIntDateArrayFromInt(int intDate) {
		// Splits by decimal place: 20000305 gives year 2000, month 3, day 5. Out-of-range parts
		// are returned as they are.
		int year = (intDate - (intDate % 10000)) / 10000;
		intDate = intDate - (year * 10000);
		int month = (intDate - (intDate % 100)) / 100;
		int day = (intDate % 100);
		return new int[] { year, month, day };
	}

	public static Date getDateFromInt(int intDate) {
		// GregorianCalendar is lenient, so unchecked month or day values roll into later months.
		// The time is local midnight.
		int[] dateInts = getIntDateArrayFromInt(intDate);
		// subtract 1 cause the month is 0 based.
		return new GregorianCalendar(dateInts[0], dateInts[1] - 1, dateInts[2]).getTime();
	}
	
	/**
	 * Return an integer in the format yyyyMMdd. The integer value can be used to store into the database and retrieved by the list views. The method
	 * DOES NOT validate the input.
	 * @param year integer format yyyy.
	 * @param month integer format MM.
	 * @param day integer format dd. 
	 * @return
	 */
	public static int getIntDate(int year, int month, int day) {
		// Month and day are padded to two digits: (2000, 3, 5) gives 20000305.
		return Integer.valueOf(String.valueOf(year) + getZeroAdjustedInteger(month) + getZeroAdjustedInteger(day));
	}
	
	public static String getZeroAdjustedInteger(int input) {
		String value = "";
		if (input < 10) {
			value = "0" + String.valueOf(input);
		} else {
			value = String.valueOf(input);
		}
		return value;
	}

	public static GregorianCalendar getBeginningOfMonth(GregorianCalendar date) {
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH);
		return new GregorianCalendar(year, month, 1);
	}

	//Runs validation for the selected day, month and year
	public static int validateDateEntry(String year, String month, String day) {
		
		//Setup date for use in validation
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		// Accepted years run from 100 years before the current year to 16 years before it, both
		// inclusive.
		int startYear = currentYear - 100, maximumYear = currentYear - 16;
		// Returns the string resource id of the first error found, or -1 when the date is valid.
		int error_code = -1;
		int temp;
		
		//Stop at the first of day, month and year that is empty or not a valid integer
		if(day.equals(""))
		{
			return R.string.day_empty_please_fill;
		}
		else
		{
			try 
			{					
				temp = Integer.parseInt(day);
				// Day must be 1 to 31 here. Month-specific limits are left to the strict parse
				// below.
				if((temp <= 0) || (temp >=32))
				{
					error_code = R.string.day_not_valid_must_1_to_31;
				}
			}
			catch(NumberFormatException ex)
			{
				error_code = R.string.day_not_valid_number;
			}
		}
		//Day is a valid integer
		if(error_code == -1)
		{				
			if(month.equals(""))
			{
				return R.string.month_empty_please_fill;
			}
			else
			{
				try
				{
					temp = Integer.parseInt(month);
					if((temp <= 0) || (temp >= 13))
					{
						error_code = R.string.month_not_valid_must_1_to_12;
					}
				}
				catch(NumberFormatException ex)
				{
					error_code = R.string.month_not_valid_number;
				}
			}
		}
		else
		{
			return error_code;
		}
		
		//If all is valid then the date can be further checked
		if(error_code == -1)
		{
			if(year.equals(""))
			{
				return R.string.year_empty_please_fill;
			}
			else
			{
				try
				{
					temp = Integer.parseInt(year);
					if((temp < startYear) || (temp > maximumYear))
					{
						error_code = R.string.year_not_valid;
					}
				}
				catch(NumberFormatException ex)
				{
					error_code = R.string.year_not_valid_number;
				}
			}
		}
		else
		{
			return error_code;
		}
		
		//If all the initial fields are valid then the system will check to ensure that the date is valid
		if(error_code == -1)
		{
			String dateString = String.format("%s-%s-%s", day, month, year);
			DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
			// Strict parsing rejects combinations such as day 31 in month 4, or day 29 in month 2
			// of a non-leap year.
			dateFormat.setLenient(false);
			try {
				dateFormat.parse(dateString);
			} catch (ParseException ex) {
				error_code = R.string.date_not_valid_please_amend;
			}
		}
		else
		{
			return error_code;
		}
		
		if(error_code > 0)
			return error_code;
		else
			return -1;
	}
	
	public static int convertDateToInteger(String year, String month, String day)
	{
		// Expects validated input; a non-numeric month or day throws NumberFormatException.
		// ("2000", "3", "5") gives 20000305.
		String dateAsInteger = (year + String.format("%02d", Integer.parseInt(month)) + String.format("%02d", Integer.parseInt(day)));
		return Integer.parseInt(dateAsInteger);
	}
	
	/**
	 * returns the number of days from start date to end date.
	 * Date format should be Year-Month-Day
	 * If start date is after end date, result will be negative.
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public static int getDiffInDays(int startDate, int endDate) {
		Calendar startCalendar = new GregorianCalendar();
		Calendar endCalendar = new GregorianCalendar();
		startCalendar.setTime(getDateFromInt(startDate));
		endCalendar.setTime(getDateFromInt(endDate));
		return getDiffInDays(startCalendar.getTime(), endCalendar.getTime());
	}
	
	public static int getDiffInDays(Date startDate, Date endDate) {
		// Rounded to whole days, so a 23 or 25 hour day at a daylight-saving change counts as one.
		return (int) Math.round((endDate.getTime() - startDate.getTime()) / (1000.0 * 60 * 60 * 24));
	}
}
