package io.xlink.home.entity;

import java.util.ArrayList;

/**
 * A device category of the add-device wizard (e.g. infrared appliances): zid becomes the ptype of
 * the new device, the list holds its kinds.
 */
public class DeviceSort {
	private String name;
	private String zid;
	private ArrayList<Classify> arrayList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZid() {
		return zid;
	}

	public void setZid(String zid) {
		this.zid = zid;
	}

	public ArrayList<Classify> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<Classify> arrayList) {
		this.arrayList = arrayList;
	}
}
