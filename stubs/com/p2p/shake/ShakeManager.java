/*
 * Stand-in for the brand-2 camera SDK's LAN search (com.p2p.shake.ShakeManager). The cameras are
 * devices; this answers from the brand-2 cameras of stubs/cameras.json (standin.CameraStore).
 */
package com.p2p.shake;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.InetAddress;

import standin.CameraStore;

/**
 * shaking() reports each answering camera to the handler as message 18 (Bundle "id", "name",
 * "flag", "type", "address") and, after the search time, message 17 (search ended).
 */
public class ShakeManager {

	private static final int SEARCH_END = 17;
	private static final int DEVICE_FOUND = 18;

	private static ShakeManager instance;
	private long searchTime = 10000;
	private Handler handler;

	private ShakeManager() {
	}

	public static synchronized ShakeManager getInstance() {
		if (instance == null) {
			instance = new ShakeManager();
		}
		return instance;
	}

	public void setSearchTime(long time) {
		searchTime = time;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean shaking() {
		Handler h = handler;
		if (h == null)
			return false;
		for (CameraStore.Cam c : CameraStore.online(2)) {
			Message msg = h.obtainMessage(DEVICE_FOUND);
			Bundle bundle = new Bundle();
			bundle.putString("id", c.id);
			bundle.putString("name", c.name);
			bundle.putInt("flag", 1);
			bundle.putInt("type", c.type);
			try {
				bundle.putSerializable("address", InetAddress.getByName(c.ip));
			} catch (Exception e) {
			}
			msg.setData(bundle);
			h.sendMessage(msg);
		}
		h.sendEmptyMessageDelayed(SEARCH_END, searchTime);
		return true;
	}
}
