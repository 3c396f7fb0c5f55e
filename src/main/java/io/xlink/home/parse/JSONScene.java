/*
 * Builds SceneDevice objects from scene-entry JSON and gives each a readable describe value
 * decoded from its pointstatus string. For each entry the deviceid is matched first against the
 * safetyDev and annulDev held by DeviceManage, then falls back to DeviceToScene.devToSc(id). The
 * JSON fields are copied onto the result, and getDevDescribe decodes the point states by ptype and
 * ctype. Entries whose device is not resolved are dropped from the list or yield null for a single
 * entry.
 */
package io.xlink.home.parse;

import android.graphics.Color;

import io.xlink.home.entity.SceneDevice;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.util.DeviceToScene;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONScene {

	private static JSONScene instance;

	/**
	 * Creates the shared instance on first call; the static parsers need it because getDevDescribe
	 * and the KetVale inner class belong to an enclosing object.
	 */
	public static JSONScene getInstance() {
		if (instance == null) {
			instance = new JSONScene();
		}
		return instance;
	}

	public static SceneDevice getSceneDev(String value) throws JSONException {

		JSONObject jo;
		jo = new JSONObject(value);

		SceneDevice sceneDevice;
		String id = jo.getString("deviceid");
		// The two DeviceManage devices are matched by id before the general lookup, so they are
		// built from those fields rather than from devToSc(id).
		if (DeviceManage.getInstance().safetyDev != null
				&& id.equals(DeviceManage.getInstance().safetyDev.getId())) {
			sceneDevice = DeviceToScene
					.devToSc(DeviceManage.getInstance().safetyDev);
		} else if (DeviceManage.getInstance().annulDev != null
				&& id.equals(DeviceManage.getInstance().annulDev.getId())) {
			sceneDevice = DeviceToScene
					.devToSc(DeviceManage.getInstance().annulDev);
		} else {
			sceneDevice = DeviceToScene.devToSc(id);
		}
		// When no device was resolved, null is returned and the remaining keys are never read.
		if (sceneDevice != null) {
			sceneDevice.setCount(jo.getInt("total"));
			sceneDevice.setRuntime(jo.getString("runtime"));
			sceneDevice.setSceneid(jo.getInt("sceneid"));
			sceneDevice.setTrigger(jo.getString("trigger"));
			sceneDevice.setDelay(jo.getInt("delay"));
			sceneDevice.setPointstatus(jo.getString("pointstatus"));
			sceneDevice = JSONScene.getInstance().getDevDescribe(sceneDevice);
		}
		return sceneDevice;
	}

	/**
	 * Unlike getSceneDev, this also copies f1; entries with no resolved device are skipped, so the
	 * list can be shorter than the array.
	 */
	public static ArrayList<SceneDevice> getScenDevs(String value)
			throws JSONException {
		ArrayList<SceneDevice> sds = new ArrayList<SceneDevice>();
		JSONArray ja = new JSONArray(value);

		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			String id = jo.getString("deviceid");
			SceneDevice sdv;
			if (DeviceManage.getInstance().safetyDev != null
					&& id.equals(DeviceManage.getInstance().safetyDev.getId())) {
				sdv = DeviceToScene
						.devToSc(DeviceManage.getInstance().safetyDev);
			} else if (DeviceManage.getInstance().annulDev != null
					&& id.equals(DeviceManage.getInstance().annulDev.getId())) {
				sdv = DeviceToScene
						.devToSc(DeviceManage.getInstance().annulDev);
			} else {
				sdv = DeviceToScene.devToSc(id);
			}
			if (sdv != null) {
				sdv.setCount(jo.getInt("total"));
				sdv.setRuntime(jo.getString("runtime"));
				sdv.setSceneid(jo.getInt("sceneid"));
				sdv.setTrigger(jo.getString("trigger"));
				sdv.setF1(jo.getString("f1"));
				sdv.setDelay(jo.getInt("delay"));
				sdv.setPointstatus(jo.getString("pointstatus"));
				sds.add(JSONScene.getInstance().getDevDescribe(sdv)); // 对数组赋值
			}

		}
		return sds;
	}

	/**
	 * pointstatus is a comma list of key=value pairs, so "a=1,b=0" gives two pairs; a segment
	 * without '=' is dropped because kv[1] throws and the catch ignores it. Only the values are
	 * used later.
	 */
	public SceneDevice getDevDescribe(SceneDevice device) {
		String[] ps;
		ArrayList<KetVale> list = new ArrayList<JSONScene.KetVale>();
		ps = device.getPointstatus().split(",");
		for (String s : ps) {
			String[] kv = s.split("=");
			if (kv.length == 0) {

			} else {
				KetVale k = new KetVale();
				try {
					k.setKey(kv[0]);
					k.setValue(kv[1]);
					list.add(k);
				} catch (Exception e) {

				}
			}
		}
		// With no usable pair, describe becomes 暂无！ before any branch reads list.get(0).
		if (list.size() == 0) {
			device.setDescribe("暂无！");
			return device;
		}
		// For ptype 1 and 8, a first value of "0" reads as off and anything else as on.
		if (device.getPtype().equals("1") || device.getPtype().equals("8")) {
			if (list.get(0).getValue().equals("0")) {
				device.setDescribe("关");
				return device;
			} else {
				device.setDescribe("开");
				return device;
			}
		} else if (device.getPtype().equals("2")) {
			// For a single curtain the mapping runs the other way from the two-channel form: a
			// first value of 0 gives 开窗帘 and anything else gives 关窗帘.
			if (device.getCtype().equals("1")) {
				if (list.get(0).getValue().equals("0")) {
					device.setDescribe("开窗帘");
					return device;
				} else {
					device.setDescribe("关窗帘");
					return device;
				}
			} else {
				// Two-channel form: first point into r and optional second point into l, each "1"
				// meaning open.
				String r = "";
				String l = "";
				if (list.get(0).getValue().equals("1"))
					r = "开";
				else
					r = "关";
				if (list.size() > 1 && list.get(1) != null) {
					if (list.get(1).getValue().equals("1"))
						l = ",开";
					else
						l = ",关";
				}
				// For example, values 1 and 0 give 开,关; with one pair only 开 or 关 is set.
				device.setDescribe(r + l);
			}
			return device;
		} else if (device.getPtype().equals("3")) {
			// 颜色和亮度
			if (device.getCtype().equals("4")) {
				// Expected "RR:BB:GG:LL" in hex (red:blue:green:brightness, as RGBlight writes it). A
				// NumberFormatException from a bad field is not caught here.
				String[] s = list.get(0).getValue().split(":");
				if (s.length == 4) {
					// For "FF:00:80:80" this gives red 255, green 0x80=128 and blue 0; the
					// brightness is 128/2.55=50.19, cut to 50, so the text is 亮度50%.
					int color = Color.rgb(Integer.parseInt(s[0], 16),
							Integer.parseInt(s[2], 16),
							Integer.parseInt(s[1], 16));
					device.setRgb(color);
					int l = (int) (Integer.parseInt(s[3], 16) / 2.55);
					device.setDescribe(" 亮度" + l + "%");
				} else {
					device.setDescribe("暂无");
				}
			} else {
				// /获得三色状态
				String[] s = list.get(0).getValue().split(":");
				int rgb;
				// Three fields are taken in red, green, blue order, and the packed int is stored
				// as decimal text; any other count leaves describe unchanged.
				if (s.length == 3) {
					rgb = Color.rgb(Integer.parseInt(s[0], 16),
							Integer.parseInt(s[1], 16),
							Integer.parseInt(s[2], 16));
					device.setDescribe(rgb + "");
				}
			}
		} else if (device.getPtype().equals("64")
				&& device.getCtype().equals("2")) {
			// Keys are ignored and describe becomes the list of all values in order; other ptype
			// and ctype pairs reach the final return with describe not set here.
			ArrayList<String> as = new ArrayList<String>();
			for (KetVale kv : list) {
				as.add(kv.getValue());
			}
			device.setDescribe(as);
			return device;

		}

		return device;
	}

	/**
	 * Non-static inner class holding one key=value pair from pointstatus.
	 */
	class KetVale {

		private String key;

		private String value;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

}
