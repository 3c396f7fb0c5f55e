/*
 * Sends SendTask messages through XTService and pairs replies with waiting tasks by pid. Tasks
 * with a listener are held in the shared pendingTasks map. Each reply is handled on the main
 * thread: a matching task gets stopTime(true) and its listener gets the raw JSON, while an
 * unmatched packet goes to ServerPacketDispatcher.
 */
package io.xlink.net.dispatch;

import io.xlink.net.MyLog;
import io.xlink.net.PacketWriter;
import io.xlink.net.SendTask;
import io.xlink.net.XTService;
import io.xlink.net.XlinkAgent;
import io.xlink.net.XlinkMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 数据发送事件
 */
public final class SendTaskDispatcher {
	private static SendTaskDispatcher instance;
	private static HashMap<String, SendTask> pendingTasks;

	private SendTaskDispatcher() {
		pendingTasks = new HashMap<String, SendTask>();
	}

	public static SendTaskDispatcher getInstance() {
		if (instance == null)
			instance = new SendTaskDispatcher();
		return instance;
	}

	public static void send(SendTask t) {
		// A login resets the session id to 0, which is the condition that lets the login reply
		// handler adopt the server's id.
		if ("user.login".equals(t.getType())) {
			PacketWriter.setSsid(0);
		}

		// With no service, a task that has a listener ends at once with stopTime(false), and a
		// task without one is dropped.
		if (XTService.getInstance() == null) {
			if (t.getListener() != null) {
				t.stopTime(false);
			}
		} else {
			if (t.getListener() == null) {
				XTService.getInstance().send(t.getMessg());
			} // 有监听器的任务登记后等待响应
			else {
				// The task is stored before sending, so a fast reply finds it instead of being
				// treated as a server push.
				synchronized (pendingTasks) {
					pendingTasks.put(t.getPid(), t);
				}
				XTService.getInstance().send(t.getMessg());
			}
		}

	}

	public static void cancelAll() {
		synchronized (pendingTasks) {
			Set s = pendingTasks.entrySet();
			Iterator ie = s.iterator();
			while (ie.hasNext()) {
				try {
					Map.Entry entry = (Map.Entry) ie.next();
					SendTask t = (SendTask) entry.getValue();
					t.cancelTime(false);
				} catch (Exception e) {
				}
			}
			pendingTasks.clear();
		}
	}

	public static void removePending(String pid) {
		synchronized (pendingTasks) {
			pendingTasks.remove(pid);
		}
	}

	public final void onPacketReceived(final XlinkMessage packet) {
		XlinkAgent.postToMainThread(new Runnable() {
			@Override
			public void run() {
				SendTask t;
				synchronized (pendingTasks) {
					t = pendingTasks.get(packet.getPid());
				}
				if (t != null) {
					// A successful login reply (ret 0, no session set yet, packet ssid not -1)
					// sets the session id and restarts the packet counter.
					if (t.getType() != null && t.getType().equals("user.login") &&
							packet.getRet() == 0 && PacketWriter.getSsid() == 0
							&& packet.getSsid() != -1) {
						PacketWriter.setSsid(packet.getSsid());
						PacketWriter.packetCount = 0;
						MyLog.e("XTEventDispatcher", "接收到登录成功并且有监听数据:"
								+ packet.getRawJson() + " ");
						XTService.getInstance().startKeepAlive();// 登录成功后，启动连接保活
					}
					t.stopTime(true);
					t.getListener().onReceive(packet.getRawJson());
				} else {
					ServerPacketDispatcher.dispatch(packet.getRawJson());
				}
			}
		});
	}
}
