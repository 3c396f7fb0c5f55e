/*
 * Fans network events out to XlinkNetListener objects that are kept in a static map by name, so
 * adding under an existing name replaces the old listener. Each dispatch first copies the current
 * listeners into a list. It then calls every listener in turn and catches its exceptions, so one
 * failing listener does not stop the rest.
 */
package io.xlink.net.dispatch;

import android.net.NetworkInfo;

import io.xlink.net.listener.XlinkNetListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 接口事件
 */
public final class NetworkStateDispatcher {
	
	private static HashMap<String, XlinkNetListener> listeners = new HashMap<String, XlinkNetListener>();

	public static void addListener(String name, XlinkNetListener l) {
		if (l == null)
			throw new NullPointerException();
		listeners.put(name, l);
	}

	public static void removeListener(String name) {
		listeners.remove(name);
	}

	/**
	 * Copying the values lets a callback add or remove listeners without disturbing the loop that
	 * is already running over them.
	 */
	private static ArrayList<XlinkNetListener> snapshotListeners() {
		ArrayList<XlinkNetListener> ls1 = new ArrayList<XlinkNetListener>();
		Set s = listeners.entrySet();
		Iterator ie = s.iterator();
		while (ie.hasNext()) {
			Map.Entry entry = (Map.Entry) ie.next();
			ls1.add((XlinkNetListener) entry.getValue());
		}
		return ls1;
	}

	/**
	 * Only CONNECTED and DISCONNECTED reach listeners; the other states are ignored.
	 */
	public static void dispatchPhysicsState(NetworkInfo.State state) {
		final ArrayList<XlinkNetListener> ls = snapshotListeners();
		for (XlinkNetListener listener : ls) {
			try {
				switch (state) {
				case CONNECTED:
					listener.onPhysicsConnected();
					break;
				case CONNECTING:
					break;
				case DISCONNECTED:
					listener.onPhysicsDisconnected();
					break;
				case DISCONNECTING:
					break;
				case SUSPENDED:
					break;
				case UNKNOWN:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Codes map as 1 to onConnected(err), 2 to onHostNotFound(err), 3 to onDisconnected and 4 to
	 * onNetworkUnavailable; err is unused for 3 and 4, and any other code calls nothing.
	 */
	public static void dispatchEvent(final int event, final int err) {
		final ArrayList<XlinkNetListener> ls = snapshotListeners();
		for (XlinkNetListener listener : ls) {
			switch (event) {
			case 1: {
				try {
					listener.onConnected(err);
				} catch (Exception e) {
					// 忽略监听器异常
				}
				break;
			}
			case 3: {
				try {
					listener.onDisconnected();
				} catch (Exception e) {
					// 忽略监听器异常
				}
				break;
			}
			case 4: {
				try {
					listener.onNetworkUnavailable();
				} catch (Exception e) {
					// 忽略监听器异常
				}
				break;
			}
			case 2: {
				try {
					listener.onHostNotFound(err);
				} catch (Exception e) {
					// 忽略监听器异常
				}
				break;
			}
			}
		}
	}
}
