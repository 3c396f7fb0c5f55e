package io.xlink.home.parse;

import io.xlink.net.XlinkMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a map of values into the JSON object that a packet carries, as XlinkMessage writes it.
 */
public class JsonPut {

	public static JSONObject getObject(HashMap<String, Object> map) {
		try {
			return new JSONObject(XlinkMessage.toJsonString(map));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
