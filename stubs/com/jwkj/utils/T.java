// Stand-in for the camera SDK's toast helper (outside code).
package com.jwkj.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts from a string resource or a text.
 */
public class T {

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
