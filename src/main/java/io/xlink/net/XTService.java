/*
 * Android Service that owns the TCP link to the device. connect first tries the device IP
 * directly, then falls back to a loopback port exposed by XlinkService. On success it wraps the
 * socket streams in a PacketWriter and PacketReader and reports the result through
 * NetRuntime.postEvent. A repeating alarm broadcast drives heartbeats through the same writer, and
 * shutdown tears the link down when heartbeats go unanswered, the physical network drops or the
 * service is destroyed. onCreate must run before the static instance, network monitor and alarm
 * receiver exist.
 */
package io.xlink.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import io.xlink.net.dispatch.NetworkStateDispatcher;
import io.xlink.net.network.NetRuntime;
import io.xlink.net.network.NetworkAdapter;
import io.xlink.net.listener.XlinkNetListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeoutException;

public class XTService extends Service {

	/** The socket to connect. */
	private Socket socket;
	// 上一次链接等待
	private long lastConnectTime;
	/** The connected. */
	private boolean connected;
	public InputStream inputStream;
	public OutputStream outputStream;
	private static XTService instance;
	/**
	 * Static guard against overlapping connect calls: set before the worker thread starts and
	 * cleared in its finally blocks; a set flag blocks new attempts only for 20 seconds after
	 * lastConnectTime.
	 */
	public static boolean connecting = false;
	/** The address pinged before the public path is tried; runs and tests on one machine set 127.0.0.1. */
	public static String pingHost = "203.0.113.10";
	private PendingIntent keepAliveIntent;
	private NetworkAdapter networkMonitor;

