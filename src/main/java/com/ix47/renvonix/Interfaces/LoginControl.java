/*
 * Single callback that lets login code show a toast from an integer message.
 */
package com.ix47.renvonix.Interfaces;

public interface LoginControl {
	
	public void showCustomToast(int message);
	
}
