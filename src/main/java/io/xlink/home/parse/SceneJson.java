/*
 * Parses a JSON array of scenes into a Scene array of the same length and order, taking a numeric
 * id, a name and an icon from each; a missing key throws JSONException.
 */
package io.xlink.home.parse;

import io.xlink.home.entity.Scene;

import org.json.JSONArray;
import org.json.JSONException;

public class SceneJson {

	public static Scene[] getScenes(String value) throws JSONException {
		JSONArray array = new JSONArray(value);
		Scene[] scenes = new Scene[array.length()];
		for (int i = 0; i < array.length(); i++) {
			Scene scene = new Scene();
			scene.setId(array.getJSONObject(i).getInt("id"));
			scene.setName(array.getJSONObject(i).getString("name"));
			scene.setIcon(array.getJSONObject(i).getString("icon"));
			scenes[i] = scene;
		}
		return scenes;
	}
}