	/**
	 * Set when the alarm starts and on each heartbeat sent; the receiver measures elapsed time
	 * from it.
	 */
	private long lastKeepAliveTime;
	/**
	 * Runs on each 20 s alarm tick. A heartbeat is an empty packet, sent when 55 s have passed
	 * since the last one or while packetCount is above zero, so once one is out every tick sends
	 * another. With nothing resetting packetCount, ticks at 60, 80, 100 and 120 s send counts 1 to
	 * 4, and the fourth calls shutdown(true). An ssid of 0 cancels the alarm instead.
	 */
	private BroadcastReceiver keepAliveReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String xAction = intent.getAction();
			if (xAction.equals("xlink-keep")) {
				long currentTime = System.currentTimeMillis();
				long differenceTime = currentTime - lastKeepAliveTime;
				if (differenceTime >= 55000L
						|| (PacketWriter.packetCount > 0 && PacketWriter.getSsid() > 0)) {
					if (PacketWriter.getSsid() == 0) {
						cancelKeepAlive();
					} else {
						PacketWriter.packetCount++;
						PacketReader.readCount = 0;
						MyLog.e(
								"XTService",
								"满足心跳包,"+differenceTime+"" + " ssidInt:"
										+ PacketWriter.getSsid());
						lastKeepAliveTime = currentTime;
						writer.sendPacket("");
						MyLog.e("XTService","send keep succeed sendHeartPackCount:"
										+ PacketWriter.packetCount);
						if (PacketWriter.packetCount > 3) {
							shutdown(true);
						}
						if (PacketWriter.getSsid() == 0)
							cancelKeepAlive();
					}
				} else {
					if (PacketWriter.getSsid() == 0) {
						cancelKeepAlive();
					}
					MyLog.e("XTService","未满足: differenceTime:  "+differenceTime+"" +" ssidInt:"
							+ PacketWriter.getSsid()
							);
				}
			}
		}
	};
	public PacketWriter writer;
	public PacketReader reader;

	/**
	 * Starts a connect only when not already connected; START_NOT_STICKY means the system will not
	 * recreate the service after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyLog.d("XTService","onStart! 当前服务器状态:" + connected);
		if (!connected) {
			connect(null);
		}
		return START_NOT_STICKY;
	}

	public final boolean isConnected() {
		return connected;
	}
	
	/**
	 * True after a direct connection to the device IP, false after the loopback fallback; it
	 * selects the success code and whether the local server is stopped.
	 */
	public boolean intranet = true;

	public static XTService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MyLog.e("XTService","XtService onCreate! ");
		instance = this;
		networkMonitor = new NetworkAdapter();
		
		// Registered under the key XTService, which onDestroy removes.
		NetworkStateDispatcher.addListener("XTService", netListener);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("xlink-keep");
		registerReceiver(keepAliveReceiver, intentFilter);
	}

	/**
	 * Does nothing until PacketWriter has a nonzero ssid; the first alarm fires immediately and
	 * then every 20000 ms, waking the device.
	 */
	public final void startKeepAlive() {
		if (PacketWriter.getSsid()> 0) {
			MyLog.e("XTService","start KeepAlive ");
			lastKeepAliveTime = System.currentTimeMillis();
			Intent intent = new Intent("xlink-keep");
			keepAliveIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					lastKeepAliveTime, 20000L,
					keepAliveIntent);
		}
	}

	public final void cancelKeepAlive() {
		if (keepAliveIntent != null) {
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(keepAliveIntent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.e("XTService","XtService onDestroy! ");
		// Unregisters the network adapter's receiver from the application context, then shuts down
		// without posting a disconnect event, and only then drops the heartbeat receiver.
		NetworkStateDispatcher.removeListener("XTService");
		if (networkMonitor != null) {
			NetworkAdapter adapter = networkMonitor;
			try {
				NetRuntime.appContext.getApplicationContext().unregisterReceiver(adapter.receiver);
				Log.d("NetworkAdapter", "unregisterReceiver mReceiver");
			} catch (Exception e) {
				Log.d("NetworkAdapter", "err unregisterReceiver mReceiver");
				e.printStackTrace();
			}
		}
		shutdown(false);
		unregisterReceiver(keepAliveReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private XlinkNetListener netListener = new XlinkNetListener() {
		public final void onConnected(int network) {
		}

		@Override
		public void onPhysicsConnected() {
			if (!isConnected())
				connect(null);
		}

		// A loopback host does not depend on the physical network, so only other hosts are shut
		// down, with a disconnect event.
		public final void onPhysicsDisconnected() {
			if (isConnected() && !NetRuntime.hostIp.equals("127.0.0.1")) {
				shutdown(true);
			}
		}
	};

	/**
	 * The checks run on the calling thread; the socket work runs on a new thread, and callback
	 * runs on that thread only after the connection succeeds.
	 */
	private void connect(final Runnable callback) {
		if(connecting){
			long currentTime = System.currentTimeMillis();
			long diffTime = (currentTime - lastConnectTime)/1000;
			if(diffTime<=20){
				MyLog.e("XTService","正在连接中`拦截connect`");
				return ;
			}else{
				MyLog.e("XTService","20秒还为 标识为false 不拦截`connect`");
			}
		}
		lastConnectTime = System.currentTimeMillis();
		// Returns without touching the connecting flag, though lastConnectTime has already moved.
		if (NetRuntime.hostIp.equals("")
				&& NetRuntime.hostId.equals("")) {
			MyLog.e("XTService", "设备ID和IP都为空。");
			return;
		}
		// Without a physical network, a non-loopback host fails at once with event 4 and the flag
		// cleared.
		if (!NetRuntime.hostIp.equals("127.0.0.1")
				&& !networkMonitor.isConnected()) {
			NetRuntime.postEvent(4, 0);
			connecting = false;
			MyLog.d("XTService","another thread is connecting, 或者没有物理网络！");
			return;
		}

		MyLog.e("XTService", "connect id =" + NetRuntime.hostId + " ip="
				+ NetRuntime.hostIp);

		connecting = true;
		final XTService service = this;
		PacketWriter.packetCount = 0;
		Thread connectionThread = new Thread(new Runnable() {
			public void run() {
				// Re-checked on the worker thread, since another attempt may have finished in
				// between.
				if (!connected) {
					MyLog.e("XTService","正在连接..connecting to server... ");
					if (XlinkService.getInstance() == null) {
						MyLog.e("XTService",
								"XLinkService.getInstance() =null startxLINKsERVICE");
						Intent startServiceIntent = new Intent(
								NetRuntime.appContext, XlinkService.class);
						NetRuntime.appContext.startService(startServiceIntent);
					}
					try {
						// An empty IP is turned into an IOException to jump straight to the
						// loopback path.
						if (NetRuntime.hostIp.equals("")) {
							MyLog.e("XTService","无IP。。连接公网..");
							throw new IOException();
						}
						MyLog.e("XTService","connect 内网...");
						service.socket = new Socket();
						// The direct attempt gets only 800 ms; any failure, including the timeout,
						// lands in the catch below.
						service.socket.connect(new InetSocketAddress(
								NetRuntime.hostIp,
								6793), 800);
						service.intranet = true;
					} catch (IOException e) {
						MyLog.e("XTService","内网异常,切换外网.... ");
						// 内网出现异常时重启本地服务器
						if (!NetRuntime.hostIp.equals("127.0.0.1")
								&& (NetRuntime.hostId != null)
								&& XlinkService.getInstance() != null) {
							MyLog.e("XTService","Restart Local  服务");
							XlinkService.getInstance().stopLocalServer();
							XlinkService.getInstance().startLocalServer();
							MyLog.e("XTService","Restart Local  服务完成！");
						}
						// Records which stage failed; it is posted with event 2 if the fallback
						// throws.
						int statuCode = 0;
						try {
							service.intranet = false;
							if ((NetRuntime.hostId == null)
									|| NetRuntime.hostId.equals("")) {
								statuCode = XlinkCode.NOT_DEVICE_ID;
								throw new IOException();
							}
							// Waits while the public channel is neither subscribed nor bound, at
							// most 11 sleeps of 600 ms, about 6.6 seconds.
							int count = 0;
							// 公网通道还没有建立
							while (!XlinkService.subscribed
									&& count <= 10
									&& !XlinkService.portBound) {
								try {
									Thread.sleep(600);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								count++;
								MyLog.e("XTService",
										"等待...公网通道建立.." + count);
							}

							// Only when the wait ended with no channel is the ping host checked; a
							// nonzero exit status or any failure aborts with
							// EXTERNAL_FAILURE_NOT_PING_HOST.
							if (!XlinkService.portBound
									&& !XlinkService.subscribed) {
								int status;
								try {
									status = NetworkAdapter
											.execWithTimeout(
													"ping -c 1 -w 100 " + pingHost, 1500);
								} catch (IOException e1) {
									e1.printStackTrace();
									status = -1;
								} catch (InterruptedException e1) {
									e1.printStackTrace();
									status = -1;
								} catch (TimeoutException e1) {
									e1.printStackTrace();
									MyLog.e("XTService",
											"ping  主机超时 ");
									status = -1;
								}
								if (status == 0) {
									MyLog.e("XTService",
											"ping 主机成功.. ");
								} else {
									statuCode = XlinkCode.EXTERNAL_FAILURE_NOT_PING_HOST;
									MyLog.e("XTService",
											"ping 主机失败.. ");
									throw new IOException();
								}

							}
							MyLog.e("XTService", "正在连接公网: 端口号:"
									+ XlinkService.serverPort);
							// Set before connecting so that a failure of the loopback socket
							// reports EXTERNAL_FAILURE.
							statuCode = XlinkCode.EXTERNAL_FAILURE;
							service.socket = new Socket();
							service.socket.connect(
									new InetSocketAddress("127.0.0.1",
											XlinkService.serverPort), 1000);

						} catch (IOException e1) {
							MyLog.e("XTService","外网连接异常.... ");
							connecting = false;
							// Failure of the fallback posts event 2 with the recorded code, stops
							// the local server and ends the thread.
							NetRuntime.postEvent(2, statuCode);
							if (XlinkService.getInstance() != null) {
								XlinkService.getInstance()
										.stopLocalServer();
							}
							connecting = false;
							return;
						} finally {
							connecting = false;
						}
					} finally {
						// These finally blocks clear connecting before the streams are set up, so
						// a new connect can start while this one is still attaching its reader and
						// writer.
						connecting = false;
					}
					try {
						boolean needStart = false;
						// Reader and writer persist across reconnects: they are created once and
						// re-initialized for later sockets.
						if (service.reader == null||service.writer == null){
							needStart = true;
						}
						try {
							service.inputStream = service.socket
									.getInputStream();
							service.outputStream = service.socket
									.getOutputStream();
							if (needStart) {// 忽略重连导致重新New
								service.writer = new PacketWriter(service);
								service.reader = new PacketReader(service);
							}else{
								service.writer.init();
								service.reader.init();
							}
							service.writer.startWriter();
							service.reader.startReading();
							service.connected = true;
						} catch (IOException e) {
							if (service.writer != null) {
								try {
									service.writer.stopWriter();
								} catch (Throwable ignore) {
								}
								service.writer = null;
							}
							if (service.reader != null) {
								try {
									service.reader.stopReading();
								} catch (Throwable ignore) {
								}
								service.reader = null;
							}
							if (service.inputStream != null) {
								try {
									service.inputStream.close();
								} catch (Throwable ignore) {
								}
								service.inputStream = null;
							}
							if (service.outputStream != null) {
								try {
									service.outputStream.close();
								} catch (Throwable ignore) {
								}
								service.outputStream = null;
							}
							if (service.socket != null) {
								try {
									service.socket.close();
								} catch (Exception ignore) {
								}
								service.socket = null;
							}
							service.connected = false;
							throw e;
						}
						if (service.isConnected()) {
							MyLog.d("XTService","连接成功了connected! 是否内网:"
									+ service.intranet);
							// A direct link makes the loopback relay unnecessary, so the local
							// server is stopped.
							if (service.intranet) {
								if (XlinkService.getInstance() != null) {
									XlinkService.getInstance()
											.stopLocalServer();
								}
								NetRuntime.postEvent(1, XlinkCode.NET_INTERIOR_OK);
							} else {
								NetRuntime.postEvent(1, XlinkCode.NET_EXTERNAL_OK);
							}
							if (callback != null) {
								MyLog.d("XTService","run callback...");
								callback.run();
							}
						} else {
							NetRuntime.postEvent(2, 0);
							MyLog.e("XTService","连接失败！！！不可能吧？");
						}
					} catch (IOException ioe) {
						MyLog.e(
								"XTService",
								"initConnection 失败.... "
										+ ioe.getMessage());
						ioe.printStackTrace();
						NetRuntime.postEvent(2, 0);
					} finally {
						connecting = false;
					}
					connecting = false;
					return;
				} else {
					return;
				}
			}
		});
		connectionThread.start();
		MyLog.e("XTService", "connec 主线程执行完成.");
	}

	/**
	 * Synchronized and guarded by connected, so only the first of several concurrent calls tears
	 * down; the alarm is cancelled either way. The local server is stopped on the scheduler
	 * thread, and event 3 is posted only when isDispatch is true.
	 */
	public final synchronized void shutdown(boolean isDispatch) {
		cancelKeepAlive();
		if (connected) {
			connected = false;
			MyLog.e("XTService", "断开shutdown isDispatch =" + isDispatch);
			PacketWriter.setSsid(0);
			if (reader != null) {
				reader.stopReading();
			}
			if (writer != null) {
				writer.stopWriter();
			}
			NetRuntime.scheduler.submit(new Runnable() {
				@Override
				public void run() {
					XlinkService.getInstance().stopLocalServer();
				}
			});
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Throwable ignore) {
				}
				inputStream = null;
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable ignore) {
				}
				outputStream = null;
			}
			try {
				socket.close();
			} catch (Exception e) {
			}
			if (isDispatch) {
				MyLog.e("XTService","发出掉线广播。。");
				NetRuntime.postEvent(3, 0);
			}
		} else {
			Log.e("XTService", "已经掉线。过滤shutdown");
		}
	}
	/**
	 * When disconnected, the message is sent from the connect callback, so it goes out only if
	 * this attempt passes connect's checks and succeeds.
	 */
	public final void send(final String message) {
		if (!this.connected) {
			connect(new Runnable() {
				@Override
				public void run() {
					writer.sendPacket(message);
				}
			});
		} else {
			writer.sendPacket(message);
		}
	}

}
