/*
 * Singleton map of Device by id, with lookup, listing and a check whether a Camera matches a
 * stored device by MAC and name. clear drops the singleton so the next getInstance starts empty.
 */
package io.xlink.home.manage;

import io.xlink.home.entity.Camera;
import io.xlink.home.entity.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CameraDevManage {
	ArrayList<Device> deAy;
	private static CameraDevManage instance;
	private HashMap<String, Device> devMap = new HashMap<String, Device>();

	public static CameraDevManage getInstance() {
		if (instance == null) {
			instance = new CameraDevManage();
		}
		return instance;
	}

	private CameraDevManage() {
	}

	/**
	 * Keyed by getId; an existing device with the same id is replaced.
	 */
	public void upDateDevice(Device dev) {
		devMap.remove(dev.getId());
		devMap.put(dev.getId(), dev);
	}

	public Device inquireIDgetDevice(String id) {
		if (devMap.containsKey(id)) {
			return devMap.get(id);
		} else {
			return null;
		}

	}

	public void clear() {
		devMap.clear();
		instance = null;
		deAy = null;
	}

	public void deleteDev(String devid) {
		devMap.remove(devid);
	}

	public HashMap<String, Device> getDes() {
		return this.devMap;
	}

	/**
	 * A new list on each call, in HashMap order rather than insertion order.
	 */
	public ArrayList<Device> getArrayDes() {
		ArrayList<Device> deAy = new ArrayList<Device>();
		Iterator<Map.Entry<String, Device>> iter = devMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Device> entry = iter.next();
			deAy.add(entry.getValue());
		}
		return deAy;
	}

	public void addDevice(Device d) {
		devMap.put(d.getId(), d);
	}

	/**
	 * True for the first device whose MAC equals the camera's MAC and whose F1 equals the camera's
	 * name.
	 */
	public boolean selectDev(Camera c) {
		for (Device d : getArrayDes()) {
			if (d.getMac().equals(c.getStrMac())
					&& d.getF1().equals(c.getStrName())) {
				return true;
			}
		}
		return false;
	}

}
