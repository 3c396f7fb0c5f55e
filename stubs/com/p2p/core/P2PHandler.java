/*
 * Stand-in for the brand-2 camera SDK's request handler (com.p2p.core.P2PHandler). The cameras are
 * devices that cannot be had here: this answers for the brand-2 cameras of stubs/cameras.json
 * (standin.CameraStore) and keeps each camera's settings in memory.
 */
package com.p2p.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jwkj.P2PListener;
import com.jwkj.SettingListener;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import standin.CameraStore;

/**
 * Sends the app's requests to a camera and brings back its answers. Every answer is handed on the
 * main thread to the SettingListener given to p2pInit, which broadcasts it as "com.cu2.&lt;name&gt;"
 * with the extras the camera screen reads.
 * <p>
 * A request first gets an acknowledgement (9997 accepted, 9999 wrong password) under the ACK name
 * the app listens to, then, when accepted, the result (0 = done) and the values. A camera that is
 * unknown, of the other brand or offline does not answer, except that checkPassword reports it as
 * 9998 (network error). The camera's password is the one in cameras.json until the app changes it;
 * a visitor password opens nothing but is reported as 9996 (no permission) by checkPassword.
 */
public class P2PHandler {

	private static final int ACK_OK = 9997;
	private static final int ACK_NET_ERROR = 9998;
	private static final int ACK_PWD_ERROR = 9999;
	private static final int ACK_NO_PERMISSION = 9996;

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

	private static P2PHandler instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, Npc> npcs = new HashMap<String, Npc>();
	private Context context;
	private SettingListener settingListener;

	/** The settings of one camera. Switches are 0 off / 1 on. */
	private static class Npc {
		CameraStore.Cam cam;
		String visitorPassword = "";
		long clockOffset = 0;
		int timeZone;
		int videoFormat = 0;
		int volume = 5;
		int imageReverse = 0;
		int netType = 1;
		String[] wifiNames = {"HomeWiFi", "HomeWiFi-5G", "Guest"};
		int[] wifiTypes = {2, 2, 0};
		int[] wifiStrengths = {4, 3, 2};
		int currentWifi = 0;
		int buzzer = 0;
		int motion = 1;
		int infrared = 0;
		int wiredAlarmInput = 0;
		int wiredAlarmOut = 0;
		int automaticUpgrade = 1;
		int recordType = 0;
		int recordTime = 0;
		String recordPlanTime = "00:00-23:59";
		int remoteRecord = 0;
		ArrayList<String> bindAlarmIds = new ArrayList<String>();
		int maxAlarmCount = 5;
		String alarmEmail = "";
		/** Defence area codes: 9 groups of 8 channels, 1 = nothing learned, 0 = learned. */
		int[][] defenceAreas = new int[9][8];

		Npc(CameraStore.Cam cam) {
			this.cam = cam;
			// Zone index 0..23 stands for UTC-11..UTC+12; the camera starts in the phone's zone.
			int hours = TimeZone.getDefault().getRawOffset() / 3600000;
			timeZone = Math.max(0, Math.min(23, hours + 11));
			for (int[] group : defenceAreas) {
				Arrays.fill(group, 1);
			}
		}
	}

	/** The work done on a camera once its password is accepted. */
	private interface Job {
		void run(Npc npc);
	}

	public static synchronized P2PHandler getInstance() {
		if (instance == null) {
			instance = new P2PHandler();
		}
		return instance;
	}

	private P2PHandler() {
	}

	/** Starts the library: answers go through settingListener with this context. */
	public void p2pInit(Context context, P2PListener p2pListener, SettingListener settingListener) {
		this.context = context.getApplicationContext();
		this.settingListener = settingListener;
	}

