/*
 * Reads one named column of a cursor's current row, and gives null, 0 or false instead of reading
 * when the column is absent from the cursor.
 */
package com.ix47.renvonix.Utilities;

import android.database.Cursor;

public class CursorUtil {
	
	public static String getString(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndex(columnName);
		if (index == -1) {
			return null;
		}
		return cursor.getString(index);		
	}
	
	public static int getInt(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndex(columnName);
		if (index == -1) {
			return 0;
		}
		return cursor.getInt(index);
	}
	
	public static long getLong(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndex(columnName);
		if (index == -1) {
			return 0;
		}
		return cursor.getLong(index);
	}
	
	public static boolean getBoolean(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndex(columnName);
		if (index == -1) {
			return false;
		}
		// Only a stored value of exactly 1 reads as true; 0 and every other number read as false.
		return (cursor.getShort(index) == 1) ? true : false;
	}
}
