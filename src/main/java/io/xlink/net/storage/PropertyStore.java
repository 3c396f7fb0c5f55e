package io.xlink.net.storage;

import io.xlink.net.network.NetRuntime;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the network layer's stored values (device id, channel id, host history) in the
 * application's "xlink" preferences. One instance is shared.
 */
public final class PropertyStore implements Storable {
	private static PropertyStore instance = null;
	private final SharedPreferences preferences;

	private PropertyStore() {
		preferences = NetRuntime.appContext.getSharedPreferences("xlink", Context.MODE_PRIVATE);
	}

	public static synchronized PropertyStore getInstance() {
		if (instance == null) {
			instance = new PropertyStore();
		}
		return instance;
	}

	public static PropertyStore create() {
		return getInstance();
	}

	public String getValue(String key) {
		return preferences.getString(key, null);
	}

	public void putValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void setValue(String key, String value) {
		putValue(key, value);
	}
}
