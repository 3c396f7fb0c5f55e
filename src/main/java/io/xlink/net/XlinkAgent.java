/*
 * Static entry point that the app calls to drive the SDK. init stores the context and log
 * directory in NetRuntime and must come first, because startScan, sendTask and stopAllPacket check
 * the initialized flag. startService records the host ip and id in NetRuntime, then asks Android
 * to start XlinkService and XTService; exit stops the GUI listener and both services, then cancels
 * pending tasks. Login state is read from PacketWriter's session id, and connection state from the
 * XTService singleton. Listener registration goes to dispatchers keyed by the listener's class
 * name.
 */
package io.xlink.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import io.xlink.net.network.NetRuntime;
import io.xlink.net.dispatch.NetworkStateDispatcher;
import io.xlink.net.dispatch.SendTaskDispatcher;
import io.xlink.net.dispatch.ServerPacketDispatcher;
import io.xlink.net.listener.XlinkNetListener;
import io.xlink.net.listener.XlinkScanListener;
import io.xlink.net.listener.XlinkServerPacketListener;
import io.xlink.net.storage.StorageHelper;

import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;

public class XlinkAgent {
	/**
	 * Set only by init; nothing in this class clears it, not even exit.
	 */
	private static boolean initialized = false;
	/**
	 * Blocks a second HostScanner while a scan is marked active. It is separate from
	 * HostScanner.scanning, which stopScan and startService clear.
	 */
	public static boolean scanning = false;

	/**
	 * 初始化xlink
	 * 
	 * @param context
	 * @param logDir
	 */
	public static void init(Context context, String logDir) {
		Log.e("", "XlinkAgent 初始化.");
		NetRuntime.appContext = context;
		// NetRuntime.init runs before logDir is assigned below.
		NetRuntime.init();
		initialized = true;
		NetRuntime.logDir = logDir;
		MyLog.init(logDir);
		MyLog.delFile();
	}
	public static boolean IsInit() {
		return initialized;
	}

	/**
	 * 设置是否写日志到文件.
	 * 
	 * @param isLogfile
	 */
	public static void setLogfile(boolean isLogfile) {
		MyLog.MYLOG_WRITE_TO_FILE = isLogfile;
	}

	/**
	 * 设置是否在logcat中显示日志.
	 * 
	 * @param isLogShow
	 */
	public static void setLogShow(boolean isLogShow) {
		MyLog.MYLOG_SWITCH = isLogShow;
	}

	public static void exit(Activity activity) {
		if (null != XlinkService.getInstance()) {
			// This stops the GUI listener thread and frees its port. Both services are then stopped,
			// and pending send tasks are cancelled last.
			XlinkService.getInstance().exitGui();
		}
		activity.stopService(new Intent(activity, XTService.class));
		activity.stopService(new Intent(activity, XlinkService.class));
		if (null != SendTaskDispatcher.getInstance()) {
			SendTaskDispatcher.getInstance().cancelAll();
		}
	}

	/**
	 * 开启内网扫描.
	 * 
	 * @param listener
	 */
	public static void startScan(XlinkScanListener listener) {
		if (!initialized) {
			// The failure is reported synchronously on the caller's thread.
			listener.onFailure(XlinkCode.NOT_INIT);
		} else {
			if (XlinkAgent.scanning) {
				Log.d("startScan", "正在扫描中,忽略掉");
			} else {
				XlinkAgent.scanning = true;
				// The scan is driven by the HostScanner constructor, and the instance is not kept.
				new HostScanner(listener);
			}

		}
	}

	/**
	 * 停止扫描.
	 */
	public static void stopScan() {
		HostScanner.scanning = false;
	}

	public static void sendTask(SendTask task) {
		// Before init, the task is silently dropped.
		if (initialized) {
			SendTaskDispatcher.getInstance().send(task);
		}
	}

	/**
	 * 是否为内网连接
	 */
	public static boolean isConnectOnIntranet() {
		XTService service = XTService.getInstance();
		if (null == service) {
			return false;
		}
		return service.intranet;
	}

	/**
	 * 获取当前登录的SessionId
	 */
	public static int getSSID() {
		return PacketWriter.getSsid();
	}

	/**
	 * 发送注销协议
	 */
	public static void sendLogoutTask(String uid) {
		// A HashMap does not fix key order, so the field order in the JSON is not fixed.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", "user.logout");
		map.put("uid", uid);
		String rawData = XlinkMessage.toJsonString(map);
		XTService service = XTService.getInstance();
		if (null == service) {
			return;
		}
		// Writes straight to the packet writer and bypasses SendTaskDispatcher, so no reply
		// tracking applies.
		service.writer.sendPacket(rawData);
	}

