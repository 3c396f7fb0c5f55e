/*
 * Parses a JSON array of rooms into a Room array of the same length and order, reading icon, id
 * and name from each.
 */
package io.xlink.home.parse;

import io.xlink.home.entity.Room;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupJson {
	public static Room[] getRoomList(String value) throws JSONException{
		JSONArray ja = new JSONArray(value);
		Room[] rooms = new Room[ja.length()];
		Room rm;
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jb = ja.getJSONObject(i);
			rm = new Room();
			rm.setIcon(jb.getString("icon"));
			// getInt throws JSONException when id is missing or not a number.
			rm.setId(jb.getInt("id"));
			rm.setName(jb.getString("name"));
			rooms[i] = rm;
		}
		return rooms;
	}
}
