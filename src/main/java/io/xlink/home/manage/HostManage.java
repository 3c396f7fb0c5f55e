/*
 * Keeps a list of hosts, each with an id and an alias, saved as a JSON array under the XlinkAgent
 * property "host-list". The constructor loads the saved array. add, delete and clear write the
 * whole list back after changing it. updata moves an existing host to the end by removing it and
 * adding it again. Hosts are equal when their ids are equal, so add never inserts a second host
 * with an id that is already in the list.
 */
package io.xlink.home.manage;

import io.xlink.net.XlinkAgent;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostManage {
	private static HostManage instance;
	public static final String PREPS_KEY = "host-list";
	public static HostManage getInstance(){
		if (instance == null) {
			instance = new HostManage();
		}
		return instance;
	}
	/**
	 * 主机信息类
	 */
	public static class Host {
		public String id = "";
		public String alias = "";


		@Override
		public boolean equals(Object o) {
			boolean flag = false;
			if (o instanceof Host) {
				Host h = (Host) o;
				flag = this.id.equals(h.id);
			} else {
				flag = super.equals(o);
			}
			return flag;
		}

		@Override
		public int hashCode() {
			return this.id.hashCode();
		}

		public JSONObject toJSON() {
			JSONObject json = new JSONObject();
			try {
				json.put("id", this.id);
				json.put("alias", this.alias);
			} catch (JSONException e) {
			}
			return json;
		}
	}

	ArrayList<Host> hostList = new ArrayList<Host>();
	public HostManage(){
		load();
	}

	private void load() {
		String value = XlinkAgent.getProperty(PREPS_KEY);
		try {
			if (value != null) {
				JSONArray array = new JSONArray(value);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					Host host = new Host();
					host.alias = jo.getString("alias");
					host.id = jo.getString("id");
					// Entries with an empty id are skipped. A missing key throws JSONException,
					// which stops loading and keeps the hosts read so far.
					if (!host.id.equals("")) {
						this.hostList.add(host);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return;
	}

	public void add(Host host) {
		if (host != null && host.id != null && !host.id.equals("")
				&& !this.hostList.contains(host)) {
			// The size check runs before adding, so add keeps the list at 22 entries at most. At
			// 22 the oldest host is dropped and then the new one appended. At 21 the host is
			// simply appended, giving 22.
			if (this.hostList.size() > 21) {
				this.hostList.remove(0);
			}
			this.hostList.add(host);
			save();
		}
	}

	public void updata(Host host) {
		if (host != null && host.id != null && !host.id.equals("")) {
			if (this.hostList.contains(host)) {
				this.hostList.remove(host);
			}
			add(host);
		}
	}

	public ArrayList<Host> getHostList() {
		return this.hostList;
	}

	public void delete(Host host) {
		if (this.hostList.contains(host)) {
			this.hostList.remove(host);
			save();
		}
	}

	public void clear() {
		if (this.hostList.size() != 0) {
			this.hostList.clear();
			save();
		}
	}

	private void save() {
		JSONArray json = new JSONArray();
		Iterator<Host> iterator = this.hostList.iterator();
		while (iterator.hasNext()) {
			Host h = iterator.next();
			json.put(h.toJSON());
		}
		XlinkAgent.setProperty(PREPS_KEY, json.toString());
	}
}
