/*
 * Holds process-wide networking state: the app context, host fields, a one-thread scheduler, a
 * background worker looper and a main-thread handler, plus id and byte helpers. init must run
 * before postToMain, postToWorker or postEvent, because the handlers stay null until then.
 * postEvent moves dispatchEvent onto the main handler.
 */
package io.xlink.net.network;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import io.xlink.net.dispatch.NetworkStateDispatcher;

public final class NetRuntime {
	public static Context appContext;
	public static String logDir;
	public static String hostIp = "";
	public static String hostId = "";
	public static ScheduledExecutorService scheduler;

	/**
	 * nextInt gives 0 to 99999, and % 99901 folds that into 0 to 99900, so the seed lies in 100 to
	 * 100000.
	 */
	private static int idSeed = (new Random()).nextInt(100000) % 99901 + 100;
	private static Handler workerHandler = null;
	private static HandlerThread workerThread = null;
	private static Handler mainHandler = null;

	public static void postEvent(final int event, final int err) {
		postToMain(new Runnable() {
			@Override
			public void run() {
				NetworkStateDispatcher.dispatchEvent(event, err);
			}
		});
	}

	public static void init() {
		workerThread = new HandlerThread("SmartHome Worker Thread", Process.THREAD_PRIORITY_BACKGROUND);
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
		// A no-argument Handler binds to the calling thread's looper, so init must be called from
		// a thread that has one.
		mainHandler = new Handler();
		scheduler = Executors.newScheduledThreadPool(1);
	}

	public static void postToMain(Runnable r) {
		mainHandler.post(r);
	}

	public static void postToWorker(Runnable r) {
		if (false) {
			workerHandler.postAtFrontOfQueue(r);
		} else if (0L != 0L) {
			workerHandler.postDelayed(r, 0L);
		} else {
			workerHandler.post(r);
		}
	}

	public static String nextId() {
		return ++idSeed + "";
	}

	/**
	 * Little-endian order: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}, and bytesToInt reverses
	 * it.
	 */
	public static byte[] intToBytes(int value) {
		byte[] src = new byte[4];
		src[0] = (byte) (value & 0xFF);// 最低位
		src[1] = (byte) ((value >> 8) & 0xFF);// 次低位
		src[2] = (byte) ((value >> 16) & 0xFF);// 次高位
		src[3] = (byte) ((value >> 24) & 0xFF);// 最高位
		return src;
	}

	// 从byte数组中取int数值，本方法适用于(低位在前，高位在后)的顺序，和和intToBytes()配套使用
	public static int bytesToInt(byte[] src) {
		int value;
		value = (int) ((src[0] & 0xFF) | ((src[1] << 8) & 0xFF00)
				| ((src[2] << 24) >>> 8) | (src[3] << 24));
		return value;
	}
}
