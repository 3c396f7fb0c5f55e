/*
 * Parses a JSON array of timer records into a TimingInfo array of the same order, copying f1, uid,
 * runtime, id, timecycle, timer type and subtype, total and trigger.
 */
package io.xlink.home.parse;

import io.xlink.home.entity.TimingInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSonTiming {

	public static TimingInfo[] toJSongetTimList(String value)
			throws JSONException {

		JSONArray ja = new JSONArray(value);

		TimingInfo[] ts = new TimingInfo[ja.length()];
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			TimingInfo info = new TimingInfo();
			info.setF1(jo.getString("f1"));
			info.setUid(jo.getString("uid"));
			info.setRuntime(jo.getString("runtime"));
			// The JSON key id is stored as tid. All nine keys must be present, or getString/getInt
			// throws JSONException.
			info.setTid(jo.getInt("id"));
			info.setTimecycle(jo.getString("timecycle"));
			info.setTimersubtype(jo.getInt("timersubtype"));
			info.setTimertype(jo.getInt("timertype"));
			info.setTotal(jo.getInt("total"));
			info.setTrigger(jo.getString("trigger"));
			ts[i] = info;
		}

		return ts;
	}

}
