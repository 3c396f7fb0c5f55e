// Stand-in for the camera SDK's helper class (outside code): conversions and checks the settings dialog uses.
package com.jwkj.utils;

import android.content.Context;

/**
 * Small helpers of the camera settings: digit check, defence-area names, sleeping, and the text
 * forms of a device time and of a record plan time that P2PHandler sends to the camera.
 */
public class Utils {

	/** True when s is not empty and holds only the digits 0-9. */
	public static boolean isNumeric(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) < '0' || s.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}

	/** The name of defence group 0..8 as the settings dialog labels it: group 0 is "Defence area 1". */
	public static String getDefenceAreaByGroup(Context context, int group) {
		return "Defence area " + (group + 1);
	}

	public static void sleepThread(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * A device time as "yyyy-MM-dd HH:mm". year is counted from 2000 (24 is 2024), month 1..12,
	 * day 1..31, hour 0..23, minute 0..59.
	 */
	public static String convertDeviceTime(int year, int month, int day, int hour, int minute) {
		return String.format("%04d-%02d-%02d %02d:%02d", 2000 + year, month, day, hour, minute);
	}

	/** A record plan time as "HH:mm-HH:mm", from the start hour and minute to the end ones. */
	public static String convertPlanTime(int hourFrom, int minuteFrom, int hourTo, int minuteTo) {
		return String.format("%02d:%02d-%02d:%02d", hourFrom, minuteFrom, hourTo, minuteTo);
	}
}
