package io.xlink.net;

/**
 * Integer status codes handed to listeners, for example NOT_INIT, which startScan reports when
 * init has not run.
 */
public final class XlinkCode {
	// 未初始化
	public final static int NOT_INIT = 10;
	// 当前设备没有对应的ip.
	public static final int SCAN_NO_IP = 11;
	// 当前网络无法成功连接网络
	public static final int SCAN_NO_NETWORK = 12;
	// 当前网络下无法搜索到任何主机
	public static final int SCAN_NO_HOST = 13;

	public static final int NET_INTERIOR_OK = 24;

	public static final int NET_EXTERNAL_OK = 25;
	public static final int NOT_DEVICE_ID = 26;
	public static final int EXTERNAL_FAILURE = 27;
	public static final int EXTERNAL_FAILURE_NOT_PING_HOST = 28;

}
