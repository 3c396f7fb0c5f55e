/*
 * Sets up shared app state when the app's process starts: onCreate looks up the current process
 * name and acts only for the process named "io.xlink.home". There it stores static references,
 * reads the saved ip, channel id and user name, configures XlinkAgent, and calls
 * ReaderServicePacket.init. In any other process the static fields and getInstance stay unset.
 */
package io.xlink.home.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import io.xlink.home.util.FileUtil;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.net.MyLog;
import io.xlink.net.XlinkAgent;

import java.util.Random;

public class SmartHomeApplication extends Application {
	private static final String LOG_TAG = "SmartHomeApplication";
	public static Context context;
	private int versionCode;
	private String versionName;
	public static final String MAIN_SERVICE_START = "com.SmartHome2uCamera.mainservice";// 服务启动
	public Intent XlserviceIntent;
	public Intent serviceIntent;
	private Activity currentActivity;
	private String packageName;
	public static String IP;
	public static String channelId;
	public static String uid;
	public static boolean outLogin = true;
	public static int PORT = 6793;
	public static boolean isStartService = true;
	/**
	 * Seeded once when the class loads; getSPid hands out consecutive values starting from this
	 * seed.
	 */
	private static int Spid = getRandomPid();// 随机生成一个PID

	public static SharedPreferences sharedPreferences;
	private static SmartHomeApplication instance = null;
	public static boolean isDis = false;

	public static int startState = 1;
	public static String isNet = "false";

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log("停止服务onTerminate");

	}

	public static void Log(String s) {
		MyLog.e(LOG_TAG, s);
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	/**
	 * Returns the current value as a string, then increments it, so a seed of 14 yields "14", "15"
	 * and so on across calls.
	 */
	public static String getSPid() {
		return Spid++ + "";
	}

	/**
	 * nextInt(1000) gives 0 to 999, the modulo folds 991..999 onto 0..8, and the offset makes the
	 * range 10 to 1000; for example 995 becomes 4 and then 14.
	 */
	private static int getRandomPid() {
		return new Random().nextInt(1000) % 991 + 10;
	}

	public static boolean isRole() {
		// True only when the stored "user_role" value is exactly "1".
		return SharedPreferencesUtil.queryValue("user_role").equals("1");
	}

	/**
	 * Compares this process's pid with each running process and returns that process's name, or
	 * null when no entry matches.
	 */
	private String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		String process = getCurProcessName(this);
		Log("进程：" + process);
		// Initialisation runs only in the main process, so getInstance and the static fields stay
		// unset in any other process.
		if (process != null) {
			if (process.equals("io.xlink.home")) {
				context = this;
				instance = this;
				sharedPreferences = getSharedPreferences("SmartHome",
						Context.MODE_PRIVATE);
				IP = SharedPreferencesUtil.queryValue("ip");
				channelId = SharedPreferencesUtil.queryValue("channelId");
				FileUtil.addFile();
				uid = SharedPreferencesUtil.queryValue("user_name");

				// If the package lookup fails, versionCode stays 0 and versionName and packageName
				// stay null.
				try {
					PackageInfo pinfo = getPackageManager().getPackageInfo(
							getPackageName(), 0);
					versionCode = pinfo.versionCode;
					versionName = pinfo.versionName;
					packageName = pinfo.packageName;
				} catch (PackageManager.NameNotFoundException e) {

				}
				// XlinkAgent is initialised at most once, but the host IP and channel id read
				// above are applied on every onCreate.
				if (!XlinkAgent.IsInit()) {
					XlinkAgent.init(SmartHomeApplication.this,
							FileUtil.cachePath);
				}
				XlinkAgent.setHostIP_Id(IP, channelId);
				XlinkAgent.setLogfile(false);
				XlinkAgent.setLogShow(true);
				ReaderServicePacket.init();
				Log("XlinkAgent Appication onCreate");
				Log("XlinkAgent currentActivity =" + currentActivity);
			}
		}
	}

	public int getVersionCode() {
		return versionCode;
	}

	public static SmartHomeApplication getInstance() {
		return instance;
	}

	public String getVersionName() {
		return versionName;
	}
}
