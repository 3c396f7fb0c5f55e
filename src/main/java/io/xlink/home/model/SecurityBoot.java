/*
 * Starts SecurityBootService after device boot or screen unlock, when a server IP or channel id is
 * saved, the background flag is set and the agent's service is not connected. If XlinkAgent is not
 * yet initialized, it first restores the application context, the "SmartHome" preferences, the IP
 * and the channel id, then initializes the agent with the file cache path. The background flag is
 * cached in a static field and persisted under "isBackstage".
 */
package io.xlink.home.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.xlink.home.util.FileUtil;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.net.XlinkAgent;

public class SecurityBoot extends BroadcastReceiver {

	/**
	 * Boxed so that null means "not yet read"; getBackstage fills it from preferences on first
	 * use.
	 */
	private static Boolean isBackstage;

	public static void setBackstage(boolean backstage) {
		isBackstage = backstage;
		SharedPreferencesUtil.keepShared("isBackstage", backstage);
	}

	public static boolean getBackstage() {
		if (isBackstage == null) {
			isBackstage = SharedPreferencesUtil.queryBooleanValue("isBackstage");
		}
		return isBackstage;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			if (!XlinkAgent.IsInit()) {
				SmartHomeApplication.context = context;
				SmartHomeApplication.sharedPreferences = context.getSharedPreferences("SmartHome", 0);
				SmartHomeApplication.IP = SharedPreferencesUtil.queryValue("ip");
				SmartHomeApplication.channelId = SharedPreferencesUtil.queryValue("channelId");
				// Loaded directly here, so the getBackstage call below uses this value without
				// reading again.
				isBackstage = SharedPreferencesUtil.queryBooleanValue("isBackstage");

				XlinkAgent.setHostIP_Id(SmartHomeApplication.IP, SmartHomeApplication.channelId);
				FileUtil.addFile();
				XlinkAgent.init(context, FileUtil.cachePath);
			}
			// Runs when at least one of IP or channel id is non-empty; with both empty, no server
			// is configured and nothing starts.
			if (!SmartHomeApplication.IP.equals("") || !SmartHomeApplication.channelId.equals("")) {
				if (getBackstage()) {
					if (!XlinkAgent.isServiceConnected()) {
						Intent startInt = new Intent(context, SecurityBootService.class);
						context.startService(startInt);
					}
				}
			}
		}
	}
}
