/*
 * Parses a JSON array of device records into Device objects. Absent or null optional fields are
 * accepted, and each device's endpoint list is expanded into Endpoint objects.
 */
package io.xlink.home.parse;

import io.xlink.home.entity.Device;
import io.xlink.home.entity.Endpoint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDeviceParse {

	public static Device[] getDevices(String value) throws JSONException {
		JSONArray ja = new JSONArray(value);
		Device[] des = new Device[ja.length()];
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			Device device = new Device();
			device.setCtype(jo.getString("ctype"));
			// f1, f2, f3 and icon default to an empty string and status defaults to "0" when the
			// key is absent or null; ctype, groupid, id, mac, name and ptype are required.
			device.setF1( jo.isNull("f1")?"":jo.getString("f1"));
			device.setF2(jo.isNull("f2")?"":jo.getString("f2"));
			device.setF3(jo.isNull("f3")?"":jo.getString("f3"));
			device.setIcon(jo.isNull("icon")?"":jo.getString("icon"));
			device.setStatus(jo.isNull("status")?"0":jo.getString("status"));
			device.setGroupid(jo.getInt("groupid"));
			device.setId(jo.getString("id"));
			device.setMac(jo.getString("mac"));
			device.setName(jo.getString("name"));
			device.setPtype(jo.getString("ptype"));
			if(!jo.isNull("endpoint")){
				
				// endpoint is read as text and then parsed again as an array of point objects.
				JSONArray j = new JSONArray(jo.getString("endpoint"));
				Endpoint endpoint ;
				ArrayList<Endpoint> endpoints = new ArrayList<Endpoint>();
				for (int a = 0; a < j.length(); a++) {
					JSONObject object = j.getJSONObject(a);
					endpoint = new Endpoint();
					endpoint.setPoint(object.getString("point"));
					endpoint.setPointctype(object.getString("pointctype"));
					endpoint.setPointptype(object.getString("pointptype"));
					// An empty status becomes "0", the same as the device-level default; a missing
					// status key throws.
					if(!object.getString("status").equals(""))
						endpoint.setStatus( object.getString("status"));
					else {
						endpoint.setStatus("0");
					}
					endpoints.add(endpoint);
					
				}
				// Endpoints are set only when endpoint is present and not null; otherwise they
				// stay unset on the Device.
				device.setEndpoints(endpoints);
			}
			des[i] = device;
		}
		return des;
	}

}