	public static void stopAllPacket() {
		if (initialized) {
			SendTaskDispatcher.getInstance().cancelAll();
		}
	}

	/**
	 * 判断通讯服务是否已连接
	 * 
	 * @return 是否连接
	 */
	public static boolean isServiceConnected() {
		if (null == XTService.getInstance()) {
			return false;
		}
		return XTService.getInstance().isConnected();

	}

	/**
	 * 判断当前是否已经登录了.
	 */
	public static boolean isLogin() {
		// Session 0 (before login) and any negative value both count as logged out.
		if (PacketWriter.getSsid() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 注册需要监听的网络状态和包类型.
	 * 
	 * @param listener
	 */
	public static void addXlinkNetListener(XlinkNetListener listener) {
		// Keyed by class name, so two instances of one listener class share a key, and removal is
		// by that same key.
		NetworkStateDispatcher.addListener(listener.getClass().getName(),
				listener);
	}

	/**
	 * 移除监听.
	 * 
	 * @param listener
	 */
	public static void removeXlinkNetListener(XlinkNetListener listener) {
		NetworkStateDispatcher.removeListener(listener.getClass().getName());
	}

	/**
	 * 添加服务器包监听
	 * 
	 * @param listener
	 */
	public static void addXlinkServerListener(XlinkServerPacketListener listener) {
		ServerPacketDispatcher.addListener(listener.getClass().getName(),
				listener);
	}

	/**
	 * 移除监听
	 * 
	 */
	public static void removeXlinkServerListener(
			XlinkServerPacketListener listener) {
		ServerPacketDispatcher.removeListener(listener.getClass().getName());
	}

	/**
	 * 设置ip和id
	 */
	public static void setHostIP_Id(String ip, String id) {
		// Only records the values; nothing is started.
		NetRuntime.hostIp = ip;
		NetRuntime.hostId = id;
	}

	/**
	 * 获取统一的定时器
	 */
	public static ScheduledExecutorService getTimer() {
		return NetRuntime.scheduler;
	}

	/**
	 * 开启本地服务
	 * 
	 * @param ip
	 * @param id
	 * @param context
	 */
	public static void startService(String ip, String id, Context context,
			XlinkNetListener listener) {
		// Proceeds when at least one of ip and id is non-null.
		if (!initialized || (ip == null && id == null)) {
			return;
		}
		HostScanner.scanning = false; // 关闭扫描
		// XlinkService.init skips setup when hostId is empty, so the id is stored before the
		// services are started.
		NetRuntime.hostIp = ip;
		NetRuntime.hostId = id;
		MyLog.e("",
				" XlinkAgent startService ip =" + ip + " id"
						+ NetRuntime.hostId);
		context.startService(new Intent(context, XlinkService.class));
		context.startService(new Intent(context, XTService.class));
		// startService only queues the start, so the services' onCreate runs later on the main
		// thread, after this listener is registered.
		addXlinkNetListener(listener);
	}

	/**
	 * 关闭连接
	 */
	public static void shutdownService() {
		if (null == XTService.getInstance()) {
			return;
		}
		XTService.getInstance().shutdown(true);
	}

	/**
	 * 回调到主线程
	 */
	public static void postToMainThread(Runnable task) {
		NetRuntime.postToMain(task);
	}

	/**
	 * 回调到工作线程
	 */
	public static void postToWorkerThread(Runnable task) {
		NetRuntime.postToWorker(task);
	}

	/**
	 * 系统关闭连接
	 */
	public static void systemShutdown() {
		if (XTService.getInstance() != null) {
			XTService.getInstance().shutdown(false);
		}
	}
	/**
	 * 是否为Wifi连接
	 */
	public static boolean isWifi() {
		// Needs the context stored by init.
		ConnectivityManager cm = (ConnectivityManager) NetRuntime.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo aNet = cm.getActiveNetworkInfo();
		// With no active network the type stays -1, so the result is false.
		int netype = -1;
		if (aNet != null) {
			netype = aNet.getType();
		}
		if (netype == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获取存储值
	 */
	public static String getProperty(String key){
		return StorageHelper.getValue(key);
	}
	/**
	 * 保存存储值
	 */
	public static void setProperty(String key,String value){
		StorageHelper.putValue(key, value);
	}
}
