/*
 * Per-request callbacks; onReceive gets the matched reply's raw JSON.
 */
package io.xlink.net.listener;

public abstract class XlinkPacketListener {
	/**
	 * 得到响应,返回json格式的数据
	 */
	public abstract void onReceive(String json);

	/**
	 * 超时仍没有得到回应
	 */
	public abstract void onTimeout();
}
