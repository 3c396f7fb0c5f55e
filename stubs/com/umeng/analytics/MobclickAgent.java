// Stand-in for the analytics SDK (outside code that cannot be had): the app reports its
// page resumes and pauses here. Nothing is collected or sent.
package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics agent: the two calls the app makes, doing nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
