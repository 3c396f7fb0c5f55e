/*
 * Forwards server-pushed JSON to XlinkServerPacketListener objects kept by name; a null listener
 * is ignored, and a repeated name replaces the earlier listener.
 */
package io.xlink.net.dispatch;

import io.xlink.net.listener.XlinkServerPacketListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ServerPacketDispatcher {
	private static HashMap<String, XlinkServerPacketListener> listeners = new HashMap<String, XlinkServerPacketListener>();
	
	public static void addListener(String name,XlinkServerPacketListener l) {
		if(l != null) {
			listeners.put(name,l);
		}
	}
	
	public static void removeListener(String name) {
		listeners.remove(name);
	}
	
	/**
	 * Listeners are copied first and then called in order; an exception thrown by one propagates
	 * and skips the rest.
	 */
	public static void dispatch(final String json) {
		ArrayList<XlinkServerPacketListener> ls1 = new ArrayList<XlinkServerPacketListener>();
		Set s = listeners.entrySet();
		Iterator ie = s.iterator();
		while(ie.hasNext()){
            Map.Entry entry=(Map.Entry)ie.next();
            XlinkServerPacketListener l=(XlinkServerPacketListener)entry.getValue();
            ls1.add(l);
        }
		for(XlinkServerPacketListener x : ls1)
			x.onReceive(json);
	}
}
