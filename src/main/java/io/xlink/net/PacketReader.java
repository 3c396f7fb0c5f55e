/*
 * Reads framed packets from the service's input stream on a daemon thread and routes them by
 * session. Each frame has four 4-byte fields (head, session, type, length) followed by a body of
 * that length. A body whose session equals PacketWriter's session id is parsed as an XlinkMessage
 * and passed to SendTaskDispatcher. Before login (session id 0), only bodies containing
 * "alert.get" are passed on. Frames with no body are keepalives that feed a disconnect counter.
 * init builds the thread, startReading starts it, and stopReading raises the flag checked between
 * frames.
 */
package io.xlink.net;

import io.xlink.net.network.NetRuntime;
import io.xlink.net.dispatch.SendTaskDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public final class PacketReader {

	// 连续收到长度为0且session为0的包的次数
	public static int readCount = 0;

	private XTService service;

	private Thread readerThread;// 读线程

	/**
	 * Checked only at the top of each frame, so a reader blocked in read keeps blocking until data
	 * arrives or the stream ends.
	 */
	private boolean stopped;

	private InputStream input;

	protected PacketReader(XTService service) {
		this.service = service;
		// The thread is only built here; nothing reads until startReading is called.
		init();
	}

	protected final void init() {
		// The stream is captured at init time, so a reconnect needs init again to pick up the
		// service's new stream.
		input = service.inputStream;
		stopped = false;
		MyLog.e("PacketReader", "read init " + stopped);
		// 读取线程
		readerThread = new Thread() {
			public final void run() {
				try {
					MyLog.e("PacketReader", "read done is" + stopped);
					// Once init runs again, readerThread points to the new thread, so the old one
					// fails this identity check and leaves at its next frame.
					while (!stopped && this == readerThread && input != null) {
						byte[] head = new byte[4];
						byte[] session = new byte[4];
						byte[] type = new byte[4];
						byte[] len = new byte[4];

						// Only the head read checks for end of stream; -1 means the peer closed,
						// so the connection is shut down.
						int ret = readFully(input, head); // 读网络包头
						if (ret == -1) {
							MyLog.e("PacketReader", "read ret ==-1 shutdown");
							stopped = true;
							service.shutdown(true);
							return;
						}

						// 读session
						readFully(input, session);

						// 读type
						readFully(input, type);

						// 读len
						readFully(input, len);
						int bodyLen = NetRuntime.bytesToInt(len);
						int session_id = NetRuntime.bytesToInt(session);

						// A zero or negative length takes the keepalive branch below.
						if (bodyLen > 0) {
							readCount = 0;
							// Can return fewer than bodyLen bytes if the stream ends mid-body.
							byte[] body = readFully(input, bodyLen);
							String bodyString = new String(body);
							if (session_id == PacketWriter.getSsid()) {
								try {
									XlinkMessage xlink_body = new XlinkMessage(
											bodyString);
									SendTaskDispatcher.getInstance()
											.onPacketReceived(xlink_body);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else if (PacketWriter.getSsid() == 0) {

								if (bodyString.contains("alert.get")) {
									try {
										XlinkMessage xmsg = new XlinkMessage(
												bodyString);
										SendTaskDispatcher.getInstance()
												.onPacketReceived(xmsg);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							// 长度为0: keepalive 包
							if (session_id == 0) {
								readCount += 1;
								// Example: 20 session-0 keepalives in a row are tolerated, and the
								// 21st sets stopped so the loop exits at its next check.
								if (readCount > 20) {
									// 读线程判断连续接收数据长度0，大于20则判断断线
									MyLog.e("PacketReader", "read_conut 接收数据长度大于 20 断线");
									stopped = true;
									service.shutdown(true);
								}
							} else if (session_id == PacketWriter.getSsid()) {
								readCount = 0;// 初始化
								// A keepalive echoed with our own session also resets the writer's
								// counter.
								PacketWriter.packetCount = 0;
							}
							MyLog.e("PacketReader", "KeepAliveTask length is 0 Read ssid=" + session_id + " My ssid == " + PacketWriter.getSsid());
						}

					}

					MyLog.e("PacketReader", "read 循环退出...");
					// Reached when stopped, when this thread was replaced by a later init, or when
					// input is null.
					service.shutdown(true);
				} catch (IOException e) {
					e.printStackTrace();
					// TCP异常处理
					System.out.println("TCP异常:");
					MyLog.e("PacketReader", "读线程TCP异常:" + e.getMessage());
					// After stopReading or an earlier shutdown, an IOException from the closing
					// socket is logged but not escalated.
					if (!stopped) {
						handleError(e);
					}
				}
			}
		};
		readerThread.setName("XTService Packet Reader");
		// A daemon thread does not keep the process alive.
		readerThread.setDaemon(true);
	}

	public final void startReading() {
		// A Thread object can run only once, so after it finishes init must build a new one before
		// this can start it again.
		if (readerThread != null && !readerThread.isAlive()) {
			readerThread.start();
		}
	}

	public final void stopReading() {
		stopped = true;
	}

	/**
	 * Reads in chunks of up to 1024 bytes; for length 2500 that is 1024, 1024 and 452. It stops
	 * early at end of stream and returns only the bytes read.
	 */
	private static byte[] readFully(InputStream in, long length)
			throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int total = 0;
		while (total < length) {
			int count = in.read(buf, 0, (int) Math.min(buf.length, length
					- total));
			if (count < 0) {
				break;
			}
			total += count;
			bos.write(buf, 0, count);
		}
		return bos.toByteArray();
	}

	/**
	 * Fills b completely; returns -1 when the stream ends before b is full.
	 */
	private static int readFully(InputStream in, byte[] b) throws IOException {
		int total = 0;
		while (total < b.length) {
			int count = in.read(b, total, b.length - total);
			if (count < 0) {
				return -1;
			}
			total += count;
		}
		return total;
	}

	// 出错时停止读取并断线
	final void handleError(Exception e) {
		// The flag is raised before shutdown so the read loop will not process another frame.
		stopped = true;
		service.shutdown(true);// 断线

		try {
			MyLog.e("PacketReader", e.getMessage());
		} catch (Exception ee) {
			MyLog.e("PacketReader", ee.getMessage());
		}
	}
}
