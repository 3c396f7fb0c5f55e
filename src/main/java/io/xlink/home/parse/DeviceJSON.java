/*
 * Turns a JSON array of device records into Device objects and declares small request holders,
 * each with a fixed device.* type string and public fields for its parameters.
 */
package io.xlink.home.parse;

import io.xlink.home.entity.Device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceJSON {

	/**
	 * Each element must have ctype, groupid, id, mac, name and ptype, or getString/getInt throws
	 * JSONException and the whole array fails; an empty array gives a zero-length result.
	 */
	public static Device[] JsonGetDevices(String msg) throws JSONException {
		JSONArray ja = new JSONArray(msg);

		Device[] des = new Device[ja.length()];
		Device d;
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jb = ja.getJSONObject(i);
			d = new Device();
			d.setCtype(jb.getString("ctype"));
			d.setGroupid(jb.getInt("groupid"));
			d.setId(jb.getString("id"));
			d.setMac(jb.getString("mac"));
			d.setName(jb.getString("name"));
			d.setPtype(jb.getString("ptype"));
			des[i] = d;
		}
		return des;
	}

	/* device */
	public static class AddDevice {
		private String type = "device.add";
		public String name = null;
		public String id = null;
		public String ptype = null;
		public String ctype = null;
		public String mac = null;
		/**
		 * groupid stays 0 unless a caller sets it.
		 */
		public int groupid = 0;
	}

	public static class UpdateDevice {
		public String type = "device.update";
		public String value = null;
		public String id = null;
	}

	public static class DeleteDevice {
		public String type = "device.del";
		public String id = null;
	}

	public static class GetDevice {
		public String type = "device.get";

		public String pid;
	}
}
