/*
 * Wraps one JSON packet body, parsing pid, ssid and ret once at construction and keeping the raw
 * text. Static helpers build outgoing JSON from a map, list the other hosts of the local address
 * block for scanning, and format the device's WiFi IPv4 address.
 */
package io.xlink.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import io.xlink.net.network.NetRuntime;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class XlinkMessage {
	private String rawJson;
	private String pid;
	private JSONObject jsonObject;
	
	/**
	 * -1 when the packet carries no ssid.
	 */
	private int ssid = -1;//属于登录
	private int ret=0;
	public final String getRawJson() {
		return rawJson;
	}
	/*
	 * 将给定的ip段拆解成列表
	 */
	public static Map<String, String> expandIpRange(String ip) {

		Map<String,String> listResults = new HashMap<String, String>();

		// Returns null when there is no dot or the only dot is at index 0; a non-numeric last part
		// makes valueOf throw.
		if ( ip.lastIndexOf(".") >0) {
			int intCurrent = Integer.valueOf(ip.substring(ip.lastIndexOf(".")+1));
			
			String ipPre =ip.substring(0,ip.lastIndexOf(".")+1) ;
			String resultIp = "";
			int listIndex = 0;
			for (int i = intCurrent - 1; i > 0; i--) {
				listIndex+=1;
				resultIp = ipPre+ i;
				listResults.put(String.valueOf(listIndex), resultIp);
				
				if (intCurrent + 1 < 256) {
					listIndex +=1;
					resultIp =  ipPre + (intCurrent + 1);
					listResults.put(String.valueOf(listIndex), resultIp);
				}
				intCurrent++;
			}
			while (intCurrent + 1 < 256) {
				listIndex +=1;
				resultIp = ipPre + (intCurrent + 1);
				listResults.put(String.valueOf(listIndex), resultIp);
				intCurrent++;
			}
			
			listResults.put("0", "127.0.0.1");
		} else {
			return null;
		}

		return listResults;
	}
	public XlinkMessage(String jsonRawData) throws JSONException {
		this.rawJson = jsonRawData;
		jsonObject = new JSONObject(jsonRawData);

		// A missing or JSON-null pid becomes the empty string, and a missing ret becomes 0.
		pid = jsonObject.isNull("pid") ? "" : jsonObject.getString("pid");
		ssid = jsonObject.isNull("ssid") ? -1: jsonObject.getInt("ssid");
		ret = jsonObject.isNull("ret") ? 0: jsonObject.getInt("ret");
	}
	
	public final int getRet() {
		return ret;
	}
	
	public static String toJsonString(HashMap<String, Object> map) {
		JSONObject rawJsonObject = new JSONObject();
		Iterator<Entry<String, Object>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, Object> entry = iterator.next();
			try {
				// An entry that JSONObject rejects is logged and skipped; the other entries are
				// still written.
				rawJsonObject.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("JsonPut", "JSONException\ufffd");
			}
		}
		return rawJsonObject.toString();
	}
	public final int getSsid() {
		return ssid;
	}
	public final String getPid() {
		return pid;
	}
	public static String getLocalIp() {
		WifiManager wifimanager = (WifiManager) NetRuntime.appContext
				.getSystemService(Context.WIFI_SERVICE);
		if (!wifimanager.isWifiEnabled()) {
			return null;
		}
		WifiInfo wifiinfo = wifimanager.getConnectionInfo();
		int ipAddress = wifiinfo.getIpAddress();
		String ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
				+ ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >>> 24);
		return ip;
	}

}
