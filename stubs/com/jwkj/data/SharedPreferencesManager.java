/*
 * Stand-in for the brand-2 camera SDK's settings store (com.jwkj.data.SharedPreferencesManager).
 */
package com.jwkj.data;

import android.content.Context;

/**
 * Reads the camera library's settings from the shared preferences "jwkj_settings".
 */
public class SharedPreferencesManager {

	private static final String PREFS = "jwkj_settings";
	private static SharedPreferencesManager instance;

	private SharedPreferencesManager() {
	}

	public static synchronized SharedPreferencesManager getInstance() {
		if (instance == null) {
			instance = new SharedPreferencesManager();
		}
		return instance;
	}

	/** How the library last signed in; 0 when it never did. */
	public int getRecentLoginType(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("recent_login_type", 0);
	}
}
