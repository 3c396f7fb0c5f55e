package io.xlink.net.dispatch;

/**
 * A listener of the local network service, kept in NetListenerRegistry.
 */
public interface NetListener {
	void OnInit();

	void onConnected();

	void onDisconnected();
}
