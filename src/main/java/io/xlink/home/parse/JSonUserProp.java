/*
 * Parses the JSON array text of two reply kinds into Java values: a key-to-value map, or an array
 * of UserInfo. Malformed text, or a missing required field, throws JSONException to the caller.
 */
package io.xlink.home.parse;

import io.xlink.home.entity.UserInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the value of the gateway's user replies: the property list of app.props.get
 * ([{"prop_key":k,"prop_value":v},...]) and the account list of user.getalluser
 * ([{"uid":u,"pwd":p,"role":r},...]).
 */
public class JSonUserProp {

	public static HashMap<String, String> getUserProp(String value) throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONArray array = new JSONArray(value);
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			// If a key repeats, the later entry overwrites the earlier one.
			map.put(jo.getString("prop_key"), jo.getString("prop_value"));
		}
		return map;
	}

	public static UserInfo[] getUserInfos(String value) throws JSONException {
		JSONArray array = new JSONArray(value);
		UserInfo[] users = new UserInfo[array.length()];
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			UserInfo info = new UserInfo();
			info.setUid(jo.getString("uid"));
			// The password is optional and becomes "" when absent, while a missing uid or role
			// throws.
			info.setPwd(jo.optString("pwd"));
			info.setRole(jo.getInt("role"));
			users[i] = info;
		}
		return users;
	}
}
