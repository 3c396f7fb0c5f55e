/*
 * Wraps one incoming JSON packet: the constructor parses the text once, keeps both the raw text
 * and the JSONObject, and copies known keys into fields that the getters expose. type is required.
 * Most other keys fall back to "", 0 or -1 when absent or null, so callers read defaults instead
 * of catching exceptions.
 */
package io.xlink.home.parse;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PacketParse {
	private String type;
	private int role;
	private String did;
	private String info;
	private String pid;
	String desc;
	private int ret;
	private int intId;
	private int ssid;
	/**
	 * Parsed object returned by getData, for reading keys that are not copied into fields.
	 */
	private JSONObject jo;
	private String name;
	private String icon;
	private int total;
	private String mac;
	private String value;
	private String point;
	private String uid;
	private int sceneid;
	private String deviceid;
	private String key;


	public String getInfo() {
		return info;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public String getIcon() {
		return icon;
	}

	public String getMac() {
		return mac;
	}

	public String getPoint() {
		return point;
	}

	public int getTotal() {
		return total;
	}

	public String getDid() {
		return did;
	}

	public String getType() {
		return type;
	}

	public int getRole() {
		return role;
	}

	public String getDesc() {
		return desc;
	}

	public int getSsid() {
		return ssid;
	}

	public PacketParse(String data) throws JSONException {
		info = data;
		jo = new JSONObject(data);
		// type

		if (jo.isNull("type")) {
			Log.e("PacketParse", "----------`type error`");
			// A packet without a type is rejected here, before any other key is read.
			throw new JSONException("type error");
		}
		type = jo.getString("type");
		desc = jo.isNull("desc") ? "" : jo.getString("desc");
		ret = jo.isNull("ret") ? 0 : jo.getInt("ret");
		// ssid and intId use -1 for a missing key, while ret and total use 0.
		ssid = jo.isNull("ssid") ? -1 : jo.getInt("ssid");
		name = jo.isNull("name") ? "" : jo.getString("name");
		icon = jo.isNull("icon") ? "" : jo.getString("icon");
		total = jo.isNull("total") ? 0 : jo.getInt("total");
		mac = jo.isNull("mac") ? "" : jo.getString("mac");
		// "id" is read twice, as text into did and as int into intId. A non-numeric id makes
		// getInt throw, so the whole packet fails.
		did = jo.isNull("id") ? "" : jo.getString("id");
		pid = jo.isNull("pid") ? "" : jo.getString("pid");
		intId = jo.isNull("id") ? -1 : jo.getInt("id");
		value = jo.isNull("value") ? "" : jo.getString("value");
		point = jo.isNull("point") ? "" : jo.getString("point");
		// uid, sceneid, deviceid and key have no fallback: when absent they stay null, or 0 for
		// sceneid.
		if (!jo.isNull("uid"))
			uid = jo.getString("uid");
		if (!jo.isNull("sceneid"))
			sceneid = jo.getInt("sceneid");
		if (!jo.isNull("deviceid"))
			deviceid = jo.getString("deviceid");
		if (!jo.isNull("key"))
			key = jo.getString("key");
	
		// role
		if (type.equals("user.login"))
			role = jo.isNull("role") ? 0 : jo.getInt("role");
	}

	public String getKey() {
		return key;
	}

	public int getSceneid() {
		return sceneid;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public int getIntId() {
		return intId;
	}

	public String getPid() {
		return pid;
	}

	public int getRet() {
		return ret;
	}

	public JSONObject getData() {
		return jo;
	}

}
