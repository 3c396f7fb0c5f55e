/*
 * Singleton holding per-device alert counts, a running total and per-device lists of AlertInfo
 * parsed from JSON arrays. Every setAll pushes the total to MainActivity.listener as
 * transfermsg(null, total). saveAlert loads counts and the total from a server summary and sets
 * isdata; UpdateAlertConut adds one alert for a device. clear drops the singleton, so the next
 * getInstance builds a fresh one.
 */
package io.xlink.home.manage;

import io.xlink.home.activity.MainActivity;
import io.xlink.home.entity.AlertInfo;
import io.xlink.home.listener.IBtnCallListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertManage {
	private static AlertManage instance;
	private int all = 0;
	private HashMap<String, Integer> alertMap = new HashMap<String, Integer>();
	private HashMap<String, ArrayList<AlertInfo>> devAlertMap = new HashMap<String, ArrayList<AlertInfo>>();

	/**
	 * The total is zeroed directly rather than through setAll, so the listener is not told.
	 */
	public void clear() {
		isdata = false;
		alertMap.clear();
		devAlertMap.clear();
		instance = null;
		all = 0;
	};

	private boolean isdata = false;

	private AlertManage() {

	}

	/**
	 * E.g. device "a" at 2 becomes 3, and the total rises by one through setAll, which notifies
	 * the listener.
	 */
	public void UpdateAlertConut(String id) {
		if (alertMap.get(id) != null) {
			int i = alertMap.get(id);
			alertMap.remove(id);
			alertMap.put(id, i + 1);
		} else {
			alertMap.put(id, 1);
		}
		setAll(getAll() + 1);
	}

	public int getAll() {
		return all;
	}

	public void setAll(int all) {
		this.all = all;
		if (MainActivity.listener != null) {
			IBtnCallListener listener = MainActivity.listener;
			listener.transfermsg(null, all);
		}
	}

	public static AlertManage getInstance() {
		if (instance == null) {
			instance = new AlertManage();
		}
		return instance;
	}

	public void addDevAlert(String devid, ArrayList<AlertInfo> alinfo) {
		devAlertMap.put(devid, alinfo);
	}

	/**
	 * A missing "deviceid" falls back to devid; any other missing field throws and nothing is
	 * stored. With stored [x2,x1] and parsed [y1,y2], reverse-append-reverse yields [y2,y1,x2,x1],
	 * changing the stored list in place.
	 */
	public void addOneAlert(String devid, String value) throws JSONException {
		ArrayList<AlertInfo> alinfo = new ArrayList<AlertInfo>();
		JSONArray array = new JSONArray(value);
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			AlertInfo info = new AlertInfo();
			try {
				info.setDeviceid(jo.getString("deviceid"));
			} catch (Exception e) {
				info.setDeviceid(devid);
			}
			info.setF1(jo.getString("f1"));
			info.setId(jo.getInt("id"));
			info.setStatus(jo.getString("status"));
			info.setTimetext(jo.getString("alerttime"));
			alinfo.add(info);

		}
		if (devAlertMap.get(devid) != null) {
			Collections.reverse(devAlertMap.get(devid));
			devAlertMap.get(devid).addAll(alinfo);

		} else {
			devAlertMap.put(devid, alinfo);
		}
		Collections.reverse(devAlertMap.get(devid));

	}

	public void addDevAlert(String devid, String value) throws JSONException {
		ArrayList<AlertInfo> alinfo = new ArrayList<AlertInfo>();
		JSONArray array = new JSONArray(value);
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			AlertInfo info = new AlertInfo();
			try {
				info.setDeviceid(jo.getString("deviceid"));
			} catch (Exception e) {
				info.setDeviceid(devid);
			}
			info.setF1(jo.getString("f1"));
			info.setId(jo.getInt("id"));
			info.setStatus(jo.getString("status"));
			info.setTimetext(jo.getString("alerttime"));
			alinfo.add(info);

		}
		// Parsed [a,b,c] is stored as [c,b,a], replacing any earlier list for devid.
		Collections.reverse(alinfo);
		addDevAlert(devid, alinfo);
	}

	/**
	 * Null when the device has no list.
	 */
	public ArrayList<AlertInfo> getDevAlert(String devid) {
		return devAlertMap.get(devid);
	}

	public void deleteDevAlert(String devid) {
		devAlertMap.remove(devid);
	}

	/**
	 * The total is set and listeners told before parsing, so a parse error leaves isdata true and
	 * the new total in place. Devices absent from the array keep their old counts.
	 */
	public void saveAlert(int all, String info) throws JSONException {

		isdata = true;
		setAll(all);
		JSONArray array = new JSONArray(info);
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			alertMap.put(jo.getString("deviceid"), jo.getInt("count"));
		}
	}

	public boolean isIsdata() {
		return isdata;
	}

	public void setIsdata(boolean isdata) {
		this.isdata = isdata;
	}

	/**
	 * Unknown ids count as 0.
	 */
	public int getDevCount(String id) {
		return alertMap.get(id) == null ? 0 : alertMap.get(id);
	}

	public void deletealertMap(String id) {
		this.alertMap.remove(id);
	}
}
