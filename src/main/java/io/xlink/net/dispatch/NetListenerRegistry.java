/*
 * Keeps a static, copy-on-write list of NetListener objects; register rejects null with
 * NullPointerException, and unregister removes one matching entry.
 */
package io.xlink.net.dispatch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NetListenerRegistry {
	private static List<NetListener> listeners = new CopyOnWriteArrayList<NetListener>();
	
	public static void register(NetListener l) {
		if(l == null) throw new NullPointerException();
		listeners.add(l);
	}
	
	public static void unregister(NetListener l) {
		listeners.remove(l);
	}
}