	/** Answers ACK_RET_CHECK_PASSWORD "result": 9997 right, 9999 wrong, 9996 visitor, 9998 unreachable. */
	public void checkPassword(final String id, final String password) {
		handler.post(new Runnable() {
			public void run() {
				Npc npc = find(id);
				int result;
				if (npc == null) {
					result = ACK_NET_ERROR;
				} else if (npc.cam.password.equals(password)) {
					result = ACK_OK;
				} else if (npc.visitorPassword.length() > 0 && npc.visitorPassword.equals(password)) {
					result = ACK_NO_PERMISSION;
				} else {
					result = ACK_PWD_ERROR;
				}
				reply("ACK_RET_CHECK_PASSWORD", "result", result);
			}
		});
	}

	/** All settings but the time, the Wi-Fi list, the alarm ids and email and the defence areas. */
	public void getNpcSettings(String id, String password) {
		request(id, password, "ACK_RET_GET_NPC_SETTINGS", "result", new Job() {
			public void run(Npc n) {
				reply("RET_GET_TIME_ZONE", "state", n.timeZone);
				reply("RET_GET_VIDEO_FORMAT", "type", n.videoFormat);
				reply("RET_GET_VIDEO_VOLUME", "value", n.volume);
				reply("RET_GET_IMAGE_REVERSE", "type", n.imageReverse);
				reply("RET_GET_NET_TYPE", "type", n.netType);
				reply("RET_GET_BUZZER", "buzzerState", n.buzzer);
				reply("RET_GET_MOTION", "motionState", n.motion);
				reply("RET_GET_INFRARED_SWITCH", "state", n.infrared);
				reply("RET_GET_WIRED_ALARM_INPUT", "state", n.wiredAlarmInput);
				reply("RET_GET_WIRED_ALARM_OUT", "state", n.wiredAlarmOut);
				reply("RET_GET_AUTOMATIC_UPGRAD", "state", n.automaticUpgrade);
				reply("RET_GET_RECORD_TYPE", "type", n.recordType);
				reply("RET_GET_RECORD_TIME", "time", n.recordTime);
				reply("RET_GET_RECORD_PLAN_TIME", "time", n.recordPlanTime);
				reply("RET_GET_REMOTE_RECORD", "state", n.remoteRecord);
			}
		});
	}

