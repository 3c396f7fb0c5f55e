/*
 * Shows short toasts on the main thread from any thread, with debug toasts shown only while
 * isDebug is true.
 */
package io.xlink.home.util;

import android.widget.Toast;

import io.xlink.home.model.SmartHomeApplication;
import io.xlink.net.XlinkAgent;

public class ToastUtil
{
	public static boolean isDebug = false;

	public static void make(final Object object)
	{
		XlinkAgent.postToMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Concatenating with an empty string turns a null object into the text null.
				Toast.makeText(SmartHomeApplication.context, "" + object, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void tips(final Object object)
	{
		make(object);
	}

	public static void debug(Object object)
	{
		if (isDebug)
		{
			make(object);
		}
	}
}
