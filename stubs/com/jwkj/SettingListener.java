/*
 * Stand-in for the brand-2 camera SDK's settings listener (com.jwkj.SettingListener), handed to
 * com.p2p.core.P2PHandler.p2pInit. The camera is a device; see P2PHandler.
 */
package com.jwkj;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the camera's answers to settings requests from P2PHandler and passes each on to the
 * app as the "com.cu2.*" broadcast the camera screen listens for.
 */
public class SettingListener {

	/** Sends one answer (action and extras already set) to this app's receivers. */
	public void onReply(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
