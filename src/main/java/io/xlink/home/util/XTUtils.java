package io.xlink.home.util;

import io.xlink.home.model.SmartHomeApplication;
import android.content.pm.PackageManager;

/**
 * Tells whether the local host server app (io.xlink.server, whose MyActivity the login screen
 * starts) is installed on this phone; the host is then reached at 127.0.0.1.
 */
public class XTUtils {

	public static boolean checkAPP() {
		try {
			SmartHomeApplication.getInstance().getPackageManager().getPackageInfo("io.xlink.server", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
