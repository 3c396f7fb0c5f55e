/*
 * Debounces clicks that come within count × 500 ms of the last accepted click, for example 1000 ms
 * when count is 2.
 */
package io.xlink.home.util;

public class TimeUtil {
	private static long lastClickTime;

	public static boolean isFastClick(int count) {
		boolean fastClick;
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < (count * 500)) {
			fastClick = true;
		} else {
			// Fast clicks leave the start of the window unchanged.
			lastClickTime = time;
			fastClick = false;
		}
		return fastClick;
	}
}
