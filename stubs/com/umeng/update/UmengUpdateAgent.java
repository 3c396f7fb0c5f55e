// Stand-in for the update SDK (outside code that cannot be had): the app asks it to check
// for a newer version. No check is made.
package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the update agent: the two calls the app makes, doing nothing.
 */
public class UmengUpdateAgent {

	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void update(Context context) {
	}
}
