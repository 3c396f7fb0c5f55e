// Stand-in for the camera SDK's global state (outside code).
package com.jwkj.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Global state of the camera client: the phone's own account number (mThreeNum, the id a camera
 * pushes its alarms to) and the phone's network check.
 */
public class NpcCommon {

	/** This phone's account number; set by the camera list before a camera is used. */
	public static String mThreeNum;

	/** True when the phone has a connected network. */
	public static boolean verifyNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