	/** The camera's clock as "yyyy-MM-dd HH:mm". */
	public void getDeviceTime(String id, String password) {
		request(id, password, "ACK_RET_GET_TIME", "result", new Job() {
			public void run(Npc n) {
				String time = new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(System.currentTimeMillis() + n.clockOffset));
				reply("RET_GET_TIME", "time", time);
			}
		});
	}

	/** Sets the camera's clock from "yyyy-MM-dd HH:mm" (result 1 when the text is no such time). */
	public void setDeviceTime(String id, String password, final String time) {
		request(id, password, "ACK_RET_SET_TIME", "result", new Job() {
			public void run(Npc n) {
				SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
				format.setLenient(false);
				try {
					n.clockOffset = format.parse(time).getTime() - System.currentTimeMillis();
					reply("RET_SET_TIME", "result", 0);
				} catch (ParseException e) {
					reply("RET_SET_TIME", "result", 1);
				}
			}
		});
	}

	/** Zone index 0..23 (UTC-11..UTC+12); acknowledged with "state", the only answer. */
	public void setTimeZone(String id, String password, final int timeZone) {
		request(id, password, "ACK_RET_SET_TIME_ZONE", "state", new Job() {
			public void run(Npc n) {
				n.timeZone = timeZone;
			}
		});
	}

	public void setVideoFormat(String id, String password, final int type) {
		request(id, password, "ACK_RET_SET_VIDEO_FORMAT", "result", new Job() {
			public void run(Npc n) {
				n.videoFormat = type;
				reply("RET_SET_VIDEO_FORMAT", "result", 0);
			}
		});
	}

	public void setVideoVolume(String id, String password, final int value) {
		request(id, password, "ACK_RET_SET_VIDEO_VOLUME", "result", new Job() {
			public void run(Npc n) {
				n.volume = value;
				reply("RET_SET_VIDEO_VOLUME", "result", 0);
			}
		});
	}

	/** The acknowledgement is the only answer of this setting. */
	public void setImageReverse(String id, String password, final int type) {
		request(id, password, "ACK_VRET_SET_IMAGEREVERSE", "result", new Job() {
			public void run(Npc n) {
				n.imageReverse = type;
			}
		});
	}

	public void setNetType(String id, String password, final int type) {
		request(id, password, "ACK_RET_SET_NET_TYPE", "result", new Job() {
			public void run(Npc n) {
				n.netType = type;
				reply("RET_SET_NET_TYPE", "result", 0);
			}
		});
	}

	/** The Wi-Fi networks the camera sees and the index of the one it uses. */
	public void getWifiList(String id, String password) {
		request(id, password, "ACK_GET_SET_WIFI", "result", new Job() {
			public void run(Npc n) {
				final Intent intent = new Intent("com.cu2.RET_GET_WIFI");
				intent.putExtra("iCurrentId", n.currentWifi);
				intent.putExtra("iCount", n.wifiNames.length);
				intent.putExtra("iType", n.wifiTypes.clone());
				intent.putExtra("iStrength", n.wifiStrengths.clone());
				intent.putExtra("names", n.wifiNames.clone());
				deliver(intent);
			}
		});
	}

	/**
	 * Joins a network the camera sees: result 0 and the camera is on Wi-Fi; 20 when a secured
	 * network (type other than 0) gets a password shorter than 8 or longer than 63 characters;
	 * 1 for a network the camera does not see.
	 */
	public void setWifi(String id, String password, final int type, final String name, final String wifiPassword) {
		request(id, password, "ACK_RET_SET_WIFI", "result", new Job() {
			public void run(Npc n) {
				int index = -1;
				for (int i = 0; i < n.wifiNames.length; i++) {
					if (n.wifiNames[i].equals(name)) {
						index = i;
					}
				}
				if (index < 0) {
					reply("RET_SET_WIFI", "result", 1);
				} else if (n.wifiTypes[index] != 0 && (wifiPassword == null || wifiPassword.length() < 8 || wifiPassword.length() > 63)) {
					reply("RET_SET_WIFI", "result", 20);
				} else {
					n.currentWifi = index;
					n.netType = 1;
					reply("RET_SET_WIFI", "result", 0);
				}
			}
		});
	}

	public void setRecordType(String id, String password, final int type) {
		request(id, password, "ACK_RET_SET_RECORD_TYPE", "result", new Job() {
			public void run(Npc n) {
				n.recordType = type;
				reply("RET_SET_RECORD_TYPE", "result", 0);
			}
		});
	}

	public void setRecordTime(String id, String password, final int time) {
		request(id, password, "ACK_RET_SET_RECORD_TIME", "result", new Job() {
			public void run(Npc n) {
				n.recordTime = time;
				reply("RET_SET_RECORD_TIME", "result", 0);
			}
		});
	}

	/** Stores the plan time as given ("HH:mm-HH:mm"). */
	public void setRecordPlanTime(String id, String password, final String time) {
		request(id, password, "ACK_RET_SET_RECORD_PLAN_TIME", "result", new Job() {
			public void run(Npc n) {
				n.recordPlanTime = time;
				reply("RET_SET_RECORD_PLAN_TIME", "result", 0);
			}
		});
	}

	public void setRemoteRecord(String id, String password, final int state) {
		request(id, password, "ACK_RET_SET_REMOTE_RECORD", "result", new Job() {
			public void run(Npc n) {
				n.remoteRecord = state;
				reply("RET_SET_REMOTE_RECORD", "state", state);
			}
		});
	}

	/** 0 off, 1..3 on for that many minutes. */
	public void setBuzzer(String id, String password, final int state) {
		request(id, password, "ACK_RET_SET_BUZZER", "result", new Job() {
			public void run(Npc n) {
				n.buzzer = state;
				reply("RET_SET_BUZZER", "result", 0);
			}
		});
	}

	public void setMotion(String id, String password, final int state) {
		request(id, password, "ACK_RET_SET_MOTION", "result", new Job() {
			public void run(Npc n) {
				n.motion = state;
				reply("RET_SET_MOTION", "result", 0);
			}
		});
	}

	/** The acknowledgement is the only answer of this setting. */
	public void setInfraredSwitch(String id, String password, final int state) {
		request(id, password, "ACK_RET_SET_INFRARED_SWITCH", "result", new Job() {
			public void run(Npc n) {
				n.infrared = state;
			}
		});
	}

	/** Acknowledged as ACK_RET_GET_WIRED_ALARM_INPUT with "state", the only answer. */
	public void setWiredAlarmInput(String id, String password, final int state) {
		request(id, password, "ACK_RET_GET_WIRED_ALARM_INPUT", "state", new Job() {
			public void run(Npc n) {
				n.wiredAlarmInput = state;
			}
		});
	}

	/** Acknowledged as ACK_RET_GET_WIRED_ALARM_OUT with "state", the only answer. */
	public void setWiredAlarmOut(String id, String password, final int state) {
		request(id, password, "ACK_RET_GET_WIRED_ALARM_OUT", "state", new Job() {
			public void run(Npc n) {
				n.wiredAlarmOut = state;
			}
		});
	}

	/** Acknowledged as ACK_RET_GET_AUTOMATIC_UPGRADE with "state", the only answer. */
	public void setAutomaticUpgrade(String id, String password, final int state) {
		request(id, password, "ACK_RET_GET_AUTOMATIC_UPGRADE", "state", new Job() {
			public void run(Npc n) {
				n.automaticUpgrade = state;
			}
		});
	}

	/** The account numbers the camera pushes alarms to (an empty list when none) and how many it takes. */
	public void getBindAlarmId(String id, String password) {
		request(id, password, "ACK_RET_GET_BIND_ALARM_ID", "result", new Job() {
			public void run(Npc n) {
				final Intent intent = new Intent("com.cu2.RET_GET_BIND_ALARM_ID");
				intent.putExtra("data", n.bindAlarmIds.toArray(new String[0]));
				intent.putExtra("max_count", n.maxAlarmCount);
				deliver(intent);
			}
		});
	}

	/**
	 * Replaces the alarm account numbers with the first count of ids; "0" (the app's "none") and
	 * repeats are left out. Result 1 when more than the camera takes.
	 */
	public void setBindAlarmId(String id, String password, final int count, final String[] ids) {
		request(id, password, "ACK_RET_SET_BIND_ALARM_ID", "result", new Job() {
			public void run(Npc n) {
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < count && i < ids.length; i++) {
					if (ids[i] != null && !ids[i].equals("0") && !list.contains(ids[i])) {
						list.add(ids[i]);
					}
				}
				if (list.size() > n.maxAlarmCount) {
					reply("RET_SET_BIND_ALARM_ID", "result", 1);
				} else {
					n.bindAlarmIds = list;
					reply("RET_SET_BIND_ALARM_ID", "result", 0);
				}
			}
		});
	}

	/** The alarm email, "" when none is set. */
	public void getAlarmEmail(String id, String password) {
		request(id, password, "ACK_RET_GET_ALARM_EMAIL", "result", new Job() {
			public void run(Npc n) {
				reply("RET_GET_ALARM_EMAIL", "email", n.alarmEmail);
			}
		});
	}

	/** "0" removes the email; an address without a name, "@" and a dotted domain gets result 15. */
	public void setAlarmEmail(String id, String password, final String email) {
		request(id, password, "ACK_RET_SET_ALARM_EMAIL", "result", new Job() {
			public void run(Npc n) {
				if (email.equals("0")) {
					n.alarmEmail = "";
					reply("RET_SET_ALARM_EMAIL", "result", 0);
				} else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					reply("RET_SET_ALARM_EMAIL", "result", 15);
				} else {
					n.alarmEmail = email;
					reply("RET_SET_ALARM_EMAIL", "result", 0);
				}
			}
		});
	}

	/** "data": 9 groups of 8 channels, 1 = nothing learned. */
	public void getDefenceArea(String id, String password) {
		request(id, password, "ACK_RET_GET_DEFENCE_AREA", "result", new Job() {
			public void run(Npc n) {
				ArrayList<int[]> data = new ArrayList<int[]>();
				for (int[] group : n.defenceAreas) {
					data.add(group.clone());
				}
				final Intent intent = new Intent("com.cu2.RET_GET_DEFENCE_AREA");
				intent.putExtra("data", (Serializable) data);
				deliver(intent);
			}
		});
	}

	/**
	 * type 0 learns a sensor code into channel item of group (the sensor being learned is taken
	 * as present), type 1 clears the channel.
	 */
	public void setDefenceAreaState(String id, String password, final int group, final int item, final int type) {
		request(id, password, "ACK_RET_SET_DEFENCE_AREA", "result", new Job() {
			public void run(Npc n) {
				if (group < 0 || group >= n.defenceAreas.length || item < 0 || item >= n.defenceAreas[group].length) {
					reply("RET_SET_DEFENCE_AREA", "result", 1);
					return;
				}
				n.defenceAreas[group][item] = type == 0 ? 0 : 1;
				reply("RET_SET_DEFENCE_AREA", "result", 0);
			}
		});
	}

	/** Clears all 8 channels of a group. */
	public void clearDefenceAreaState(String id, String password, final int group) {
		request(id, password, "ACK_RET_CLEAR_DEFENCE_AREA", "result", new Job() {
			public void run(Npc n) {
				if (group < 0 || group >= n.defenceAreas.length) {
					reply("RET_CLEAR_DEFENCE_AREA", "result", 1);
					return;
				}
				Arrays.fill(n.defenceAreas[group], 1);
				reply("RET_CLEAR_DEFENCE_AREA", "result", 0);
			}
		});
	}

	/** oldPassword must be the camera's password (else 9999); the camera then takes newPassword. */
	public void setDevicePassword(String id, String oldPassword, final String newPassword) {
		request(id, oldPassword, "ACK_RET_SET_DEVICE_PASSWORD", "result", new Job() {
			public void run(Npc n) {
				n.cam.password = newPassword;
				reply("RET_SET_DEVICE_PASSWORD", "result", 0);
			}
		});
	}

	/** Acknowledged with "state". */
	public void setDeviceVisitorPassword(String id, String password, final String visitorPassword) {
		request(id, password, "ACK_RET_SET_VISITOR_DEVICE_PASSWORD", "state", new Job() {
			public void run(Npc n) {
				n.visitorPassword = visitorPassword;
				reply("RET_SET_VISITOR_DEVICE_PASSWORD", "result", 0);
			}
		});
	}

	/** The reachable brand-2 camera with this id (its settings made on first use), or null. */
	private Npc find(String id) {
		CameraStore.Cam cam = id == null ? null : CameraStore.find(id);
		if (cam == null || cam.brand != 2 || !cam.online) {
			return null;
		}
		Npc npc = npcs.get(id);
		if (npc == null) {
			npc = new Npc(cam);
			npcs.put(id, npc);
		}
		return npc;
	}

	/**
	 * On the main thread: no answer from an unreachable camera; the acknowledgement
	 * 9999 for a wrong password, else 9997 followed by the job.
	 */
	private void request(final String id, final String password, final String ackAction, final String ackExtra, final Job job) {
		handler.post(new Runnable() {
			public void run() {
				Npc npc = find(id);
				if (npc == null) {
					return;
				}
				if (!npc.cam.password.equals(password)) {
					reply(ackAction, ackExtra, ACK_PWD_ERROR);
					return;
				}
				reply(ackAction, ackExtra, ACK_OK);
				job.run(npc);
			}
		});
	}

	private void reply(String action, String extra, int value) {
		Intent intent = new Intent("com.cu2." + action);
		intent.putExtra(extra, value);
		deliver(intent);
	}

	private void reply(String action, String extra, String value) {
		Intent intent = new Intent("com.cu2." + action);
		intent.putExtra(extra, value);
		deliver(intent);
	}

	private void deliver(Intent intent) {
		if (context != null && settingListener != null) {
			settingListener.onReply(context, intent);
		}
	}
}
