package io.xlink.net.listener;

/**
 * Receives raw JSON of packets whose pid matches no pending task.
 */
public interface XlinkServerPacketListener {
	/**
	 * 接收到服务器推送消息
	 * 
	 * @param json
	 */
	public void onReceive(String json);
}
