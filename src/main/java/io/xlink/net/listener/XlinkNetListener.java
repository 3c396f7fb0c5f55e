/*
 * Base class with empty callbacks, so a subclass overrides only the events it needs; onConnected
 * receives the err value passed to dispatchEvent.
 */
package io.xlink.net.listener;

public abstract class XlinkNetListener {
	/**
	 * 物理网络已连接
	 */
	public void onPhysicsConnected() {
	};

	/**
	 * 物理网络已断开
	 */
	public void onPhysicsDisconnected() {
	};

	/**
	 * 已连接到服务器
	 */
	public void onConnected(int ssid) {

	};

	/**
	 * 无法连接到服务器
	 */
	public void onHostNotFound(int count) {
	};

	/**
	 * 暂无数据网络可用
	 */
	public void onNetworkUnavailable() {
	};

	/**
	 * 已断开与服务器的连接
	 */
	public void onDisconnected() {
	}
}
