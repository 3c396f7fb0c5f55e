/*
 * Provides static read and write helpers over the shared preferences object that
 * SmartHomeApplication holds. Each read falls back to a default ("", 0 or false) when the key is
 * absent, and each write commits at once.
 */
package io.xlink.home.util;

import io.xlink.home.model.SmartHomeApplication;
import android.content.SharedPreferences;

/**
 * Reads and writes the "SmartHome" preferences that SmartHomeApplication opens.
 */
public class SharedPreferencesUtil {

	/**
	 * The field is read on every call, so the application must have set it before any helper runs.
	 */
	private static SharedPreferences sp() {
		return SmartHomeApplication.sharedPreferences;
	}

	public static String queryValue(String key) {
		return queryValue(key, "");
	}

	public static String queryValue(String key, String defValue) {
		return sp().getString(key, defValue);
	}

	public static int queryIntValue(String key) {
		return sp().getInt(key, 0);
	}

	public static long queryLongValue(String key) {
		return sp().getLong(key, 0);
	}

	public static boolean queryBooleanValue(String key) {
		return sp().getBoolean(key, false);
	}

	public static void keepShared(String key, String value) {
		// commit writes synchronously on the calling thread, and its success flag is ignored here
		// and in the other writers.
		sp().edit().putString(key, value).commit();
	}

	public static void keepShared(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}

	public static void keepShared(String key, long value) {
		sp().edit().putLong(key, value).commit();
	}

	public static void keepShared(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}

	public static void deleteValue(String key) {
		sp().edit().remove(key).commit();
	}
}
